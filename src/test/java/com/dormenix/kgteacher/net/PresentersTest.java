/*
 * Runs the two presenters against StubServer with the teacher signed in, attaching one recording
 * View that implements both view interfaces and turns each callback into a line of text. Results
 * arrive asynchronously, so each test waits up to 10000 ms for the expected number of lines before
 * checking them. tearDown resets RxJavaPlugins, because one test installs its own error handler,
 * and stops the server.
 */
package com.dormenix.kgteacher.net;

import static com.dormenix.kgteacher.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormenix.kgteacher.bean.ReplyResultInfo;
import com.dormenix.kgteacher.bean.TwoReplyWrap;
import com.dormenix.kgteacher.bean.XiuDetailInfo;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply.ResData.ReplyInfo;
import com.dormenix.kgteacher.mvp.WebDialogPresenter;
import com.dormenix.kgteacher.mvp.WebDialogView;
import com.dormenix.kgteacher.mvp.XiuDetailPresenter;
import com.dormenix.kgteacher.mvp.XiuDetailView;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import stubserver.NetRoutes;
import stubserver.StubServer;

/**
 * The presenters' error paths that the screens' tests (PostTest) don't reach, against the server
 * stand-in: a request with no session, a missing folder, a server that is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest {
    /**
     * One recorder per test: JUnit makes a new instance for each test, so calls starts empty.
     */
    private final View view = new View();

    @Before
    public void setUp() {
        // Starts and resets the server, then stores the teacher's session.
        NetTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        // RxJavaPlugins is global; without this reset, a handler set by one test would stay in
        // place for later tests.
        RxJavaPlugins.reset();
        StubServer.stop();
    }

    /** Records every callback of the two views as text. */
    static class View implements WebDialogView, XiuDetailView {
        /**
         * Each callback appends one line; tests compare these lines.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onFail(String message) { calls.add("fail " + message); }
        @Override public void onTokenInvalid() { calls.add("token invalid"); }
        @Override public void onSuccess(XiuDetailInfoWithReply info) { calls.add("replies"); }
        @Override public void onReplySuccess(ReplyResultInfo info, Object reply) { calls.add("replied"); }
        /**
         * Records the reply's id, so the line shows whose second-level replies arrived.
         */
        @Override public void onSecondSuccess(TwoReplyWrap wrap, ReplyInfo reply) { calls.add("seconds " + reply.getId()); }
        @Override public void onSuccess(String name, String cover, String folderId) { calls.add("collected " + name + " " + cover + " " + folderId); }
        @Override public void onLikedSuccess(int liked) { calls.add("liked " + liked); }
        @Override public void onGetDetail(XiuDetailInfo info) { calls.add("detail"); }
    }

    private void awaitCalls(int n) {
        // Waits for at least n lines, not exactly n; the last test checks for extra lines itself
        // after a pause.
        await(() -> view.calls.size() >= n, 10000);
    }

    /** Signed out, a request goes without actk at all, and the server's ended session reaches the view. */
    @Test
    public void signedOutRequestTellsTheViewTheSessionEnded() throws Exception {
        // With the stored user cleared, the request goes without actk; the server's ended-session
        // answer reaches the view as onTokenInvalid.
        PreferenceUtil.setUserInfo(null);
        WebDialogPresenter replies = new WebDialogPresenter();
        replies.attach(view);
        replies.postBlog(NetRoutes.POST_ID, "hello", NetRoutes.USER_ID, "me", null, null);
        awaitCalls(1);
        assertEquals("token invalid", view.calls.get(0));
    }

    /** Collecting into a folder the server doesn't have hands the view the server's text. */
    @Test
    public void collectIntoAMissingFolderFails() throws Exception {
        XiuDetailPresenter presenter = new XiuDetailPresenter();
        presenter.attach(view);
        // f999 is a folder id the server does not have.
        presenter.collect(NetRoutes.USER_ID, NetRoutes.POST_ID, "f999", "gone", null);
        awaitCalls(1);
        // startsWith, because the server's text may go on after "no such folder".
        assertTrue(view.calls.get(0).startsWith("fail no such folder"));
    }

    /** A failed request reaches the view as onFail(null) or not at all, never RxJava's default handler. */
    @Test
    public void failedRequestsEndQuietly() throws Exception {
        List<Throwable> unhandled = Collections.synchronizedList(new ArrayList<>());
        // Collects errors that would otherwise go to RxJava's global handler, so the test can
        // assert that none did.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // With the server stopped, each of the five requests fails on connection.
        StubServer.stop();
        WebDialogPresenter presenter = new WebDialogPresenter();
        presenter.attach(view);
        presenter.postBlog(NetRoutes.POST_ID, "x", NetRoutes.USER_ID, "me", null, null);
        presenter.deletePostReply("r1");
        presenter.replyBlog(NetRoutes.POST_ID, "x", NetRoutes.USER_ID, "me", null, "r1", "u1", "家长1", null, "r1", null);
        presenter.getSecondReply(new ReplyInfo(), Collections.emptyList());
        presenter.getDetailInfo(NetRoutes.POST_ID, 1);
        // After the first line, waits 300 ms more and idles the main looper, so any late callback
        // is recorded before the check.
        awaitCalls(1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Of five failing requests, exactly one reached the view, as "fail null"; the rest ended
        // with no call.
        assertEquals(Collections.singletonList("fail null"), view.calls);
        assertTrue(unhandled.toString(), unhandled.isEmpty());
    }
}
