/*
 * Drives the teacher app under Robolectric to its main screen, has the home tab's page call
 * newWindow with JSON window data, and checks how the resulting WebActivity sets up its title bar,
 * refresh spinner and buttons from that data. Each test gets a fresh AppRun, and setUp obtains the
 * home tab's BridgeWebView through home. open counts the screens, sends newWindow through run.page
 * and waits up to 5000 ms for exactly one more screen before returning the top one. Taps and bus
 * events are checked through the last bridge message AppRun.last reports for a web view, and
 * tearDown closes the screens the run opened.
 */
package com.dormenix.kgteacher;

import static com.dormenix.kgteacher.AppRun.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dormenix.kgteacher.activity.WebActivity;
import com.dormenix.kgteacher.event.ChangeDataEvent;
import com.dormenix.kgteacher.event.FinishEvent;
import com.dormenix.kgteacher.event.LikeEvent;
import com.dormenix.kgteacher.event.ReceivePushEvent;
import com.dormenix.kgteacher.utils.Constants;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * J7 and J17: the web screen a page opens with newWindow, as its NewWindowInfo sets it up, and the
 * title bar's choose modes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * One run per test: JUnit makes a new instance of this class for each test method, so screens
     * and state never carry over between tests.
     */
    private final AppRun run = new AppRun();
    /**
     * The home tab's web view, the page that opens the first window in every test.
     */
    private BridgeWebView home;

    @Before
    public void setUp() {
        home = home(run);
    }

    @After
    public void tearDown() {
        run.closeAll();
    }

    /** Runs the app as the teacher to the main screen; returns the home tab's web view. */
    static BridgeWebView home(AppRun run) {
        // The screen that launchAsTeacher returns holds the tab pager.
        ViewPager pager = run.launchAsTeacher(false).findViewById(R.id.main_pager);
        // requireView throws IllegalStateException if the fragment for position 0 has no view, so
        // this relies on the launch having built the first tab.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).requireView().findViewById(R.id.web);
    }

    /** The home page opens a web screen with this newWindow data; returns the new top screen. */
    static WebActivity open(AppRun run, BridgeWebView from, String info) {
        // The screen count before the call; the wait needs exactly one more, so a newWindow that
        // opens nothing is not taken for the old top screen.
        int open = run.screens().size();
        run.page(from, "newWindow", info);
        run.until(() -> run.screens().size() == open + 1, 5000);
        // The cast fails with ClassCastException if the new top screen is not a WebActivity.
        return (WebActivity) run.top();
    }

    private static String text(WebActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Icons are compared by the resource id Robolectric recorded when the drawable was created,
     * because two drawables can't be compared for equality.
     */
    private static int icon(WebActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** J7: title, head, icon buttons calling the page (an unknown icon name shows "more"), pull to refresh, title double tap, back to the page, closeWindow 1. */
    @Test
    public void newWindowOpensTheWebScreen() throws Exception {
        // The data asks for a URL, a title, the default head picture, pull-down refresh,
        // scrollToHead, registerBack and two type-1 icon tools; the second tool's text is not a
        // known icon name.
        WebActivity screen = open(run, home, "{\"url\":\"" + Constants.MINE_PAGE + "\",\"title\":\"设置\",\"headPic\":\"default\","
                + "\"pullDown\":true,\"scrollToHead\":1,\"registerBack\":1,\"toolsWay\":[{\"type\":1,\"text\":\"newAdd\","
                + "\"func\":\"addItem\"},{\"type\":1,\"text\":\"icon-unknown\",\"func\":\"moreItems\"}]}");
        BridgeWebView web = screen.findViewById(R.id.web);
        // The screen loads exactly the url given in the data.
        assertEquals(Constants.MINE_PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals("设置", text(screen, R.id.title_tv_1));
        assertEquals(R.drawable.default_person_head, icon(screen, R.id.head_iv));
        // Here the first tool takes the right icon and the second takes the left one, with the
        // unknown name shown as ic_more.
        assertEquals(R.drawable.ic_add, icon(screen, R.id.function_iv_right));
        assertEquals(R.drawable.ic_more, icon(screen, R.id.function_iv_left));
        // With only type-1 tools, the text button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.function_tv).getVisibility());
        screen.findViewById(R.id.function_iv_right).performClick();
        // A tool tap calls the page handler named by its func, with null data.
        assertEquals("{\"handlerName\":\"addItem\",\"data\":null}", last(web));
        screen.findViewById(R.id.function_iv_left).performClick();
        assertEquals("{\"handlerName\":\"moreItems\",\"data\":null}", last(web));

        SwipeRefreshLayout srl = screen.findViewById(R.id.srl);
        // With pullDown set, the screen opens with the spinner running, and it stays on until
        // run.loadPages has the page load.
        assertTrue(srl.isRefreshing());
        run.loadPages();
        assertFalse(srl.isRefreshing());
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, which is
        // reached by reflection to stand for a pull gesture; if the library renames the field,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turns the spinner on first, as a real pull would, so the page's later endPullDown has
        // something to turn off.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        // A pull tells the page beginPullDown; the page's endPullDown reply is what stops the
        // spinner.
        assertEquals("{\"handlerName\":\"beginPullDown\",\"data\":null}", last(web));
        run.page(web, "endPullDown", null);
        assertFalse(srl.isRefreshing());

        // Scrolls away from the top so the double tap has an effect to check: two title taps bring
        // scrollY back to 0.
        web.scrollTo(0, 300);
        screen.findViewById(R.id.title_tv).performClick();
        screen.findViewById(R.id.title_tv).performClick();
        assertEquals(0, web.getScrollY());

        // With registerBack set, the back button sends registerBack to the page, and the screen
        // stays on top instead of closing.
        screen.findViewById(R.id.back_iv).performClick();
        run.settle();
        assertEquals("{\"handlerName\":\"registerBack\",\"data\":null}", last(web));
        assertSame(screen, run.top());
        // closeWindow with step 1 closes only this screen, leaving MainActivity on top.
        run.page(web, "closeWindow", "{\"step\":1}");
        assertTrue(run.top() instanceof MainActivity);
    }

    /**
     * J7: classDynamic shows the bundled page, whose script ends the spinner; its "+" opens the
     * editAct screen whose text button calls the page; closeWindow 2 closes both.
     */
    @Test
    public void classDynamicAddsAnActivityPost() throws IOException {
        // classDynamic is a route name, not a URL; the describe check below shows it resolves to
        // the bundled index.html with a #/classDynamic fragment.
        WebActivity screen = open(run, home, "{\"url\":\"classDynamic\",\"title\":\"班级动态\"}");
        SwipeRefreshLayout spinner = screen.findViewById(R.id.srl);
        assertTrue(spinner.isRefreshing());
        run.loadPages();
        // run.describe is also the failure message, so a mismatch prints the whole description.
        assertTrue(run.describe(), run.describe().contains("page: file:///android_asset/www/index.html#/classDynamic (classDynamic)\n"));
        assertFalse(spinner.isRefreshing());
        // The data has no headPic, so the head icon is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.head_iv).getVisibility());
        // The page's add button opens a second WebActivity over this one.
        screen.findViewById(R.id.dh_iv).performClick();
        run.settle();
        WebActivity edit = (WebActivity) run.top();
        BridgeWebView web = edit.findViewById(R.id.web);
        assertEquals("file:///android_asset/www/index.html#/editAct", shadowOf(web).getLastLoadedUrl());
        assertEquals("新增班级动态", text(edit, R.id.title_tv_1));
        // The edit screen gets a text button labelled 发表, and tapping it calls actSend.
        assertEquals("发表", text(edit, R.id.function_tv));
        edit.findViewById(R.id.function_tv).performClick();
        assertEquals("{\"handlerName\":\"actSend\",\"data\":null}", last(web));
        // System back on the edit screen also reaches the page as registerBack, so this screen
        // does not close on back.
        edit.onBackPressed();
        assertEquals("{\"handlerName\":\"registerBack\",\"data\":null}", last(web));

        // step 2 closes two screens, the edit screen and the classDynamic screen, leaving
        // MainActivity on top.
        run.page(web, "closeWindow", "{\"step\":2}");
        assertTrue(run.top() instanceof MainActivity);
    }

    /** J7: changes, likes and pushes reach the screen's page and FinishEvent closes it; a window with no URL stays blank and closes on back. */
    @Test
    public void eventsReachTheScreen() {
        // A window with no url loads nothing, and the shadow records no loaded URL.
        WebActivity blank = open(run, home, "{\"title\":\"无地址\"}");
        assertNull(shadowOf((BridgeWebView) blank.findViewById(R.id.web)).getLastLoadedUrl());
        // Without registerBack, the back button closes the screen itself.
        blank.findViewById(R.id.back_iv).performClick();
        run.settle();
        assertTrue(run.top() instanceof MainActivity);

        WebActivity screen = open(run, home, "{\"url\":\"" + Constants.SCHOOL_PAGE + "\",\"title\":\"学校\"}");
        BridgeWebView web = screen.findViewById(R.id.web);
        // A ChangeDataEvent calls the handler named by its JSON's call field and passes the whole
        // JSON string, escaped, as data.
        EventBus.getDefault().post(new ChangeDataEvent("{\"call\":\"refreshList\",\"id\":3}"));
        assertEquals("{\"handlerName\":\"refreshList\",\"data\":\"{\\\"call\\\":\\\"refreshList\\\",\\\"id\\\":3}\"}", last(web));
        // LikeEvent(0, "5") becomes getCoursewareRefreshIndex with type 1, liked 0 and index "5",
        // with the index kept as a string.
        EventBus.getDefault().post(new LikeEvent(0, "5"));
        assertEquals("{\"handlerName\":\"getCoursewareRefreshIndex\",\"data\":\"{\\\"type\\\":1,\\\"liked\\\":0,\\\"index\\\":\\\"5\\\"}\"}", last(web));
        // A push sends pushMessage with an empty JSON object as data.
        EventBus.getDefault().post(new ReceivePushEvent());
        assertEquals("{\"handlerName\":\"pushMessage\",\"data\":\"{}\"}", last(web));
        // After FinishEvent and settle, run.top() is null: no screen is left open, MainActivity
        // included.
        EventBus.getDefault().post(new FinishEvent());
        run.settle();
        assertNull(run.top());
    }

    /**
     * J17: the text button toggles its choose mode with its label and the page's chooseFlag; after
     * the page's cancel the next tap enters the mode again; a label that starts as cancel leaves it.
     */
    @Test
    public void chooseModesToggle() {
        // A type-2 tool puts its text on the text button instead of an icon.
        WebActivity screen = open(run, home, "{\"url\":\"" + Constants.MINE_PAGE + "\",\"toolsWay\":[{\"type\":2,\"text\":\"管理\",\"func\":\"releaseChoose\"}]}");
        BridgeWebView web = screen.findViewById(R.id.web);
        View button = screen.findViewById(R.id.function_tv);
        // Label and chooseFlag pairs for three taps: enter the mode (取消, 1), leave it (管理, 0), and
        // enter it again (取消, 1).
        String[] expected = {"取消", "1", "管理", "0", "取消", "1"};
        // Steps by 2 because each tap checks one label and one flag.
        for (int i = 0; i < expected.length; i += 2) {
            button.performClick();
            assertEquals(expected[i], text(screen, R.id.function_tv));
            assertEquals("{\"handlerName\":\"releaseChoose\",\"data\":\"{\\\"chooseFlag\\\":" + expected[i + 1] + "}\"}", last(web));
        }
        // The page's releaseShowStateCancel sets the starting label back, so the next tap enters
        // the mode again with chooseFlag 1.
        run.page(web, "releaseShowStateCancel", null);
        assertEquals("管理", text(screen, R.id.function_tv));
        button.performClick();
        assertEquals("取消", text(screen, R.id.function_tv));
        assertEquals("{\"handlerName\":\"releaseChoose\",\"data\":\"{\\\"chooseFlag\\\":1}\"}", last(web));

        // The second window opens from the first screen's page; its tool starts labelled 取消, so
        // its first tap leaves the mode with label 选择 and chooseFlag 0.
        screen = open(run, web, "{\"url\":\"" + Constants.MINE_PAGE + "\",\"toolsWay\":[{\"type\":2,\"text\":\"取消\",\"func\":\"collectChoose\"}]}");
        web = screen.findViewById(R.id.web);
        screen.findViewById(R.id.function_tv).performClick();
        assertEquals("选择", text(screen, R.id.function_tv));
        assertEquals("{\"handlerName\":\"collectChoose\",\"data\":\"{\\\"chooseFlag\\\":0}\"}", last(web));
        // A second tap enters the mode again; collectShowStateCancel then restores 选择, and the
        // following tap sends chooseFlag 1.
        screen.findViewById(R.id.function_tv).performClick();
        assertEquals("取消", text(screen, R.id.function_tv));
        run.page(web, "collectShowStateCancel", null);
        assertEquals("选择", text(screen, R.id.function_tv));
        screen.findViewById(R.id.function_tv).performClick();
        assertEquals("{\"handlerName\":\"collectChoose\",\"data\":\"{\\\"chooseFlag\\\":1}\"}", last(web));
    }
}
