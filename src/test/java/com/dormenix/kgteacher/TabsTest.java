/*
 * Tests the teacher's home, attendance and courseware tabs on the main screen by driving each
 * tab's web view through the run helper, as the page's script would, and checking the views and
 * the bridge messages sent back to the page. Before each test the main screen is launched as the
 * teacher, and its pager is kept so that tabs can be switched and their fragments looked up by
 * position. Replies and calls to a page are checked by comparing the whole bridge message text,
 * with the payload as an escaped JSON string inside it. After each test every screen the run
 * opened is closed.
 */
package com.dormenix.kgteacher;

import static com.dormenix.kgteacher.AppRun.called;
import static com.dormenix.kgteacher.AppRun.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dormenix.kgteacher.activity.WebActivity;
import com.dormenix.kgteacher.dialog.XiuActionDialog;
import com.dormenix.kgteacher.event.LikeEvent;
import com.dormenix.kgteacher.event.ReceivePushEvent;
import com.dormenix.kgteacher.utils.Constants;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4-J6: the teacher's home, attendance and courseware tabs, their bridge handlers driven as the
 * page's script drives them; then the events the tabs relay to their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private final AppRun run = new AppRun();
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() {
        main = run.launchAsTeacher(true);
        pager = main.findViewById(R.id.main_pager);
    }

    @After
    public void tearDown() {
        run.closeAll();
    }

    /**
     * Returns the pager adapter's fragment for a position; the callers read its views through
     * requireView, which throws if that fragment has no view yet.
     */
    private Fragment tab(int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The add popup the courseware page shows, or null. */
    private XiuActionDialog popup() {
        // Searches the main screen's fragment manager rather than the tab, and gives null once the
        // popup has been dismissed, which the close check below relies on.
        return (XiuActionDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof XiuActionDialog).findFirst().orElse(null);
    }

    private static <T extends View> T view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** J4: the home page ends its pull-down, sets the tabs' titles, shows the red point, and answers appVersion. */
    @Test
    public void homeTabServesItsPage() throws Exception {
        Fragment home = tab(0);
        BridgeWebView web = view(home, R.id.web);
        SwipeRefreshLayout srl = view(home, R.id.srl);
        // The pull-down indicator spins from launch until the run plays the page load, so this
        // order of asserts shows that the page's load is what ends it.
        assertTrue(srl.isRefreshing());
        run.loadPages();
        assertFalse(srl.isRefreshing());

        // One setNavTitle call sets the titles of three tabs: classTitle on tab 0, schoolTitle on
        // tab 1 and attendenceTitle on tab 2, while tab 4 keeps its own "我的".
        run.page(web, "setNavTitle", "{\"classTitle\":\"大一班\",\"schoolTitle\":\"阳光幼儿园\",\"attendenceTitle\":\"大一班考勤\"}");
        assertEquals("大一班", ((TextView) view(home, R.id.title_tv)).getText().toString());
        assertEquals("阳光幼儿园", ((TextView) view(tab(1), R.id.title_tv)).getText().toString());
        assertEquals("大一班考勤", ((TextView) view(tab(2), R.id.title_tv)).getText().toString());
        assertEquals("我的", ((TextView) view(tab(4), R.id.title_tv)).getText().toString());

        run.page(web, "hasMsgPoint", "{\"hasPoint\":2}");
        assertEquals(View.VISIBLE, view(home, R.id.red_point_view).getVisibility());
        run.page(web, "appVersion", null);
        assertEquals("{\"responseId\":\"cb1\",\"responseData\":\"{\\\"version\\\":\\\"2.8.1\\\",\\\"flag\\\":2,\\\"type\\\":1}\"}", last(web));
        view(home, R.id.function_iv).performClick();
        assertTrue(called(web, "msgCenter"));
    }

    /** J5: the attendance tab asks its page for check-in once when loaded and again when shown; its icon opens the leave record. */
    @Test
    public void attendanceTabRunsCheckIn() throws Exception {
        pager.setCurrentItem(2);
        // The attendance tab's page is loaded only after the switch is settled, so the check-in
        // request counted below comes from that load.
        run.settle().loadPages();
        Fragment attendance = tab(2);
        BridgeWebView web = view(attendance, R.id.web);
        assertEquals(Constants.ATTENDANCE_PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals("{\"handlerName\":\"checkingin\",\"data\":null}", last(web));
        // The count proves the load sent checkingin exactly once, not once for the load and again
        // for the tab being shown.
        assertEquals(1, web.getMessagesSentToPage().stream().filter(m -> m.contains("\"checkingin\"")).count());
        view(attendance, R.id.function_iv).performClick();
        assertTrue(called(web, "toBabyLeaveRecord"));
        // Showing another tab and then coming back must send checkingin to the page again.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        run.settle();
        assertEquals("{\"handlerName\":\"checkingin\",\"data\":null}", last(web));

        pager.setCurrentItem(1);
        run.settle().loadPages();
        // The school tab at position 1 never gets checkingin; only the attendance tab asks for it.
        assertFalse(called(view(tab(1), R.id.web), "checkingin"));
    }

    /** J6: the courseware pages, the add popup answering releaseIndex or its close, a like relayed, a title double tap scrolling to the top. */
    @Test
    public void coursewareTabServesItsPages() {
        pager.setCurrentItem(3);
        run.settle();
        TabLayout tabs = view(tab(3), R.id.tab_layout);
        assertEquals("创设 手工 教案", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        BridgeWebView web = view(tab(3), R.id.web);
        assertEquals(Constants.COURSEWARE_0, shadowOf(web).getLastLoadedUrl());

        run.page(web, "showAddPopup", null);
        // Tapping the handicraft row answers the open showAddPopup call with type 1 and
        // releaseIndex 1; the cancel icon below answers with type 0 and closes the popup.
        popup().requireView().findViewById(R.id.shougong_ll).performClick();
        run.settle();
        assertEquals("{\"responseId\":\"cb1\",\"responseData\":\"{\\\"type\\\":1,\\\"releaseIndex\\\":1}\"}", last(web));
        run.page(web, "showAddPopup", null);
        popup().requireView().findViewById(R.id.iv_cancel).performClick();
        run.settle();
        assertEquals("{\"responseId\":\"cb1\",\"responseData\":\"{\\\"type\\\":0}\"}", last(web));
        assertNull(popup());

        // LikeEvent(1, "3") reaches the courseware page as getCoursewareRefreshIndex, with liked 1
        // and index "3".
        EventBus.getDefault().post(new LikeEvent(1, "3"));
        assertEquals("{\"handlerName\":\"getCoursewareRefreshIndex\",\"data\":\"{\\\"type\\\":1,\\\"liked\\\":1,\\\"index\\\":\\\"3\\\"}\"}", last(web));

        web.scrollTo(0, 300);
        View title = view(tab(3), R.id.title_tv);
        // Two clicks in a row on the title count as a double tap and scroll the page from 300 back
        // to 0.
        title.performClick();
        title.performClick();
        assertEquals(0, web.getScrollY());
    }

    /** A web screen's commonMsg and hasMsgPoint reach the home tab; a push goes to every tab's page, with the point on home only. */
    @Test
    public void eventsReachTheTabPages() throws Exception {
        BridgeWebView home = view(tab(0), R.id.web);
        // newWindow opens a WebActivity whose bridge calls must reach the home tab's page, not its
        // own.
        run.page(home, "newWindow", "{\"url\":\"" + Constants.HOME_PAGE + "\",\"title\":\"消息\"}");
        BridgeWebView other = run.until(WebActivity.class, 5000).findViewById(R.id.web);
        run.page(other, "commonMsg", "{\"call\":\"refreshClass\",\"classId\":7}");
        assertEquals("{\"handlerName\":\"refreshClass\",\"data\":\"{\\\"call\\\":\\\"refreshClass\\\",\\\"classId\\\":7}\"}", last(home));
        run.page(other, "hasMsgPoint", "{\"hasPoint\":1}");
        assertEquals(View.VISIBLE, view(tab(0), R.id.red_point_view).getVisibility());
        run.top().finish();
        run.settle();

        // The push reaches the pages of both tab 0 and tab 4, but the red point on tab 4 stays
        // GONE.
        EventBus.getDefault().post(new ReceivePushEvent());
        assertEquals("{\"handlerName\":\"pushMessage\",\"data\":\"{}\"}", last(home));
        assertTrue(called(view(tab(4), R.id.web), "pushMessage"));
        assertEquals(View.GONE, view(tab(4), R.id.red_point_view).getVisibility());
    }
}
