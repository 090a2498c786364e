/*
 * Starts the pages' flows from the main screen of a signed-in teacher, with a stub server behind
 * them. It covers a video post's like, collect and replies, the search screen, the camera area,
 * and the error paths beneath them. setUp launches the main screen and then starts the server,
 * keeping it so tests can query its state through server.net(). Helpers select a tab page, lay out
 * a list so that any row can be fetched, open the post and its replies, and type into the reply
 * dialog. One test swaps RxJava's IO scheduler, so tearDown resets the RxJava plugins before
 * closing everything.
 */
package com.dormenix.kgteacher;

import static com.dormenix.kgteacher.AppRun.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allcam.surveillance.AllcamSdk;
import com.dormenix.kgteacher.activity.AllCanFullActivity;
import com.dormenix.kgteacher.activity.AllCanListActivity;
import com.dormenix.kgteacher.activity.LoginActivity;
import com.dormenix.kgteacher.activity.VideoActivity;
import com.dormenix.kgteacher.activity.Web4SearchActivity;
import com.dormenix.kgteacher.dialog.CollectListDialog;
import com.dormenix.kgteacher.dialog.CollectNewDialog;
import com.dormenix.kgteacher.dialog.EditDialog;
import com.dormenix.kgteacher.dialog.WebDialog;
import com.dormenix.kgteacher.utils.PreferenceUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.NetRoutes;
import stubserver.StubServer;

/**
 * J25-J27 started as the pages start them: the video post (like, collect, replies), the search
 * page and the camera area; then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Shared harness used by every helper to settle, wait, rotate and call pages.
     */
    private final AppRun run = new AppRun();
    /**
     * Queried for likes, collections and reply counts, so assertions check what reached the
     * server, not only what the screen shows.
     */
    private StubServer server;
    /**
     * Launched once per test; tabPage reads its pager.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The launch flag is passed as true; the server is started after the launch.
        main = run.launchAsTeacher(true);
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // Clears any IO scheduler handler a test installed, even when that test failed before its
        // own reset.
        RxJavaPlugins.reset();
        run.closeAll();
    }

    private BridgeWebView tabPage(int position) {
        // The tab is selected and settled first so that its fragment has a view before the web
        // view is looked up.
        ViewPager pager = main.findViewById(R.id.main_pager);
        pager.setCurrentItem(position);
        run.settle();
        // The main pager uses a FragmentPagerAdapter; the returned fragment's view must already
        // exist, or requireView throws.
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return tab.requireView().findViewById(R.id.web);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row at this position, with the list laid out tall enough to hold every row. */
    private View row(RecyclerView rv, int position) {
        run.settle();
        // The list is measured at 1080 × 40000, exactly, so that all rows are laid out;
        // findViewHolderForAdapterPosition returns null for a row with no holder, and the call
        // below would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        // Settling first lets pending adapter changes land before the layout pass.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The camera list of the area's tab at this position. */
    private static RecyclerView list(ViewPager pager, int position) {
        // The camera area's pager uses a FragmentStatePagerAdapter, unlike the main screen's.
        Fragment tab = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        return tab.requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Returns null when nothing matches, so a caller that chains requireView fails with a
     * NullPointerException rather than an assertion.
     */
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Types into the EditDialog that this manager shows and sends. */
    private void send(FragmentManager fm, String text) {
        // Settled first so that the EditDialog opened by the preceding click has been added before
        // it is looked up.
        run.settle();
        View v = shown(fm, EditDialog.class).requireView();
        ((EditText) v.findViewById(R.id.reply_et)).setText(text);
        // The send is clicked directly; whether it reaches the server is checked by the callers.
        v.findViewById(R.id.send_tv).performClick();
        run.settle();
    }

    /** The courseware page opens a video post, as newWindow with hasVideo does. */
    private VideoActivity openPost(BridgeWebView web) {
        // index=2 travels in the URL and comes back in the page's refresh message after a like;
        // hasVideo "1" is what opens the video screen.
        run.page(web, "newWindow", "{\"url\":\"coursewareDetail?id=" + NetRoutes.POST_ID
                + "&index=2\",\"title\":\"视频\",\"hasVideo\":\"1\"}");
        VideoActivity video = run.until(VideoActivity.class, 5000);
        // The post counts as loaded once the reply button shows the server's count of 17.
        run.until(() -> text(video, R.id.reply_tv).equals("评论 17"), 5000);
        return video;
    }

    private WebDialog openReplies(VideoActivity video) {
        video.findViewById(R.id.reply_tv).performClick();
        run.settle();
        WebDialog dialog = shown(video.getSupportFragmentManager(), WebDialog.class);
        RecyclerView rv = dialog.requireView().findViewById(R.id.rv);
        // The first page of the reply list holds 14 rows.
        run.until(() -> rv.getAdapter().getItemCount() == 14, 5000);
        return dialog;
    }

    private void deleteRow(RecyclerView rv, int position) {
        // Clicking a row opens a sheet, and its delete_tv is clicked after settling.
        row(rv, position).performClick();
        run.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        run.settle();
    }

    /** The list's scroll listener as it runs when a scroll stops at the bottom. */
    @SuppressWarnings("unchecked")
    private void scrollStopped(RecyclerView rv) throws Exception {
        // RecyclerView keeps its scroll listeners in the private field mScrollListeners, so
        // reflection reaches them; this depends on that field name in the library.
        Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) f.get(rv)) {
            // Each listener is told that scrolling stopped (IDLE) with no actual scroll, which the
            // list treats as reaching the bottom.
            l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
        run.settle();
    }

    /**
     * J25: the post plays its video; its like reaches the server and the page; it is collected into
     * a picked folder and uncollected; its replies page in order, are added, answered and deleted.
     */
    @Test
    public void videoPostLikesCollectsAndReplies() throws Exception {
        BridgeWebView web = tabPage(3);
        VideoActivity video = openPost(web);
        assertEquals("视频", text(video, R.id.title_tv));
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals(StubServer.fileUrl(NetRoutes.VIDEO_ID + ".mp4"), player.getVideoURIString());
        // The player must be started, not just given a URI.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        video.findViewById(R.id.like_tv).performClick();
        run.until(() -> text(video, R.id.like_tv).equals("已赞 1"), 5000);
        assertTrue(server.net().isLiked(NetRoutes.POST_ID, NetRoutes.USER_ID));
        // The like also refreshes the page: index "2" comes from the post URL and is sent back as
        // a string.
        assertEquals("{\"handlerName\":\"getCoursewareRefreshIndex\",\"data\":\"{\\\"type\\\":1,\\\"liked\\\":1,\\\"index\\\":\\\"2\\\"}\"}",
                last(web));

        video.findViewById(R.id.collect_tv).performClick();
        run.settle();
        RecyclerView folders = shown(video.getSupportFragmentManager(), CollectListDialog.class)
                .requireView().findViewById(R.id.collect_rv);
        run.until(() -> folders.getAdapter().getItemCount() == 2, 5000);
        // The second folder is picked; the toast names it and the button switches to the collected
        // text.
        row(folders, 1).performClick();
        run.until(() -> server.net().isCollected(NetRoutes.USER_ID, NetRoutes.POST_ID), 5000);
        run.until(() -> text(video, R.id.collect_tv).equals("已收藏"), 5000);
        assertEquals("已收藏到“教案”", ShadowToast.getTextOfLatestToast());
        // A tap on a collected post uncollects it on the server and restores the button's text.
        video.findViewById(R.id.collect_tv).performClick();
        run.until(() -> !server.net().isCollected(NetRoutes.USER_ID, NetRoutes.POST_ID), 5000);
        assertEquals("收藏", text(video, R.id.collect_tv));

        WebDialog dialog = openReplies(video);
        View view = dialog.requireView();
        RecyclerView rv = view.findViewById(R.id.rv);
        // Replies come newest first, so the top row is the 12th reply.
        assertEquals("第12条评论", text(row(rv, 0), R.id.content_tv));
        assertEquals("第11条评论", text(row(rv, 5), R.id.content_tv));
        scrollStopped(rv);
        // A stop at the bottom loads the next page: 14 rows become 16, and the last row is the
        // first reply.
        run.until(() -> rv.getAdapter().getItemCount() == 16, 5000);
        assertEquals("第1条评论", text(row(rv, 15), R.id.content_tv));

        view.findViewById(R.id.add_tv).performClick();
        send(dialog.getChildFragmentManager(), "好视频");
        // A new reply goes to the top of the list and raises the server count from 17 to 18.
        assertEquals("好视频", text(row(rv, 0), R.id.content_tv));
        run.until(() -> server.net().replyCount(NetRoutes.POST_ID) == 18, 5000);
        run.run(300);
        // Answering row 6 inserts the answer directly below it, at row 7, and the server count
        // reaches 19.
        row(rv, 6).performClick(); // 家长11's reply
        send(dialog.getChildFragmentManager(), "谢谢");
        run.until(() -> server.net().replyCount(NetRoutes.POST_ID) == 19, 5000);
        run.run(300);
        assertEquals("回复家长11：谢谢", text(row(rv, 7), R.id.content_tv));
        assertEquals("19条评论", text(view, R.id.reply_count_tv));
        deleteRow(rv, 7);
        run.until(() -> server.net().replyCount(NetRoutes.POST_ID) == 18, 5000);
        // Rows go 16 + 1 reply + 1 answer = 18, and deleting the answer leaves 17, with the row
        // after it moving up into position 7.
        assertEquals(17, rv.getAdapter().getItemCount());
        assertEquals("第10条评论", text(row(rv, 7), R.id.content_tv));

        // Answers held until the user has tapped on: More, a post deleted before its answer, an
        // answer to 家长10 and another post; each answer reaches its own row.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        row(rv, 5).performClick(); // More
        view.findViewById(R.id.add_tv).performClick();
        send(dialog.getChildFragmentManager(), "再来");
        deleteRow(rv, 0);
        row(rv, 7).performClick();
        send(dialog.getChildFragmentManager(), "好");
        view.findViewById(R.id.add_tv).performClick();
        send(dialog.getChildFragmentManager(), "再见");
        // The handler is reset before the held actions run, so requests made after this point use
        // the normal IO scheduler.
        RxJavaPlugins.reset();
        io.triggerActions();
        // The server count goes from 18, plus three sends, minus one deletion, to 20; the list
        // must also reach 20 rows, each answer landing on its own row despite the changes made in
        // between.
        run.until(() -> server.net().replyCount(NetRoutes.POST_ID) == 20 && rv.getAdapter().getItemCount() == 20, 5000);
        assertEquals("回复家长12：回复5", text(row(rv, 7), R.id.content_tv));
        assertEquals("回复家长10：好", text(row(rv, 10), R.id.content_tv));
        // Deleting the answer and the top reply takes the server count back to 18.
        deleteRow(rv, 10);
        deleteRow(rv, 0);
        run.until(() -> server.net().replyCount(NetRoutes.POST_ID) == 18, 5000);

        dialog.dismiss();
        run.settle();
        // Closing the replies updates the post's reply button to the server's count.
        assertEquals("评论 18", text(video, R.id.reply_tv));
    }

    /** J26: a searchBill URL opens the search screen, whose page gets the shared services. */
    @Test
    public void searchUrlOpensTheSearchScreen() throws Exception {
        String url = StubServer.baseUrl() + "page/searchBill.html?type=1";
        run.page(tabPage(0), "newWindow", "{\"url\":\"" + url + "\",\"title\":\"搜索\"}");
        Web4SearchActivity search = run.until(Web4SearchActivity.class, 5000);
        run.loadPages();
        // describe() must list the loaded page with its URL and title, which shows the search
        // screen opened this URL.
        assertTrue(run.describe().contains("page: " + url + " (搜索)"));
        run.page(search.findViewById(R.id.web), "toast", "没有找到");
        assertEquals("没有找到", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.back_iv).performClick();
        run.settle();
        // The back button closes the search screen and returns to the main screen.
        assertTrue(run.top() instanceof MainActivity);
    }

    /**
     * J27: the camera area's tabs are the server's class types between "全部" and "公共区域"; a
     * camera plays inline, also while other rows scroll away, and full screen opens the row tapped.
     */
    @Test
    public void cameraAreaListsPlaysAndOpensTheTappedCamera() {
        run.page(tabPage(0), "adminBabyOnline", null);
        AllCanListActivity area = run.until(AllCanListActivity.class, 5000);
        TabLayout tabs = area.findViewById(R.id.tab_layout);
        // The tab count is 5: the server's three class types between the two fixed tabs.
        run.until(() -> tabs.getTabCount() == 5, 5000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.append(tabs.getTabAt(i).getText()).append(' ');
        }
        assertEquals("全部 小班 中班 大班 公共区域 ", names.toString());
        ViewPager pager = area.findViewById(R.id.view_pager);
        RecyclerView all = list(pager, 0);
        run.until(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 6, 5000);
        assertEquals("小二班", text(row(all, 1), R.id.title_tv));
        // The full-screen button stays hidden on a row that is not playing.
        assertEquals(View.GONE, row(all, 1).findViewById(R.id.btn_fullscreen).getVisibility());

        View first = row(all, 0);
        first.findViewById(R.id.play_iv).performClick();
        // Playing the first row stores the camera base URL in preferences; the test waits for
        // that, then checks that the SDK carries the same base URL and app id.
        run.until(() -> NetRoutes.CAMERA_BASE_URL.equals(PreferenceUtil.getAllCamBaseUrl()), 5000);
        run.settle();
        assertEquals(NetRoutes.CAMERA_BASE_URL, AllcamSdk.getInstance().getBaseUrl());
        assertEquals(NetRoutes.CAMERA_APP_ID, AllcamSdk.getInstance().getAppId());
        // Once playing, the row's placeholder image and spinner are both hidden.
        assertEquals(View.GONE, first.findViewById(R.id.default_iv).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.progress_bar).getVisibility());
        // The rows below leave the screen; the one playing stays on and keeps playing.
        row(all, 1);
        // Laying the list out at 300 pixels tall pushes the lower rows off screen; the first row
        // stays visible and keeps playing.
        all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        all.layout(0, 0, 1080, 300);
        run.settle();

        first.findViewById(R.id.btn_fullscreen).performClick();
        AllCanFullActivity full = run.until(AllCanFullActivity.class, 5000);
        // Full screen opens the tapped row's lens and passes along whether it was playing.
        assertEquals("lens-1", full.getIntent().getStringExtra("lensId"));
        assertTrue(full.getIntent().getBooleanExtra("isPlaying", false));
        full.findViewById(R.id.btn_fullscreen).performClick();
        run.settle();
        // Row 2 was never played, so its full screen opens lens-3 with isPlaying false.
        row(all, 2).findViewById(R.id.btn_fullscreen).performClick();
        full = run.until(AllCanFullActivity.class, 5000);
        assertEquals("lens-3", full.getIntent().getStringExtra("lensId"));
        assertFalse(full.getIntent().getBooleanExtra("isPlaying", true));
        full.findViewById(R.id.btn_fullscreen).performClick();
        run.settle();

        // The last tab is the public area, and its list loads separately with two rows.
        pager.setCurrentItem(4);
        run.settle();
        RecyclerView publicArea = list(pager, 4);
        run.until(() -> publicArea.getAdapter() != null && publicArea.getAdapter().getItemCount() == 2, 5000);
        assertEquals("操场", text(row(publicArea, 0), R.id.title_tv));
    }

    /**
     * J27's failed requests end their spinners: an offline lens in full screen and, with the
     * server down, a row's play, the full screen's play (its play button back) and the class types.
     */
    @Test
    public void cameraAreaFailuresEndTheirSpinners() {
        BridgeWebView home = tabPage(0);
        run.page(home, "adminBabyOnline", null);
        AllCanListActivity area = run.until(AllCanListActivity.class, 5000);
        ViewPager pager = area.findViewById(R.id.view_pager);
        run.until(() -> pager.getAdapter() != null && list(pager, 0).getAdapter() != null
                && list(pager, 0).getAdapter().getItemCount() == 6, 5000);
        // Full screen is opened directly on lens-2 with isPlaying false; its play must fail with
        // the camera-offline message.
        AllCanFullActivity.startActivity(area, false, "lens-2", 0);
        fullScreenPlayFails(R.string.camera_offline);

        // From here on, every request fails: a row's play, a full-screen play and the class types.
        StubServer.stop();
        View first = row(list(pager, 0), 0);
        first.findViewById(R.id.play_iv).performClick();
        run.until(() -> first.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 5000);
        row(list(pager, 0), 2).findViewById(R.id.btn_fullscreen).performClick();
        fullScreenPlayFails(R.string.acs_network_error);

        area.onBackPressed();
        // Reopening the area with the server down must still hide its loading layout.
        run.settle().page(home, "adminBabyOnline", null);
        View loading = run.until(AllCanListActivity.class, 5000).findViewById(R.id.loading_layout);
        run.until(() -> loading.getVisibility() == View.GONE, 5000);
    }

    /**
     * Waits for the full-screen activity, taps play, and checks that the failure brings the play
     * button back, hides the spinner and shows the given message, then leaves the screen.
     */
    private void fullScreenPlayFails(int message) {
        AllCanFullActivity full = run.until(AllCanFullActivity.class, 5000);
        full.findViewById(R.id.play_iv).performClick();
        run.until(() -> full.findViewById(R.id.play_iv).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, full.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(full.getString(message), ShadowToast.getTextOfLatestToast());
        full.onBackPressed();
        run.settle();
    }

    /** An ended session (msgCode 10006) in the camera area clears the stored user and leads to the principal's sign-in. */
    @Test
    public void endedSessionInTheCameraAreaLeadsToLogin() {
        BridgeWebView home = tabPage(0);
        // The stored user info is set before the area opens; the test expects the principal's
        // login screen, a login-again toast and the stored user info cleared.
        PreferenceUtil.setUserInfo(StubServer.TEACHER_ACCOUNT + "|" + StubServer.TEACHER_ACCOUNT + "|ended");
        run.page(home, "adminBabyOnline", null);
        LoginActivity login = run.until(LoginActivity.class, 5000);
        assertEquals(login.getString(R.string.login_title_principal), text(login, R.id.login_title_tv));
        assertEquals(login.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceUtil.getUserInfo());
    }

    /** A new folder collects the post, its name sent as typed (quotes too); a folder name already taken is refused with the server's text. */
    @Test
    public void newFolderCollectsAndATakenNameIsRefused() {
        VideoActivity video = openPost(tabPage(3));
        // The first name is already taken, so the server refuses it and its message names the
        // folder; the second name contains quotes and must be sent and shown as typed.
        for (String name : new String[]{"教案", "我的\"收藏\""}) {
            video.findViewById(R.id.collect_tv).performClick();
            run.settle();
            shown(video.getSupportFragmentManager(), CollectListDialog.class).requireView()
                    .findViewById(R.id.new_tv).performClick();
            run.settle();
            View named = shown(video.getSupportFragmentManager(), CollectNewDialog.class).requireView();
            ((EditText) named.findViewById(R.id.name_et)).setText(name);
            named.findViewById(R.id.ok_tv).performClick();
            // Each pass waits for a toast that contains its own name, so the refusal and the
            // success are told apart.
            run.until(() -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().contains(name), 5000);
        }
        // The quotes in the folder name survive into the success toast.
        assertEquals("已收藏到“我的\"收藏\"”", ShadowToast.getTextOfLatestToast());
        assertTrue(server.net().isCollected(NetRoutes.USER_ID, NetRoutes.POST_ID));
        assertEquals("已收藏", text(video, R.id.collect_tv));
    }

    /** "More" loads the rest of a reply's answers; an answer to a second-level reply can be deleted. */
    @Test
    public void answerToASecondLevelReplyCanBeDeleted() {
        VideoActivity video = openPost(tabPage(3));
        WebDialog dialog = openReplies(video);
        RecyclerView rv = dialog.requireView().findViewById(R.id.rv);
        // More on row 4 loads the rest of that reply's answers: 14 rows become 15.
        row(rv, 4).performClick(); // More
        run.until(() -> rv.getAdapter().getItemCount() == 15, 5000);
        assertEquals("回复家长12：回复5", text(row(rv, 5), R.id.content_tv));

        row(rv, 2).performClick(); // 老师2's answer
        send(dialog.getChildFragmentManager(), "收到");
        run.until(() -> server.net().replyCount(NetRoutes.POST_ID) == 18, 5000);
        run.run(300);
        // The answer to row 2 appears at row 3 and the server count rises from 17 to 18.
        assertEquals("回复老师2：收到", text(row(rv, 3), R.id.content_tv));
        deleteRow(rv, 3);
        run.until(() -> server.net().replyCount(NetRoutes.POST_ID) == 17, 5000);
        // Deleting it takes the count back to 17 and the list back to 15 rows, and the header
        // shows the new count.
        assertEquals(15, rv.getAdapter().getItemCount());
        assertEquals("17条评论", text(dialog.requireView(), R.id.reply_count_tv));
        // After rotation the replies dialog is restored but reloads from its first page, so 14
        // rows show again.
        RecyclerView turned = shown(((VideoActivity) run.rotate()).getSupportFragmentManager(), WebDialog.class)
                .requireView().findViewById(R.id.rv);
        run.until(() -> turned.getAdapter().getItemCount() == 14, 5000);
    }
}
