package com.dormenix.kgteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dormenix.kgteacher.utils.PreferenceUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Runs the app's screens under Robolectric as the system would run them: a launcher tap starts the
 * launcher activity in a new task; what a screen starts comes up on top (CLEAR_TOP closes the
 * screens above an open one, SINGLE_TOP hands it the intent); a screen that finishes is destroyed
 * and the one below resumes, and a screen started for a result hands its result to its caller. Time passes as on a device: the main looper's clock moves with real
 * time, so network answers arrive and timers fire.
 */
public class AppRun {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Per screen started for a result, the screen that started it. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** Per web view, the page it has finished loading and that page's title. */
    private static final Map<WebView, String[]> pages = new WeakHashMap<>();
    /** Where the app's bundled web pages are loaded from. */
    private static final String ASSETS = "file:///android_asset/";

    /**
     * Stores the session an earlier sign-in of this stand-in user left (null: no session), and
     * the courseware switch as a splash check stored it.
     */
    public static void session(StubServer.User user, boolean courseware) {
        PreferenceUtil.setUserInfo(user == null ? null : user.account + "|" + user.account + "|" + user.token);
        PreferenceUtil.setYuanZhang(user != null && user.principal);
        PreferenceUtil.setSchoolName(user == null ? null : user.schoolName);
        PreferenceUtil.setKejian(courseware);
    }

    /**
     * Starts the server stand-in afresh with no start image, stores the teacher's session with the
     * courseware switch as given, launches the app and runs it to the main screen.
     */
    public MainActivity launchAsTeacher(boolean courseware) {
        StubServer server = StubServer.start();
        server.reset();
        server.setStartScreenOn(false);
        session(server.userByAccount(StubServer.TEACHER_ACCOUNT), courseware);
        return launch().until(MainActivity.class, 5000);
    }

    /** Starts the app as a tap on its launcher icon does. */
    public AppRun launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        open(intent);
        settle();
        return this;
    }

    /** Starts one screen with this intent, as a caller's startActivity would. */
    public AppRun start(Intent intent) {
        open(intent);
        settle();
        return this;
    }

    /** The screen on top, or null once every screen has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The screens open, bottom first. */
    public List<Activity> screens() {
        List<Activity> out = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            out.add(c.get());
        }
        return out;
    }

    /** Turns the device: the screen on top is re-created from its saved state, as on a rotation. */
    public Activity rotate() {
        stack.get(stack.size() - 1).recreate();
        return settle().top();
    }

    /** Lets the app run for this long. */
    public AppRun run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Lets the app run until the condition holds; fails after timeoutMillis. */
    public AppRun until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screens: " + screens());
            }
            step();
        }
        return this;
    }

    /**
     * Sleeps 20 ms and runs what is due on the main thread until the condition holds, without
     * following the screens started or finished (for screens and dialogs a test runs itself);
     * fails after timeoutMillis.
     */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the app run until this screen is on top. */
    public <T extends Activity> T until(Class<T> screen, long timeoutMillis) {
        until(() -> screen.isInstance(top()), timeoutMillis);
        return screen.cast(top());
    }

    /** Closes every screen still open, top first. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
        }
        follow();
    }

    /** Runs what is due on the main thread now, and follows the screens it starts and finishes. */
    public AppRun settle() {
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        follow();
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (wasTop) {
                        c.pause();
                    }
                    Activity caller = callers.remove(c.get());
                    if (caller != null && !caller.isDestroyed()) {
                        shadowOf(caller).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                                shadowOf(c.get()).getResultIntent());
                    }
                    c.stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).start().resume().topActivityResumed(true);
                    }
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            return; // another app's screen (dialer, settings): not run here
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (screen.isInstance(stack.get(i).get())) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                    }
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        follow();
                        stack.get(stack.size() - 1).newIntent(intent);
                        return;
                    }
                    stack.get(i).get().finish();
                    follow();
                    break;
                }
            }
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean forResult = previous != null && startedForResult(previous.get(), intent);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        stack.add(c);
        if (forResult) {
            callers.put(c.get(), previous.get());
        }
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
        }
    }

    /** Whether the start of this intent asked for a result (read from the record of starts). */
    private static boolean startedForResult(Activity any, Intent intent) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(any).getNextStartedActivityForResult()) != null) {
            if (started.intent.filterEquals(intent)) {
                return started.requestCode >= 0;
            }
        }
        return false;
    }

    /**
     * Plays the part of the web engine, which Robolectric leaves out, for each web page on the top
     * screen that has not finished loading: fetches it from the server (or, for a route of the
     * bundled web app, reads it from the app's assets, its title being the route that its script
     * shows), tells the view's client it has finished, and runs what the stand-in's pages and the
     * bundled page do once the bridge is in (endPullDown).
     */
    public AppRun loadPages() throws IOException {
        List<BridgeWebView> views = new ArrayList<>();
        collect(top().getWindow().getDecorView(), views);
        for (BridgeWebView view : views) {
            String url = shadowOf(view).getLastLoadedUrl();
            String[] page = pages.get(view);
            boolean asset = url != null && url.startsWith(ASSETS);
            if (url == null || !url.startsWith("http") && !asset || page != null && page[0].equals(url)) {
                continue;
            }
            String html;
            try (InputStream in = asset ? app.getAssets().open(url.substring(ASSETS.length()).split("#")[0])
                    : new URL(url).openConnection().getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
            String title = asset ? url.substring(url.indexOf("#/") + 2) : m.find() ? m.group(1) : "(no title)";
            pages.put(view, new String[]{url, title});
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
            view.getPageEntry().invoke("endPullDown", null, null);
        }
        return settle();
    }

    /** The page calls a native handler with this data and callback id cb1, as its script does. */
    public AppRun page(BridgeWebView web, String handler, String data) {
        web.getPageEntry().invoke(handler, data, "cb1");
        return settle();
    }

    /** The last message the page was sent. */
    public static String last(BridgeWebView web) {
        List<String> sent = web.getMessagesSentToPage();
        return sent.get(sent.size() - 1);
    }

    /** Whether the page's handler has been called. */
    public static boolean called(BridgeWebView web, String handler) {
        return web.getMessagesSentToPage().stream().anyMatch(m -> m.startsWith("{\"handlerName\":\"" + handler + "\""));
    }

    /** Lays a list out at a phone's size and returns the item view at this position. */
    public static View itemAt(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void collect(View view, List<BridgeWebView> out) {
        if (view instanceof BridgeWebView) {
            out.add((BridgeWebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What the top screen shows: its visible texts, tabs, inputs and web pages, one per line. */
    public String describe() {
        Activity top = top();
        if (top == null) {
            return "(no screen)";
        }
        StringBuilder out = new StringBuilder("screen: " + top.getClass().getSimpleName() + "\n");
        layOut();
        describe(top.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            out.append("  tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                out.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
            }
            out.append('\n');
            return;
        }
        if (view instanceof ViewPager) {
            // Only the page in view, not the ones kept off screen.
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    describe(pager.getChildAt(i), out);
                }
            }
            return;
        }
        if (view instanceof WebView) {
            String[] page = pages.get(view);
            out.append("  page: ").append(shadowOf((WebView) view).getLastLoadedUrl())
                    .append(page == null ? " (loading)" : " (" + page[1] + ")").append('\n');
            return;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID) {
            out.append("  image: ").append(view.getResources().getResourceEntryName(view.getId())).append('\n');
        } else if (view instanceof EditText) {
            EditText et = (EditText) view;
            out.append("  input: ").append(et.getText().length() > 0 ? et.getText() : "(" + et.getHint() + ")").append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** Measures and lays out the top screen's window at the display's size. */
    private View layOut() {
        View decor = top().getWindow().getDecorView();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        return decor;
    }

    /** Draws the top screen's window into a PNG (needs the native graphics mode). */
    public File snapshot(File file) throws IOException {
        View decor = layOut();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
