package com.dormenix.kgteacher;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dormenix.kgteacher.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/**
 * The start command (see README.md): starts the server stand-in, launches the app as a tap on its
 * launcher icon does, lets it run, and prints which screen is up and what it shows, with a PNG of
 * each screen in target/start/. Robolectric runs no web engine, so the runner plays its part for
 * the main screen's first page (AppRun.loadPages). -Dstart.as picks the stored session: teacher (the default),
 * principal, or none (the sign-in screen comes up; the run refuses an empty field, then signs in
 * as the teacher). Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String as = System.getProperty("start.as", "teacher");
        StubServer server = StubServer.start();
        try {
            AppRun.session("none".equals(as) ? null : server.userByAccount(
                    "principal".equals(as) ? StubServer.PRINCIPAL_ACCOUNT : StubServer.TEACHER_ACCOUNT), false);
            AppRun run = new AppRun().launch();
            run.until(() -> run.top() instanceof SplashActivity
                    && run.top().findViewById(R.id.time_tv).getVisibility() == View.VISIBLE
                    || !(run.top() instanceof SplashActivity), 15000);
            if (run.top() instanceof SplashActivity) {
                run.run(300);
                show(run, as + "-1-splash");
            } else {
                System.out.println("the splash closed at once (no start image)\n");
            }
            Activity screen = run.until(() -> run.top() instanceof MainActivity || run.top() instanceof LoginActivity, 15000).top();
            if (screen instanceof LoginActivity) {
                show(run, as + "-2-login");
                screen.findViewById(R.id.login_btn).performClick();
                run.settle();
                System.out.println("tapped sign-in with empty fields; toast: " + ShadowToast.getTextOfLatestToast());
                ((EditText) screen.findViewById(R.id.account_et)).setText(StubServer.TEACHER_ACCOUNT);
                ((EditText) screen.findViewById(R.id.password_et)).setText(StubServer.SEED_PASSWORD);
                System.out.println("signing in as " + StubServer.TEACHER_ACCOUNT);
                screen.findViewById(R.id.login_btn).performClick();
                run.until(MainActivity.class, 15000);
            }
            run.run(500).loadPages();
            show(run, as + "-3-main");
            System.out.println("screens open: " + run.screens());
        } finally {
            StubServer.stop();
        }
    }

    private static void show(AppRun run, String name) throws Exception {
        File png = run.snapshot(new File("target/start/" + name + ".png"));
        System.out.println(run.describe() + "  (picture: " + png.getPath() + ")\n");
    }
}
