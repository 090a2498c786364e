/*
 * Shows each dialog fragment alone in a bare AppCompatActivity under Robolectric, drives it by
 * clicks and radio checks, and records what it sends to a CallBackFunction or listener. show adds
 * the fragment through the activity's fragment manager and idles the main looper, so the dialog's
 * view exists when it is returned. click idles again after each tap, so posted work and dismissals
 * have run before the assertions. Answers are parsed back with fastjson, and the last test
 * recreates the activity to check what the agreement dialog keeps.
 */
package com.dormenix.kgteacher.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.dialog.AlertEdit4AgreeDialog;
import com.dormenix.kgteacher.dialog.AlertEditDialog;
import com.dormenix.kgteacher.dialog.ProtocolDialog;
import com.dormenix.kgteacher.dialog.ShareDialog;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The page-service dialogs' own rules that no test through the page's handlers reaches, each
 * dialog answering a recording CallBackFunction or listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Kept so the last test can recreate the activity.
     */
    private ActivityController<AppCompatActivity> screen;
    private AppCompatActivity activity;
    /**
     * Every string the dialogs send, in order.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Each callback answer is appended to answers.
     */
    private final CallBackFunction page = answers::add;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so fragments can be shown on
        // it.
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = screen.get();
    }

    private View show(DialogFragment dialog) {
        // A null tag: dialogs are reached through their own references or the fragment list.
        dialog.show(activity.getSupportFragmentManager(), null);
        // show commits the fragment asynchronously; idling runs the commit so getView returns the
        // created view instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** popupCancel: the typed reason is required for rb_3 and sent escaped. */
    @Test
    public void cancelReasonNeedsTextForTheOtherReason() {
        AlertEditDialog dialog = new AlertEditDialog();
        dialog.setCallback(page);
        View v = show(dialog);
        ((RadioButton) v.findViewById(R.id.rb_3)).setChecked(true);
        assertEquals(View.VISIBLE, v.findViewById(R.id.et).getVisibility());
        // An empty reason is refused with a toast; nothing is sent and the dialog stays added.
        click(v, R.id.ok_tv);
        assertTrue(answers.isEmpty());
        assertEquals(activity.getString(R.string.write_reason_1), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        ((EditText) v.findViewById(R.id.et)).setText("孩子\"生病\"");
        click(v, R.id.ok_tv);
        // rb_3 is sent as index 2.
        assertEquals(2, JSON.parseObject(answers.get(0)).getIntValue("index"));
        assertEquals("孩子\"生病\"", JSON.parseObject(answers.get(0)).getString("reason"));
    }

    /** approvalResults: refusing shows the reasons and gives the chosen one's index. */
    @Test
    public void approvalRefusalGivesTheReason() {
        AlertEdit4AgreeDialog refuse = new AlertEdit4AgreeDialog();
        refuse.setCallback(page);
        View v = show(refuse);
        // The reason group rg stays hidden until the refusal option rb_2_1 is checked.
        assertEquals(View.GONE, v.findViewById(R.id.rg).getVisibility());
        ((RadioButton) v.findViewById(R.id.rb_2_1)).setChecked(true);
        assertEquals(View.VISIBLE, v.findViewById(R.id.rg).getVisibility());
        ((RadioButton) v.findViewById(R.id.rb_2)).setChecked(true);
        click(v, R.id.ok_tv);
        // Choosing rb_2 gives index 1.
        assertEquals(1, JSON.parseObject(answers.get(0)).getIntValue("index"));
    }

    /** thirdShare without text: the tapped platform shares the app's name as the text. */
    @Test
    public void shareWithoutTextSharesTheAppName() {
        // No text, but an image URL and a page URL.
        View v = show(ShareDialog.getInstance(null, "http://img.example/a.jpg", "http://page.example/p?id=7"));
        click(v, R.id.wechatmoments_tv);
        // getLastShown returns the share last set up, so its platform and text can be read.
        OnekeyShare shared = OnekeyShare.getLastShown();
        assertEquals(WechatMoments.NAME, shared.getPlatform());
        assertEquals(activity.getString(R.string.app_name), shared.getText());
    }

    /** hasNewAgreement: one agreement hides the second link; the link hands "url,title" on and leaves the dialog up. */
    @Test
    public void agreementLinksAndButtons() {
        // Only one agreement: the second title and URL are null.
        ProtocolDialog dialog = ProtocolDialog.getInstance("用户协议", null, "http://page.example/agreement", null);
        dialog.setCallback(new ProtocolDialog.ButtonClickListener() {
            @Override public void onOkClick() { answers.add("ok"); }
            @Override public void onCancelClick() { answers.add("cancel"); }
            @Override public void onProtocolClick(String tag) { answers.add(tag); }
        });
        View v = show(dialog);
        assertEquals(View.GONE, v.findViewById(R.id.protocol_tv_2).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.and_tv).getVisibility());
        // Tapping the link sends url and title joined by a comma and leaves the dialog added; ok
        // then sends "ok".
        click(v, R.id.protocol_tv_1);
        assertTrue(dialog.isAdded());
        click(v, R.id.ok_tv);
        assertEquals(List.of("http://page.example/agreement,用户协议", "ok"), answers);
        // A second dialog, taken through recreate, checks what the link keeps after the activity
        // is rebuilt.
        show(ProtocolDialog.getInstance("用户协议", null, "http://page.example/agreement", null));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first fragment of the recreated activity and its restored view.
        View turned = screen.get().getSupportFragmentManager().getFragments().get(0).requireView();
        // The restored link still carries "url,title" as its view tag.
        assertEquals("http://page.example/agreement,用户协议", turned.findViewById(R.id.protocol_tv_1).getTag());
    }
}
