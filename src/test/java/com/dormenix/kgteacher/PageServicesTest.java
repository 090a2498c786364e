/*
 * Drives the page services of a second web screen, opened from the home page on the mine page, and
 * checks what each service shows and answers. setUp grants storage access, opens the home page and
 * then the screen, and keeps the screen's web view in web. Each test calls a handler by name with
 * the JSON a page would send, using run.page. It then checks the dialog, toast, file or message
 * that results. answer() turns the last message sent to web into the reply the page reads. Tests
 * that rotate reassign screen, and web where they use it again, because the activity is recreated.
 */
package com.dormenix.kgteacher;

import static com.dormenix.kgteacher.AppRun.itemAt;
import static com.dormenix.kgteacher.AppRun.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgteacher.activity.WebActivity;
import com.dormenix.kgteacher.dialog.AlertDialog;
import com.dormenix.kgteacher.dialog.AlertDialogOneBtn;
import com.dormenix.kgteacher.dialog.AlertEdit4AgreeDialog;
import com.dormenix.kgteacher.dialog.AlertEditDialog;
import com.dormenix.kgteacher.dialog.CollectListDialog;
import com.dormenix.kgteacher.dialog.CollectNewDialog;
import com.dormenix.kgteacher.dialog.EditDialog;
import com.dormenix.kgteacher.dialog.ImgViewDiaglog;
import com.dormenix.kgteacher.dialog.ShareDialog;
import com.dormenix.kgteacher.dialog.VideoBrowserFragment;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.FileUtils;
import com.dormenix.kgteacher.utils.PreferenceUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.miniv.hook.MinivHook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.NetRoutes;
import stubserver.StubServer;

/**
 * J8-J16: the page services of a web screen opened by the home page, each called by its handler's
 * name with the data a page sends, answered as the page reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageServicesTest {
    /**
     * answer() requires the last message to start with this text, so a plain handler call sent to
     * the page, or a reply to a callback id other than cb1, fails the check.
     */
    private static final String ANSWER = "{\"responseId\":\"cb1\",\"responseData\":";
    /**
     * One harness serves every helper and test in the class; tearDown closes whatever it opened.
     */
    private final AppRun run = new AppRun();
    /**
     * Used for resource strings, for the shadow that grants permissions and reports started
     * activities, and for the public directories that saved files land in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned after each rotation, because shown() searches this activity's fragment manager
     * and a rotated screen is a new instance.
     */
    private WebActivity screen;
    private BridgeWebView web;
    /**
     * Kept so a test can still call the home page after its own screen has closed.
     */
    private BridgeWebView home;

    @Before
    public void setUp() {
        // Granted before any screen opens; the image, video and share tests save into the public
        // Pictures and Movies directories.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = WebScreenTest.home(run);
        // The screen is opened from the home page with the same url and title JSON that a page
        // passes to open a window.
        screen = WebScreenTest.open(run, home, "{\"url\":\"" + Constants.MINE_PAGE + "\",\"title\":\"我的\"}");
        web = screen.findViewById(R.id.web);
    }

    @After
    public void tearDown() {
        run.closeAll();
        // The notification switch is a static field, so it is set back to true here; otherwise a
        // value changed by the settings test would carry into the next test.
        Constants.SHOW_NOTI_SWITCH = true;
    }

    /** The page's answer to its call, as the page reads it. */
    private String answer() {
        // last(web) is the most recent message sent to the page; the failure message shows it in
        // full.
        String sent = last(web);
        assertTrue(sent, sent.startsWith(ANSWER));
        // responseData is read back as a string, not parsed further, so tests compare the exact
        // JSON text, key order and spacing included.
        return com.alibaba.fastjson.JSON.parseObject(sent).getString("responseData");
    }

    /**
     * Returns the first fragment of the type in the screen's fragment manager and fails the test
     * with an AssertionError when there is none; PostTest's helper of the same name returns null
     * instead.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // Settled after the click, so work the click posted, such as an answer to the page or a
        // dismissal, has run before the caller checks it.
        run.settle();
    }

    /** The view under root that shows this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing under root shows the text; the month-picker steps call performClick on
        // the result without a check, so a missing label ends in a NullPointerException.
        return null;
    }

    /**
     * J8: loading shows and hides, a toast, a two-button dialog (default title and OK text) answering
     * OK and cancel, a one-button dialog the page made not cancelable (an unknown type shows none),
     * an analytics record; both dialogs kept through a rotation; loading left by a closed screen.
     */
    @Test
    public void loadingToastDialogAndRecord() {
        run.page(web, "showLoading", null);
        // The loading indicator is the latest dialog and must be a ProgressDialog that is already
        // showing; hideLoading is then checked on that same instance.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        run.page(web, "hideLoading", null);
        assertFalse(loading.isShowing());
        run.page(web, "toast", "已提交");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());

        // Type 2 is a type the screen does not know, so no dialog fragment may appear; the empty
        // fragment list proves it.
        run.page(web, "dialog", "{\"type\":2,\"message\":\"删除？\"}");
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        // The data has no title and no OK text, so the checks below expect the app's own tip and
        // OK strings, with only the cancel text coming from the page.
        String twoButtons = "{\"type\":0,\"message\":\"删除这条动态？\",\"cancelBtn\":\"再想想\"}";
        run.page(web, "dialog", twoButtons);
        View v = shown(AlertDialog.class).requireView();
        assertEquals(app.getString(R.string.tip), text(v, R.id.title_tv));
        assertEquals("删除这条动态？", text(v, R.id.message_tv));
        assertEquals(app.getString(R.string.ok), text(v, R.id.ok_tv));
        assertEquals("再想想", text(v, R.id.cancel_tv));
        // OK answers type 1 and cancel answers type 0, both through the same callback reply.
        click(v, R.id.ok_tv);
        assertEquals("{\"type\":1}", answer());
        run.page(web, "dialog", twoButtons);
        AlertDialog cancelled = shown(AlertDialog.class);
        click(cancelled.requireView(), R.id.cancel_tv);
        assertEquals("{\"type\":0}", answer());
        // After cancel the fragment must also be removed, not just hidden.
        assertFalse(cancelled.isAdded());
        // The page sends cancelable as 1 and the dialog must come out not cancelable; the confirm
        // text is read from the key comfirmBtn as written.
        run.page(web, "dialog", "{\"type\":1,\"title\":\"通知\",\"message\":\"已提交\",\"comfirmBtn\":\"知道了\",\"cancelable\":1}");
        AlertDialogOneBtn one = shown(AlertDialogOneBtn.class);
        assertFalse(one.isCancelable());
        assertEquals("知道了", text(one.requireView(), R.id.ok_tv));
        click(one.requireView(), R.id.ok_tv);
        assertEquals("{\"type\":1}", answer());

        run.page(web, "buryingPoint", "{\"event\":\"openMine\"}");
        // The record must be the last entry, with the page's data stored as it was sent.
        List<String> records = MinivHook.getRecords();
        assertEquals("{\"event\":\"openMine\"}", records.get(records.size() - 1));
        // Both dialog types are left open so the rotation shows that each is restored with its
        // page-supplied text.
        run.page(web, "dialog", twoButtons);
        run.page(web, "dialog", "{\"type\":1,\"message\":\"已提交\",\"comfirmBtn\":\"知道了\"}");
        screen = (WebActivity) run.rotate();
        assertEquals("删除这条动态？", text(shown(AlertDialog.class).requireView(), R.id.message_tv));
        assertEquals("再想想", text(shown(AlertDialog.class).requireView(), R.id.cancel_tv));
        assertEquals("知道了", text(shown(AlertDialogOneBtn.class).requireView(), R.id.ok_tv));
        // The old web view belongs to the destroyed activity, so later calls must use the new one.
        web = screen.findViewById(R.id.web);

        // The page closes its screen while loading; the home page's loading then shows a dialog of its own.
        run.page(web, "showLoading", null);
        // The loading dialog of the closing screen is kept to compare against the dialog the home
        // page shows next.
        Dialog left = ShadowDialog.getLatestDialog();
        run.page(web, "closeWindow", "{\"step\":1}");
        run.settle();
        run.page(home, "showLoading", null);
        // The home page must show its own, newly created dialog rather than the one left by the
        // closed screen.
        assertNotSame(left, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        run.page(home, "hideLoading", null);
    }

    /** J8: an action sheet answers the tapped button (none or four buttons show nothing), the phone sheet dials, the date picker answers the date (a short date opens none). */
    @Test
    public void sheetsAndDatePicker() {
        run.page(web, "actionSheet", "{\"btns\":[\"收藏\",\"保存\"],\"cancelBtn\":\"取消\"}");
        // The sheet is kept so the two invalid calls below can be checked against it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) sheet.findViewById(R.id.cancel_tv)).getText().toString());
        // save_tv holds the second button, so the answer is index 1 (zero-based).
        click(sheet.findViewById(R.id.save_tv), R.id.save_tv);
        assertEquals("{\"index\":1}", answer());
        assertFalse(sheet.isShowing());
        run.page(web, "actionSheet", "{\"btns\":[],\"cancelBtn\":\"取消\"}");
        run.page(web, "actionSheet", "{\"btns\":[\"a\",\"b\",\"c\",\"d\"]}");
        // Neither an empty button list nor four buttons may create a new dialog; the latest one is
        // still the first sheet.
        assertSame(sheet, ShadowDialog.getLatestDialog());

        run.page(web, "callSomeOne", "{\"title\":\"联系家长\",\"content\":\"13800000000\",\"operate\":\"呼叫\"}");
        Dialog tel = ShadowDialog.getLatestDialog();
        // The number to call is shown in save_tv.
        assertEquals("13800000000", ((TextView) tel.findViewById(R.id.save_tv)).getText().toString());
        // In this sheet, cancel_tv is the view whose click the test expects to start the call.
        tel.findViewById(R.id.cancel_tv).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        // The call is started as an ACTION_VIEW intent on a tel: URI.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        // A date with no day part opens no picker; the latest dialog is still the phone sheet.
        run.page(web, "showDatePickerView", "{\"dateStr\":\"2021-03\"}");
        assertSame(tel, ShadowDialog.getLatestDialog());
        run.page(web, "showDatePickerView", "{\"dateStr\":\"2021-03-05\"}");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the March in 2021-03-05 reads as 2.
        assertEquals(2, picker.getDatePicker().getMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        run.settle();
        // The reply is compared as text, including the space after the comma.
        assertEquals("{\"dateStr\":\"2021-03-05\", \"type\":1}", answer());
    }

    /** J9: cancel reason, approval, relation sheet and month picker answer the page; a month past the last one is held to it. */
    @Test
    public void choiceDialogsAnswer() {
        run.page(web, "popupCancel", null);
        // The reason dialog is an AlertEditDialog; checking rb_2 and confirming yields index 1
        // with an empty reason, since nothing was typed.
        View v = shown(AlertEditDialog.class).requireView();
        ((RadioButton) v.findViewById(R.id.rb_2)).setChecked(true);
        click(v, R.id.ok_tv);
        assertEquals("{\"type\":1, \"index\":1, \"reason\":\"\"}", answer());
        run.page(web, "approvalResults", null);
        v = shown(AlertEdit4AgreeDialog.class).requireView();
        ((RadioButton) v.findViewById(R.id.rb_1_1)).setChecked(true);
        click(v, R.id.ok_tv);
        // Only the index is read from the approval answer; rb_1_1 must give -1.
        assertEquals(-1, com.alibaba.fastjson.JSON.parseObject(answer()).getIntValue("index"));

        run.page(web, "popupKindred", null);
        // The relation sheet answers mother_tv with index 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.mother_tv), R.id.mother_tv);
        assertEquals("{\"type\":1,\"index\":1}", answer());

        run.page(web, "monthPick", "{\"currentMonth\":\"2021-08\",\"maxMonth\":\"2021-10\"}");
        // The confirm button is found by its label because the dialog's views are searched from
        // the window's decor view.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        run.settle();
        // A current month inside the range comes back unchanged.
        assertEquals("{\"month\":\"2021-08\",\"type\":1}", answer());
        // 2022-01 lies past maxMonth 2021-10, so the answer is held to 2021-10, and the day part
        // of the input does not appear in the reply.
        run.page(web, "monthPick", "{\"currentMonth\":\"2022-01-01\",\"maxMonth\":\"2021-10\"}");
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        run.settle();
        assertEquals("{\"month\":\"2021-10\",\"type\":1}", answer());
    }

    /** J10: send is off until something is typed; blank text is refused; the typed text goes back to the page trimmed. */
    @Test
    public void keyboardTextGoesBack() {
        run.page(web, "showKeyboard", "{\"placeholder\":\"写评论\"}");
        EditDialog dialog = shown(EditDialog.class);
        View v = dialog.requireView();
        EditText et = v.findViewById(R.id.reply_et);
        assertEquals("写评论", et.getHint().toString());
        // Send starts disabled while the field is empty.
        assertFalse(v.findViewById(R.id.send_tv).isEnabled());
        // The number of messages sent to the page is recorded so the blank send can be shown to
        // send nothing.
        int sent = web.getMessagesSentToPage().size();
        // Whitespace alone is enough to enable send, but the send itself is refused with the
        // empty-message toast.
        et.setText("   ");
        assertTrue(v.findViewById(R.id.send_tv).isEnabled());
        click(v, R.id.send_tv);
        assertEquals(sent, web.getMessagesSentToPage().size());
        assertEquals(app.getString(R.string.msg_empty), ShadowToast.getTextOfLatestToast());
        // Leading and trailing spaces are trimmed, so "  好的 " comes back as 好的, and the dialog is
        // then removed.
        et.setText("  好的 ");
        click(v, R.id.send_tv);
        assertEquals("{\"keyboardString\":\"好的\",\"type\":1}", answer());
        assertFalse(dialog.isAdded());
        run.page(web, "showKeyboard", "{\"placeholder\":\"写评论\"}");
        // After rotation the restored dialog still carries the page's placeholder as its hint.
        screen = (WebActivity) run.rotate();
        assertEquals("写评论", ((EditText) shown(EditDialog.class).requireView().findViewById(R.id.reply_et)).getHint().toString());
    }

    /** J11: the toolbar mirrors the editor's state and sends setEditor; an unknown size keeps the highlight; blur before focus does nothing. */
    @Test
    public void editorToolbarFormats() {
        // Blur with no toolbar shown must not fail; the popup checked below is the one created by
        // the focus call.
        run.page(web, "editorBlur", null);
        // The focus data sets the toolbar state: size m highlights middle_tv, bold 1 highlights
        // bold_tv, and the color marks color_3_iv while color_1_iv stays empty.
        run.page(web, "editorFocus", "{\"size\":\"m\",\"bold\":1,\"align\":\"center\",\"color\":\"#43C1FC\",\"imgLength\":3}");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View bar = popup.getContentView();
        // The highlight is the theme color, compared against the text color each view reports.
        int theme = ContextCompat.getColor(app, R.color.theme);
        assertEquals(theme, ((TextView) bar.findViewById(R.id.middle_tv)).getCurrentTextColor());
        assertEquals(theme, ((TextView) bar.findViewById(R.id.bold_tv)).getCurrentTextColor());
        assertNotNull(((ImageView) bar.findViewById(R.id.color_3_iv)).getDrawable());
        assertNull(((ImageView) bar.findViewById(R.id.color_1_iv)).getDrawable());

        bar.findViewById(R.id.font_iv).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.pane_cl).getVisibility());
        // Each pair is a view id name and the setEditor data its click must send to the page.
        String[][] keys = {{"small_tv", "{\"size\":\"s\"}"}, {"normal_tv", "{\"bold\":0}"}, {"word_iv", "{\"list\":1}"},
                {"align_right_iv", "{\"align\":\"right\"}"}, {"color_4_iv", "{\"color\":\"#FE3928\"}"}};
        for (String[] key : keys) {
            // Ids are looked up by name at run time so the table can hold plain strings.
            bar.findViewById(app.getResources().getIdentifier(key[0], "id", app.getPackageName())).performClick();
            // The data is sent as a JSON string, so toJSONString quotes and escapes it; for
            // example, {"size":"s"} appears as "{\"size\":\"s\"}" inside the message.
            assertEquals("{\"handlerName\":\"setEditor\",\"data\":" + com.alibaba.fastjson.JSON.toJSONString(key[1]) + "}", last(web));
        }
        // xl is not a size the toolbar knows, so small_tv, the last size clicked, keeps the
        // highlight.
        run.page(web, "editorFocus", "{\"size\":\"xl\",\"bold\":0,\"color\":\"#FE3928\"}");
        assertEquals(theme, ((TextView) bar.findViewById(R.id.small_tv)).getCurrentTextColor());
        // A new focus closes the open pane and leaves the font button enabled.
        assertEquals(View.GONE, bar.findViewById(R.id.pane_cl).getVisibility());
        assertTrue(bar.findViewById(R.id.font_iv).isEnabled());
        run.page(web, "editorBlur", null);
        assertFalse(popup.isShowing());
    }

    /** J12: the viewer opens on the page's index (none: the first) with its text, and a long press saves the image to the gallery. */
    @Test
    public void imageViewerSaves() throws Exception {
        String url = StubServer.START_IMAGE_URL;
        // No index is sent, so the viewer opens on the first of the two images and the counter
        // reads 1/2.
        run.page(web, "showImages", "{\"images\":[\"" + url + "\",\"" + url + "\"],\"content\":\"春游\"}");
        View v = shown(ImgViewDiaglog.class).requireView();
        assertEquals("1/2", ((TextView) v.findViewById(R.id.counter_tv)).getText().toString());
        assertEquals("春游", ((TextView) v.findViewById(R.id.content_tv)).getText().toString());
        // The long press goes to the image in the first list row, and the save button of the sheet
        // it opens is then clicked.
        itemAt(v.findViewById(R.id.rv), 0).findViewById(R.id.iv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_tv).performClick();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Saving runs in the background, so the test waits for exactly one file in Pictures and
        // then checks that it is a PNG.
        run.until(() -> pictures.list() != null && pictures.list().length == 1, 5000);
        assertTrue(pictures.list()[0], pictures.list()[0].endsWith(".png"));
        run.until(() -> app.getString(R.string.saved_to_gallery).equals(ShadowToast.getTextOfLatestToast()), 5000);
        screen = (WebActivity) run.rotate();
        // The counter survives a rotation.
        assertEquals("1/2", text(shown(ImgViewDiaglog.class).requireView(), R.id.counter_tv));
    }

    /**
     * J13: a local video plays at once, with nothing to save on long press; a video by id plays
     * from the server, is cached and saves on long press; a "null" id with a URL plays the URL (one
     * without an extension too); a failed play-address request ends the spinner with a toast.
     */
    @Test
    public void videoPlayersPlay() throws Exception {
        run.page(web, "playVideo", "{\"videoPath\":\"/sdcard/DCIM/clip.mp4\"}");
        VideoBrowserFragment local = shown(VideoBrowserFragment.class);
        VideoView localVideo = local.requireView().findViewById(R.id.aliyun_play_view);
        // A local path is set as a path, not a URI, and plays at once.
        assertEquals("/sdcard/DCIM/clip.mp4", shadowOf(localVideo).getVideoPath());
        assertTrue(localVideo.isPlaying());
        // performLongClick returns false, meaning no long-click handler took the event for a local
        // video.
        assertFalse(local.requireView().performLongClick());
        local.dismiss();
        run.settle();

        // videoUrl is the string "null", so the id is used to get the play address from the
        // server.
        run.page(web, "playVideoWithID", "{\"token\":\"" + StubServer.TEACHER_TOKEN + "\",\"id\":\"" + NetRoutes.VIDEO_ID + "\",\"videoUrl\":\"null\"}");
        View v = shown(VideoBrowserFragment.class).requireView();
        VideoView video = v.findViewById(R.id.aliyun_play_view);
        run.until(video::isPlaying, 5000);
        // The URI played is the server's file for the id with .mp4 added.
        assertEquals(StubServer.fileUrl(NetRoutes.VIDEO_ID + ".mp4"), shadowOf(video).getVideoURIString());
        // The long press is tried only after the cached copy exists, and now it is handled.
        run.until(() -> FileUtils.getVideoPath(NetRoutes.VIDEO_ID) != null, 5000);
        assertTrue(v.performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.save_tv).performClick();
        // The save copies the video into the public Movies directory under the id's name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), NetRoutes.VIDEO_ID + ".mp4");
        run.until(saved::isFile, 5000);
        // The stub serves a short text in place of video bytes, so the saved file's content proves
        // which file was copied.
        assertEquals("stub video " + NetRoutes.VIDEO_ID, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        shown(VideoBrowserFragment.class).dismiss();
        run.settle();

        // A URL whose name has no extension plays too.
        for (String url : new String[]{StubServer.fileUrl("other.mp4"), StubServer.fileUrl("clip")}) {
            // With id "null" the given URL plays, with or without an extension on its name.
            run.page(web, "playVideoWithID", "{\"token\":\"t\",\"id\":\"null\",\"videoUrl\":\"" + url + "\"}");
            VideoView byUrl = shown(VideoBrowserFragment.class).requireView().findViewById(R.id.aliyun_play_view);
            run.until(byUrl::isPlaying, 5000);
            assertEquals(url, shadowOf(byUrl).getVideoURIString());
            shown(VideoBrowserFragment.class).dismiss();
            run.settle();
        }
        // With the server gone, an id's play address fails with a toast.
        StubServer.stop();
        run.page(web, "playVideoWithID", "{\"token\":\"t\",\"id\":\"vid0404\",\"videoUrl\":\"null\"}");
        View failed = shown(VideoBrowserFragment.class).requireView();
        run.until(() -> app.getString(R.string.acs_network_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The failure must hide the spinner and show the network-error toast.
        assertEquals(View.GONE, failed.findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * J14: a share takes the video cover first and adds the app's name to the link; shareOrSave
     * saves the base64 image (type 0), shares it (type 1), and does nothing without one.
     */
    @Test
    public void shareAndSave() throws Exception {
        // Both a video cover and an image list are sent; the share must take the cover.
        run.page(web, "thirdShare", "{\"text\":\"春游\",\"imageUrl\":[\"http://img.example/b.jpg\"],"
                + "\"videoCoverUrl\":\"http://img.example/a.jpg\",\"url\":\"http://page.example/p?id=7\"}");
        click(shown(ShareDialog.class).requireView(), R.id.wechat_tv);
        assertEquals("http://img.example/a.jpg", OnekeyShare.getLastShown().getImageUrl());
        assertEquals("春游", OnekeyShare.getLastShown().getText());
        // The URL already has a query, so appName is added with &, and the app's name is
        // URL-encoded in UTF-8.
        assertEquals("http://page.example/p?id=7&appName=" + URLEncoder.encode(app.getString(R.string.app_name), "UTF-8"),
                OnekeyShare.getLastShown().getUrl());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A PNG from the app's resources is read relative to the module directory, so the test
        // must run from there.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable-xxhdpi/ic_align_left.png").toPath());
        // NO_WRAP keeps the Base64 on one line, so it can be placed inside the JSON string without
        // escaping.
        String img = Base64.encodeToString(png, Base64.NO_WRAP);
        // Type 0 without img must save nothing; the single file found afterwards shows that only
        // the second call saved.
        run.page(web, "shareOrSave", "{\"type\":0}");
        run.page(web, "shareOrSave", "{\"type\":0,\"img\":\"" + img + "\"}");
        run.until(() -> app.getString(R.string.saved_to_gallery).equals(ShadowToast.getTextOfLatestToast()), 5000);
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // The saved file must match the sent bytes exactly.
        assertTrue(java.util.Arrays.equals(png, Files.readAllBytes(saved[0].toPath())));

        run.page(web, "shareOrSave", "{\"type\":1,\"img\":\"" + img + "\"}");
        // Type 1 shares the image data to the platform named by the share library's constant.
        assertEquals(Wechat.NAME, OnekeyShare.getLastShown().getPlatform());
        assertNotNull(OnekeyShare.getLastShown().getImageData());
        // A share with text only still opens the dialog, and that dialog survives the rotation.
        run.page(web, "thirdShare", "{\"text\":\"秋游\"}");
        screen = (WebActivity) run.rotate();
        click(shown(ShareDialog.class).requireView(), R.id.qq_tv);
        assertEquals("秋游", OnekeyShare.getLastShown().getText());
    }

    /**
     * J15: style 1 lists the server's folders and answers the tapped one, style 2 shows the old
     * name and answers the new one; another style shows nothing.
     */
    @Test
    public void collectFolders() {
        run.page(web, "showCollect", "{\"style\":3}");
        // Style 3 opens no dialog fragment.
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        run.page(web, "showCollect", "{\"style\":1,\"token\":\"" + StubServer.TEACHER_TOKEN + "\",\"userId\":\"" + NetRoutes.USER_ID + "\"}");
        CollectListDialog list = shown(CollectListDialog.class);
        RecyclerView rv = list.requireView().findViewById(R.id.collect_rv);
        // The folder list is loaded from the server; the test waits for two rows and then checks
        // that the spinner is hidden.
        run.until(() -> rv.getAdapter().getItemCount() == 2, 5000);
        assertEquals(View.GONE, list.requireView().findViewById(R.id.loading_pb).getVisibility());
        View second = itemAt(rv, 1);
        assertEquals("教案", ((TextView) second.findViewById(R.id.name_tv)).getText().toString());
        second.performClick();
        run.settle();
        // Tapping a folder answers its name and id with type 1 and removes the dialog.
        assertEquals("{\"name\":\"教案\",\"id\":\"f2\",\"type\":1}", answer());
        assertFalse(list.isAdded());

        run.page(web, "showCollect", "{\"style\":2,\"name\":\"默认收藏夹\"}");
        View v = shown(CollectNewDialog.class).requireView();
        EditText name = v.findViewById(R.id.name_et);
        assertEquals("默认收藏夹", name.getText().toString());
        // The name field starts with the old name, so OK is enabled before any typing.
        assertTrue(v.findViewById(R.id.ok_tv).isEnabled());
        name.setText("常用");
        click(v, R.id.ok_tv);
        assertEquals("{\"name\":\"常用\",\"type\":1}", answer());

        // Both dialogs are opened before rotating, to show that each is restored: the list reloads
        // its two rows, and the new-name dialog keeps its rename title.
        run.page(web, "showCollect", "{\"style\":1,\"token\":\"" + StubServer.TEACHER_TOKEN + "\",\"userId\":\"" + NetRoutes.USER_ID + "\"}");
        run.page(web, "showCollect", "{\"style\":2,\"name\":\"默认收藏夹\"}");
        screen = (WebActivity) run.rotate();
        RecyclerView turned = shown(CollectListDialog.class).requireView().findViewById(R.id.collect_rv);
        run.until(() -> turned.getAdapter().getItemCount() == 2, 5000);
        assertEquals("重命名", text(shown(CollectNewDialog.class).requireView(), R.id.new_tv));
    }

    /** J16: cache size and clearing, update check, notification switch and settings return, voice switch, nickname. */
    @Test
    public void settingsPageServices() throws Exception {
        // The file sits in a subdirectory of the cache, so the size count must include nested
        // files.
        File cached = new File(screen.getCacheDir(), "pages/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        run.page(web, "cacheSize", null);
        // 3 × 1024 × 1024 bytes of zeros is 3 MiB, answered as 3.0MB.
        assertEquals("{\"cacheSize\":\"3.0MB\",\"type\":1}", answer());
        run.page(web, "clearCacheSize", null);
        // Clearing runs in the background, so the test waits for the file to disappear.
        run.until(() -> !cached.exists(), 5000);
        run.page(web, "checkUpdate", null);
        assertEquals("此功能暂未开放！", ShadowToast.getTextOfLatestToast());

        run.page(web, "notifyDisable", null);
        // While notifications are on, notifyDisable answers 1; after closeNotify it answers with
        // type 0 only.
        assertEquals("{\"notifyDisable\":1,\"type\":1}", answer());
        run.page(web, "closeNotify", null);
        run.page(web, "notifyDisable", null);
        assertEquals("{\"type\":0}", answer());
        run.page(web, "openNotify", null);
        // Notifications are turned off at the system level after openNotify, before the check that
        // follows.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Opening and finishing another mine screen brings this screen back, and it then receives
        // getNotify with notifyDisable 0.
        WebScreenTest.open(run, web, "{\"url\":\"" + Constants.MINE_PAGE + "\"}").finish();
        run.settle();
        assertEquals("{\"handlerName\":\"getNotify\",\"data\":\"{\\\"notifyDisable\\\":0}\"}", last(web));

        run.page(web, "changeVoiceSwitch", "{\"voiceFlag\":0}");
        // The voice flag 0 must reach the stored preference.
        assertFalse(PreferenceUtil.isVoice());
        run.page(web, "msgCenterShowNickName", "{\"nickName\":\"王老师\",\"headPic\":\"default\"}");
        // The nickname is shown in title_tv_1 and the head image is made visible.
        assertEquals("王老师", ((TextView) screen.findViewById(R.id.title_tv_1)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.head_iv).getVisibility());
    }
}
