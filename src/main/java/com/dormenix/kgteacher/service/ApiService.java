package com.dormenix.kgteacher.service;

import com.dormenix.kgteacher.bean.CameraAuthInfo;
import com.dormenix.kgteacher.bean.CameraInfo;
import com.dormenix.kgteacher.bean.NewCollectInfo;
import com.dormenix.kgteacher.bean.ReplyResultInfo;
import com.dormenix.kgteacher.bean.ResBaseInfo;
import com.dormenix.kgteacher.bean.StudentClassInfo;
import com.dormenix.kgteacher.bean.TwoReplyWrap;
import com.dormenix.kgteacher.bean.XiuDetailInfo;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server calls made through Retrofit. Each posts one JSON body; the paths are relative to
 * Constants.SERVER_URL.
 */
public interface ApiService {
    String ALL_CAMERA_DEVICES = "camera/getAllCameraDevices";
    String CAMERA_AUTH_INFO = "camera/getCameraAuthInfo";
    String ALL_CLASS_TYPE = "camera/getAllClassType";
    String BLOG_DETAIL_WITH_REPLY = "blog/getBlogDetailWithReply";
    String REPLY_BLOG = "blog/replyBlog";
    String DELETE_BLOG_REPLY = "blog/deleteBlogReply";
    String SECOND_REPLY = "blog/getSecondReply";
    String COLLECT = "collect/collect";
    String NEW_COLLECT = "collect/newCollect";
    String LIKE_XIU = "blog/likeBlog";
    String COLLECT_CANCEL = "collect/collectCancel";
    String BLOG_DETAIL = "blog/getBlogDetail";

    /** Body {"schoolId","classTypeId"}: the cameras of a school's class type. */
    @POST(ALL_CAMERA_DEVICES)
    Observable<CameraInfo> getAllCameraDevices(@Body RequestBody body);

    /** Body {"lensId"}: what the camera SDK needs to play that lens. */
    @POST(CAMERA_AUTH_INFO)
    Observable<CameraAuthInfo> getCameraAuthInfo(@Body RequestBody body);

    /** Body {"schoolId"}. */
    @POST(ALL_CLASS_TYPE)
    Observable<StudentClassInfo> getAllClassType(@Body RequestBody body);

    /** Body {"communityId","pageNum","pageSize"}: one page of a post's first-level replies. */
    @POST(BLOG_DETAIL_WITH_REPLY)
    Observable<XiuDetailInfoWithReply> getBlogDetailWithReply(@Body RequestBody body);

    @POST(REPLY_BLOG)
    Observable<ReplyResultInfo> replyBlog(@Body RequestBody body);

    /** Body {"id"}. */
    @POST(DELETE_BLOG_REPLY)
    Observable<ResBaseInfo> deleteBlogReply(@Body RequestBody body);

    /** Body {"communityId","parentId","replyIdList"}: the replies under parentId not yet listed. */
    @POST(SECOND_REPLY)
    Observable<TwoReplyWrap> getSecondReply(@Body RequestBody body);

    @POST(COLLECT)
    Observable<ResBaseInfo> collect(@Body RequestBody body);

    @POST(NEW_COLLECT)
    Observable<NewCollectInfo> newCollect(@Body RequestBody body);

    /** Body {"communityId","userId","liked"}. */
    @POST(LIKE_XIU)
    Observable<ResBaseInfo> likeXiu(@Body RequestBody body);

    @POST(COLLECT_CANCEL)
    Observable<ResBaseInfo> collectCancel(@Body RequestBody body);

    /** Body {"userId","id"}. */
    @POST(BLOG_DETAIL)
    Observable<XiuDetailInfo> getBlogDetail(@Body RequestBody body);
}
