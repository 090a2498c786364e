package com.dormenix.kgteacher.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.DialogInfo;
import com.dormenix.kgteacher.dialog.AlertDialog;
import com.dormenix.kgteacher.dialog.AlertDialogOneBtn;
import com.dormenix.kgteacher.dialog.AlertEdit4AgreeDialog;
import com.dormenix.kgteacher.dialog.AlertEditDialog;
import com.dormenix.kgteacher.dialog.EditDialog;
import com.dormenix.kgteacher.dialog.ProtocolDialog;
import com.dormenix.kgteacher.dialog.ShareDialog;
import com.dormenix.kgteacher.dialog.XiuActionDialog;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The dialogs the page services show, shown as WebUtil, WebActivity and the tab fragments show
 * them, answering the page through a recording CallBackFunction.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private AppCompatActivity activity;
    private final List<String> answers = new ArrayList<>();
    private final CallBackFunction page = answers::add;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** WebUtil "dialog": type 0 has two buttons with resource fallbacks, type 1 answers itself. */
    @Test
    public void pageDialogAnswersItsButtons() {
        DialogInfo info = JSON.parseObject("{\"type\":0,\"message\":\"删除这条动态？\",\"cancelBtn\":\"再想想\"}", DialogInfo.class);
        AlertDialog two = AlertDialog.getInstance(info.getTitle(), info.getMessage(), info.getComfirmBtn(), info.getCancelBtn());
        two.setCallback(new AlertDialog.ButtonClickListener() {
            @Override public void onOkClick() { page.onCallBack("{\"type\":1}"); }
            @Override public void onCancelClick() { page.onCallBack("{\"type\":0}"); }
        });
        View v = show(two);
        assertEquals(activity.getString(R.string.tip), text(v, R.id.title_tv));
        assertEquals("删除这条动态？", text(v, R.id.message_tv));
        assertEquals(activity.getString(R.string.ok), text(v, R.id.ok_tv));
        assertEquals("再想想", text(v, R.id.cancel_tv));
        click(v, R.id.cancel_tv);
        assertFalse(two.isAdded());

        info = JSON.parseObject("{\"type\":1,\"title\":\"通知\",\"message\":\"已提交\",\"comfirmBtn\":\"知道了\",\"cancelable\":1}", DialogInfo.class);
        AlertDialogOneBtn one = AlertDialogOneBtn.getInstance(info.getTitle(), info.getMessage(), info.getComfirmBtn());
        one.setCallback(page);
        one.setCancelable(info.getCancelable() == 0);
        v = show(one);
        assertFalse(one.isCancelable());
        assertEquals("知道了", text(v, R.id.ok_tv));
        click(v, R.id.ok_tv);
        assertEquals(List.of("{\"type\":0}", "{\"type\":1}"), answers);
    }

    /** popupCancel: the typed reason is required for rb_3 and sent escaped. */
    @Test
    public void cancelReasonNeedsTextForTheOtherReason() {
        AlertEditDialog dialog = new AlertEditDialog();
        dialog.setCallback(page);
        View v = show(dialog);
        ((RadioButton) v.findViewById(R.id.rb_3)).setChecked(true);
        assertEquals(View.VISIBLE, v.findViewById(R.id.et).getVisibility());
        click(v, R.id.ok_tv);
        assertTrue(answers.isEmpty());
        assertEquals(activity.getString(R.string.write_reason_1), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        ((EditText) v.findViewById(R.id.et)).setText("孩子\"生病\"");
        click(v, R.id.ok_tv);
        assertEquals(2, JSON.parseObject(answers.get(0)).getIntValue("index"));
        assertEquals("孩子\"生病\"", JSON.parseObject(answers.get(0)).getString("reason"));
    }

    /** approvalResults: refusing gives the reason's index, agreeing gives -1. */
    @Test
    public void approvalAnswersAgreeOrTheRefusalReason() {
        AlertEdit4AgreeDialog refuse = new AlertEdit4AgreeDialog();
        refuse.setCallback(page);
        View v = show(refuse);
        assertEquals(View.GONE, v.findViewById(R.id.rg).getVisibility());
        ((RadioButton) v.findViewById(R.id.rb_2_1)).setChecked(true);
        assertEquals(View.VISIBLE, v.findViewById(R.id.rg).getVisibility());
        ((RadioButton) v.findViewById(R.id.rb_2)).setChecked(true);
        click(v, R.id.ok_tv);

        AlertEdit4AgreeDialog agree = new AlertEdit4AgreeDialog();
        agree.setCallback(page);
        v = show(agree);
        ((RadioButton) v.findViewById(R.id.rb_1_1)).setChecked(true);
        click(v, R.id.ok_tv);
        assertEquals(1, JSON.parseObject(answers.get(0)).getIntValue("index"));
        assertEquals(-1, JSON.parseObject(answers.get(1)).getIntValue("index"));
    }

    /** showKeyboard: the placeholder is the hint, blank text is refused, the text goes back trimmed. */
    @Test
    public void keyboardSendsTrimmedTextOnly() {
        EditDialog dialog = EditDialog.getInstance(JSON.parseObject("{\"placeholder\":\"说点什么\"}").getString("placeholder"));
        dialog.setSendClick(message -> page.onCallBack("{\"keyboardString\":" + JSON.toJSONString(message) + ",\"type\":1}"));
        View v = show(dialog);
        EditText et = v.findViewById(R.id.reply_et);
        assertEquals("说点什么", et.getHint().toString());
        assertFalse(v.findViewById(R.id.send_tv).isEnabled());
        et.setText("   ");
        assertTrue(v.findViewById(R.id.send_tv).isEnabled());
        click(v, R.id.send_tv);
        assertTrue(answers.isEmpty());
        assertEquals(activity.getString(R.string.msg_empty), ShadowToast.getTextOfLatestToast());
        et.setText("  你好 ");
        click(v, R.id.send_tv);
        assertEquals(List.of("{\"keyboardString\":\"你好\",\"type\":1}"), answers);
        assertFalse(dialog.isAdded());
    }

    /** thirdShare: a tapped platform shares the text, the cover and the link with the app name added. */
    @Test
    public void shareGoesToTheTappedPlatform() throws Exception {
        View v = show(ShareDialog.getInstance(null, "http://img.example/a.jpg", "http://page.example/p?id=7"));
        click(v, R.id.wechatmoments_tv);
        OnekeyShare shared = OnekeyShare.getLastShown();
        String appName = activity.getString(R.string.app_name);
        assertEquals(WechatMoments.NAME, shared.getPlatform());
        assertEquals(appName, shared.getText());
        assertEquals("http://img.example/a.jpg", shared.getImageUrl());
        assertEquals("http://page.example/p?id=7&appName=" + URLEncoder.encode(appName, "UTF-8"), shared.getUrl());
    }

    /** hasNewAgreement: one agreement hides the second link; the link hands "url,title" on. */
    @Test
    public void agreementLinksAndButtons() {
        ProtocolDialog dialog = ProtocolDialog.getInstance("用户协议", null, "http://page.example/agreement", null);
        dialog.setCallback(new ProtocolDialog.ButtonClickListener() {
            @Override public void onOkClick() { page.onCallBack("{\"type\":1}"); }
            @Override public void onCancelClick() { answers.add("finish"); }
            @Override public void onProtocolClick(String tag) { answers.add(tag); }
        });
        dialog.setCancelable(false);
        View v = show(dialog);
        assertEquals(View.GONE, v.findViewById(R.id.protocol_tv_2).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.and_tv).getVisibility());
        click(v, R.id.protocol_tv_1);
        assertTrue(dialog.isAdded());
        click(v, R.id.ok_tv);
        assertEquals(List.of("http://page.example/agreement,用户协议", "{\"type\":1}"), answers);
    }

    /** showAddPopup: the options answer their release index, the close button type 0. */
    @Test
    public void addPopupAnswersTheChosenOption() {
        XiuActionDialog.OnItemClick toPage = position -> page.onCallBack(position == -1 ? "{\"type\":0}"
                : "{\"type\":1,\"releaseIndex\":" + position + "}");
        XiuActionDialog dialog = new XiuActionDialog();
        dialog.setItemClick(toPage);
        click(show(dialog), R.id.jiaoan_ll);
        dialog = new XiuActionDialog();
        dialog.setItemClick(toPage);
        click(show(dialog), R.id.iv_cancel);
        assertEquals(List.of("{\"type\":1,\"releaseIndex\":2}", "{\"type\":0}"), answers);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(null));
    }
}
