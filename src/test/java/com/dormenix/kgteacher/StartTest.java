package com.dormenix.kgteacher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dormenix.kgteacher.activity.LoginActivity;
import com.dormenix.kgteacher.event.FinishEvent;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.PreferenceUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * J1-J3 from a launcher tap against the server stand-in: the splash, the main screen's tabs and the
 * sign-in; then the splash's faults, the courseware switch, the sign-in's refusals and a change of
 * role.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @After
    public void tearDown() {
        run.closeAll();
    }

    static List<String> tabs(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** The page each tab's web view has loaded (null: none yet). */
    private static List<String> loaded(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            BridgeWebView web = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).requireView().findViewById(R.id.web);
            out.add(web == null ? null : shadowOf(web).getLastLoadedUrl());
        }
        return out;
    }

    private void signIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_et)).setText(account);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        run.settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** J1: the start image with a 3-2-1 countdown, the courseware switch stored, then the main screen alone. */
    @Test
    public void launchShowsStartImageAndCountdownThenMain() {
        AppRun.session(server.userByAccount(StubServer.TEACHER_ACCOUNT), false);
        run.launch();
        SplashActivity splash = (SplashActivity) run.top();
        ImageView image = splash.findViewById(R.id.img_rv);
        TextView time = splash.findViewById(R.id.time_tv);
        run.until(() -> image.getDrawable() != null && "跳过 3".contentEquals(time.getText()), 5000);
        run.until(() -> "跳过 1".contentEquals(time.getText()), 4000);
        MainActivity main = run.until(MainActivity.class, 4000);
        assertTrue(PreferenceUtil.hasKejian());
        assertEquals(1, run.screens().size());
        assertEquals(asList("首页", "学校", "考勤", "课件", "我的"), tabs(main));
    }

    /** J2: only the first tab loads at once, every tab stays alive, a tab loads when shown; FinishEvent ends it. */
    @Test
    public void mainLoadsEachTabWhenShown() {
        server.setStartScreenOn(false);
        AppRun.session(server.userByAccount(StubServer.TEACHER_ACCOUNT), true);
        MainActivity main = run.launch().until(MainActivity.class, 5000);
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(5, pager.getOffscreenPageLimit());
        assertEquals(asList(Constants.HOME_PAGE, null, null, null, null), loaded(main));

        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        run.settle();
        assertEquals(asList(Constants.HOME_PAGE, null, Constants.ATTENDANCE_PAGE, Constants.COURSEWARE_0, null), loaded(main));

        EventBus.getDefault().post(new FinishEvent());
        run.settle();
        assertNull(run.top());
    }

    /** J3: with no stored session the sign-in comes up; a sign-in stores the session and lands on the role's main screen. */
    @Test
    public void signInFromNoSessionLandsOnRolesMain() {
        server.setStartScreenOn(false);
        AppRun.session(null, false);
        LoginActivity login = run.launch().until(LoginActivity.class, 5000);
        assertEquals("教师登录", text(login, R.id.login_title_tv));

        signIn(login, StubServer.PRINCIPAL_ACCOUNT, StubServer.SEED_PASSWORD);
        MainActivity main = run.until(MainActivity.class, 5000);
        assertEquals(1, run.screens().size());
        assertEquals(asList("园所", "教职工"), tabs(main));
        assertEquals(asList(Constants.ADMIN_INDEX_PAGE, null), loaded(main));
        assertEquals(StubServer.PRINCIPAL_TOKEN, PreferenceUtil.getUserInfo().split("\\|")[2]);
        assertTrue(PreferenceUtil.isYuanZhang());
        assertEquals(StubServer.SCHOOL_NAME, PreferenceUtil.getSchoolName());
    }

    /**
     * The splash's faults: both requests failing at once still opens the main screen; a relaunch
     * that brings the task to the front closes the new splash at once.
     */
    @Test
    public void splashEndsWhenBothPhasesFailAndOnBroughtToFront() {
        StubServer.stop();
        AppRun.session(server.userByAccount(StubServer.TEACHER_ACCOUNT), false);
        MainActivity main = run.launch().until(MainActivity.class, 5000);
        assertEquals(asList("首页", "学校", "考勤", "我的"), tabs(main));

        Intent relaunch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        run.start(relaunch);
        assertEquals(asList(main), run.screens());
    }

    /** The server's courseware switch sets the tab; a refused check (unknown token) keeps the stored one. */
    @Test
    public void coursewareTabFollowsServerSwitch() {
        server.setStartScreenOn(false);
        server.setCoursewareOpen(false);
        AppRun.session(server.userByAccount(StubServer.TEACHER_ACCOUNT), true);
        assertFalse(tabs(run.launch().until(MainActivity.class, 5000)).contains("课件"));
        assertFalse(PreferenceUtil.hasKejian());
        run.closeAll();

        PreferenceUtil.setKejian(true);
        PreferenceUtil.setUserInfo("teacher|teacher|expired-token");
        assertTrue(tabs(run.launch().until(MainActivity.class, 5000)).contains("课件"));
    }

    /** Empty fields, a wrong password and an unreachable server are refused with a message; back without a session ends the app. */
    @Test
    public void signInRefusals() {
        server.setStartScreenOn(false);
        AppRun.session(null, false);
        LoginActivity login = run.launch().until(LoginActivity.class, 5000);

        signIn(login, "", "");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        signIn(login, StubServer.TEACHER_ACCOUNT, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        signIn(login, StubServer.TEACHER_ACCOUNT, "wrong");
        run.until(() -> login.findViewById(R.id.login_btn).isEnabled(), 5000);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        StubServer.stop();
        signIn(login, StubServer.TEACHER_ACCOUNT, StubServer.SEED_PASSWORD);
        run.until(() -> login.findViewById(R.id.login_btn).isEnabled(), 5000);
        assertEquals(login.getString(R.string.acs_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceUtil.getUserInfo());

        login.onBackPressed();
        run.settle();
        assertNull(run.top());
    }

    /** A page's toLogin ends the session (type 1: the principal's sign-in); signing in rebuilds the tabs for the new role. */
    @Test
    public void toLoginThenSignInRebuildsTabsForRole() {
        server.setStartScreenOn(false);
        AppRun.session(server.userByAccount(StubServer.TEACHER_ACCOUNT), false);
        MainActivity main = run.launch().until(MainActivity.class, 5000);
        ViewPager pager = main.findViewById(R.id.main_pager);
        BridgeWebView home = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).requireView().findViewById(R.id.web);

        LoginActivity login = run.page(home, "toLogin", "{\"type\":1}").until(LoginActivity.class, 5000);
        assertNull(PreferenceUtil.getUserInfo());
        assertEquals("园长登录", text(login, R.id.login_title_tv));

        signIn(login, StubServer.PRINCIPAL_ACCOUNT, StubServer.SEED_PASSWORD);
        run.until(MainActivity.class, 5000);
        assertEquals(asList(main), run.screens());
        assertEquals(asList("园所", "教职工"), tabs(main));
        assertEquals(asList(Constants.ADMIN_INDEX_PAGE, null), loaded(main));
        assertEquals(StubServer.SCHOOL_NAME, text(main, R.id.title_tv));
        assertEquals("退出", text(main, R.id.function_tv));
    }
}
