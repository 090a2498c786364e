package com.dormenix.kgteacher.net;

import static com.dormenix.kgteacher.net.NetTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormenix.kgteacher.bean.CameraAuthInfo;
import com.dormenix.kgteacher.bean.CameraInfo;
import com.dormenix.kgteacher.bean.ReplyResultInfo;
import com.dormenix.kgteacher.bean.StudentClassInfo;
import com.dormenix.kgteacher.bean.TwoReplyWrap;
import com.dormenix.kgteacher.bean.XiuDetailInfo;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply.ResData.ReplyInfo;
import com.dormenix.kgteacher.mvp.CameraInfoPresenter;
import com.dormenix.kgteacher.mvp.CameraInfoView;
import com.dormenix.kgteacher.mvp.ClassTypePresenter;
import com.dormenix.kgteacher.mvp.ClassTypeView;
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

/** Each presenter reaches the server stand-in and hands its view the answer on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest {
    private StubServer server;
    private final View view = new View();

    @Before
    public void setUp() {
        server = NetTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        StubServer.stop();
    }

    /** Records every callback of the four views as text, and keeps the last result. */
    static class View implements CameraInfoView, ClassTypeView, WebDialogView, XiuDetailView {
        final List<String> calls = new ArrayList<>();
        Object result;

        @Override public void onFail(String message) { calls.add("fail " + message); }
        @Override public void onTokenInvalid() { calls.add("token invalid"); }
        @Override public void returnAllCameras(CameraInfo info) { result = info; calls.add("cameras"); }
        @Override public void returnCameraAuthInfo(CameraAuthInfo info) { result = info; calls.add("auth"); }
        @Override public void returnAllClassTypes(StudentClassInfo info) { result = info; calls.add("types"); }
        @Override public void onSuccess(XiuDetailInfoWithReply info) { result = info; calls.add("replies"); }
        @Override public void onReplySuccess(ReplyResultInfo info) { result = info; calls.add("replied"); }
        @Override public void onSecondSuccess(TwoReplyWrap wrap, ReplyInfo reply) { result = wrap; calls.add("seconds " + reply.getId()); }
        @Override public void onSuccess(String name, String cover, String folderId) { calls.add("collected " + name + " " + cover + " " + folderId); }
        @Override public void onLikedSuccess(int liked) { calls.add("liked " + liked); }
        @Override public void onGetDetail(XiuDetailInfo info) { calls.add("detail"); }
    }

    private void awaitCalls(int n) throws InterruptedException {
        await(() -> view.calls.size() >= n);
    }

    @Test
    public void cameraAreaLoadsClassTypesCamerasAndLensAuth() throws Exception {
        ClassTypePresenter types = new ClassTypePresenter();
        types.attach(view);
        types.getAllClassTypes(NetRoutes.SCHOOL_ID);
        awaitCalls(1);
        assertEquals(3, ((StudentClassInfo) view.result).getResData().size());

        CameraInfoPresenter cameras = new CameraInfoPresenter();
        cameras.attach(view);
        cameras.getAllCameras(NetRoutes.SCHOOL_ID, NetRoutes.PUBLIC_AREA);
        awaitCalls(2);
        List<CameraInfo.ResData> area = ((CameraInfo) view.result).getResData();
        assertEquals(1, area.size());
        cameras.getAllCameras(NetRoutes.SCHOOL_ID, "");
        awaitCalls(3);
        assertEquals(5, ((CameraInfo) view.result).getResData().size());

        cameras.getCameraAuthInfo(area.get(0).getLensId());
        awaitCalls(4);
        CameraAuthInfo.ResData auth = ((CameraAuthInfo) view.result).getResData();
        assertEquals("1", auth.getExistCamera());
        assertEquals(NetRoutes.CAMERA_APP_ID, auth.getAppId());
    }

    @Test
    public void endedSessionClearsTheUserAndTellsTheView() throws Exception {
        PreferenceUtil.setUserInfo("teacher|school|stale-token");
        CameraInfoPresenter cameras = new CameraInfoPresenter();
        cameras.attach(view);
        cameras.getAllCameras(NetRoutes.SCHOOL_ID, "");
        awaitCalls(1);
        assertEquals("token invalid", view.calls.get(0));
        assertNull(PreferenceUtil.getUserInfo());

        // signed out: no actk is sent at all
        WebDialogPresenter replies = new WebDialogPresenter();
        replies.attach(view);
        replies.postBlog(NetRoutes.POST_ID, "hello", NetRoutes.USER_ID, "me", null);
        awaitCalls(2);
        assertEquals("token invalid", view.calls.get(1));
    }

    @Test
    public void videoPostCollectsIntoFoldersLikesAndLoads() throws Exception {
        XiuDetailPresenter presenter = new XiuDetailPresenter();
        presenter.attach(view);
        presenter.newCollect(NetRoutes.USER_ID, "我的\"收藏\"", NetRoutes.POST_ID);
        awaitCalls(1);
        assertTrue(view.calls.get(0).matches("collected 我的\"收藏\" null f\\d+"));
        assertTrue(server.net().isCollected(NetRoutes.USER_ID, NetRoutes.POST_ID));

        presenter.collectCancel(NetRoutes.POST_ID, NetRoutes.USER_ID);
        await(() -> !server.net().isCollected(NetRoutes.USER_ID, NetRoutes.POST_ID));
        presenter.collect(NetRoutes.USER_ID, NetRoutes.POST_ID, "f1", "默认收藏夹", "cover");
        awaitCalls(2);
        assertEquals("collected 默认收藏夹 cover f1", view.calls.get(1));
        presenter.collect(NetRoutes.USER_ID, NetRoutes.POST_ID, "f999", "gone", null);
        awaitCalls(3);
        assertTrue(view.calls.get(2).startsWith("fail no such folder"));

        presenter.like(NetRoutes.POST_ID, NetRoutes.USER_ID, 1);
        awaitCalls(4);
        assertEquals("liked 1", view.calls.get(3));
        assertTrue(server.net().isLiked(NetRoutes.POST_ID, NetRoutes.USER_ID));
        presenter.getDetailInfo(NetRoutes.USER_ID, NetRoutes.POST_ID);
        awaitCalls(5);
        assertEquals("detail", view.calls.get(4));
    }

    @Test
    public void repliesPageReplyExpandAndDelete() throws Exception {
        WebDialogPresenter presenter = new WebDialogPresenter();
        presenter.attach(view);
        presenter.getDetailInfo(NetRoutes.POST_ID, 1);
        awaitCalls(1);
        XiuDetailInfoWithReply.ResData page = ((XiuDetailInfoWithReply) view.result).getResData();
        assertEquals(10, page.getResultList().size());
        assertEquals(2, page.getPageTotal());
        ReplyInfo first = page.getResultList().get(0);
        assertEquals(NetRoutes.SEED_SECOND_REPLIES, first.getTwoLevelReplyNumber());

        List<String> listed = new ArrayList<>();
        for (ReplyInfo.TwoReplyInfo two : first.getTwoLevelReplyList()) {
            listed.add(two.getId());
        }
        presenter.getSecondReply(first, listed);
        awaitCalls(2);
        assertEquals("seconds " + first.getId(), view.calls.get(1));
        assertEquals(NetRoutes.SEED_SECOND_REPLIES - listed.size(), ((TwoReplyWrap) view.result).getResData().size());

        presenter.postBlog(NetRoutes.POST_ID, "新评论", NetRoutes.USER_ID, "我", null);
        awaitCalls(3);
        String id = ((ReplyResultInfo) view.result).getResData().getId();
        assertEquals(id, server.net().replyIds(NetRoutes.POST_ID).get(0));
        presenter.deletePostReply(id);
        await(() -> !server.net().replyIds(NetRoutes.POST_ID).contains(id));
    }

    /** A failed request reaches the view as onFail(null) or not at all, never RxJava's default handler. */
    @Test
    public void failedRequestsEndQuietly() throws Exception {
        List<Throwable> unhandled = Collections.synchronizedList(new ArrayList<>());
        RxJavaPlugins.setErrorHandler(unhandled::add);
        StubServer.stop();
        WebDialogPresenter presenter = new WebDialogPresenter();
        presenter.attach(view);
        presenter.postBlog(NetRoutes.POST_ID, "x", NetRoutes.USER_ID, "me", null);
        presenter.deletePostReply("r1");
        presenter.getDetailInfo(NetRoutes.POST_ID, 1);
        awaitCalls(1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("fail null"), view.calls);
        assertTrue(unhandled.toString(), unhandled.isEmpty());
    }
}
