/*
 * Loads a blog's detail with one page of replies, posts replies and answers to replies, deletes
 * replies and fetches second-level replies, reporting to an attached WebDialogView. Every request
 * runs on the io scheduler and replies on the main thread, where each handler first checks that a
 * view is attached. Only getDetailInfo reports server failures and request errors through onFail.
 * The other calls send the view a success callback where they have one, and otherwise only message
 * code "10006", while their request errors go to IGNORE_ERROR. In every handler, code "10006"
 * clears saved user info before onTokenInvalid.
 */
package com.dormenix.kgteacher.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgteacher.bean.ReplyResultInfo;
import com.dormenix.kgteacher.bean.ResBaseInfo;
import com.dormenix.kgteacher.bean.TwoReplyWrap;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply;
import com.dormenix.kgteacher.retrofit.RetrofitServiceManager;
import com.dormenix.kgteacher.service.ApiService;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WebDialogPresenter {

    /**
     * This is null before attach and after detach. Every handler checks it, so replies that arrive
     * after detach are dropped.
     */
    private WebDialogView mView;

    /**
     * For the calls whose failures give the view no callback: a failed request ends here instead
     * of in RxJava's default error handler.
     */
    private static final Consumer<Throwable> IGNORE_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
        }
    };
    public void attach(WebDialogView webDialogView){
        mView=webDialogView;
    }

    public void detach(){
        mView=null;
    }

    public void getDetailInfo(String communityId, int pageNum) {
        // pageNum is written as a JSON number and pageSize is fixed at 10. For example,
        // getDetailInfo("c1", 2) sends {"communityId":"c1","pageNum":2,"pageSize":10}.
        String content="{\"communityId\":\""+communityId+"\",\"pageNum\":"+pageNum+",\"pageSize\":10}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);

        // subscribeOn runs the call on the io scheduler, and observeOn moves both consumers to the
        // main thread before they touch mView.
        retrofitServiceManager.create(ApiService.class)
                .getBlogDetailWithReply(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<XiuDetailInfoWithReply>() {
                    @Override
                    public void accept(XiuDetailInfoWithReply xiuDetailInfo) throws Exception {
                        if (mView!=null&&xiuDetailInfo!=null){
                            if (xiuDetailInfo.getResCode()==1){
                                mView.onSuccess(xiuDetailInfo);
                            }else {
                                // Only the first resMsg entry is used. When there is none, the
                                // result is onFail(null).
                                if (xiuDetailInfo.getResMsg()!=null&& xiuDetailInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",xiuDetailInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }else {
                                        mView.onFail(xiuDetailInfo.getResMsg().get(0).getMsgText());
                                    }
                                }else {
                                    mView.onFail(null);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView!=null){
                            // Unlike the reply calls, this request reports its errors to the view
                            // as onFail(null).
                            mView.onFail(null);
                        }
                    }
                });
    }



    /**
     * Posts a top-level reply. Only success and code 10006 reach the view; any other outcome
     * produces no callback. reply, the view's placeholder for it, is handed back with the answer.
     */
    public void postBlog(String subjectId, String replyContent,
                         String creatorId, String replyShowName,String headImageUrl,
                         XiuDetailInfoWithReply.ResData.ReplyInfo reply) {
        // fastjson's toJSONString escapes the string values, so replyContent and the names can
        // hold any text.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("subjectType",11);//blog
        jsonObject.put("subjectId",subjectId);
        jsonObject.put("replyContent",replyContent);
        jsonObject.put("creatorId",creatorId);
        jsonObject.put("headImageUrl",headImageUrl);
        jsonObject.put("replyShowName",replyShowName);
        // This is always the string "-1" here, while replyBlog sends whatever parentId the caller
        // gives.
        jsonObject.put("parentId","-1");

        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toJSONString());

        // The same replyBlog endpoint serves both postBlog and replyBlog; only the body differs.
        retrofitServiceManager.create(ApiService.class)
                .replyBlog(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReplyResultInfo>() {
                    @Override
                    public void accept(ReplyResultInfo replyResultInfo) throws Exception {
                        if (mView!=null&&replyResultInfo!=null){
                            if (replyResultInfo.getResCode()==1){
                                mView.onReplySuccess(replyResultInfo,reply);
                            }else {
                                if (replyResultInfo.getResMsg()!=null&&replyResultInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",replyResultInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }
                                }
                            }
                        }
                    }
                }, IGNORE_ERROR);
    }

    /**
     * Answers an existing reply by sending the target reply id, person id and name along with the
     * caller's parentId. A success reaches the same onReplySuccess as postBlog, with reply.
     */
    public void replyBlog(String subjectId, String replyContent,
                              String creatorId, String replyShowName,String headImageUrl,String toReplyId,String toPersonId,String toReplyName,String subjectCreatorId,String parentId,
                              XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo reply) {

        // subjectCreatorId is sent only by this method, not by postBlog.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("subjectType",11);//blog
        jsonObject.put("subjectId",subjectId);
        jsonObject.put("replyContent",replyContent);
        jsonObject.put("creatorId",creatorId);
        jsonObject.put("toPersonId",toPersonId);
        jsonObject.put("toReplyName",toReplyName);
        jsonObject.put("headImageUrl",headImageUrl);
        jsonObject.put("toReplyId",toReplyId);
        jsonObject.put("replyShowName",replyShowName);
        jsonObject.put("subjectCreatorId",subjectCreatorId);
        jsonObject.put("parentId",parentId);

        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toJSONString());

        retrofitServiceManager.create(ApiService.class)
                .replyBlog(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReplyResultInfo>() {
                    @Override
                    public void accept(ReplyResultInfo replyResultInfo) throws Exception {
                        if (mView!=null&&replyResultInfo!=null){
                            if (replyResultInfo.getResCode()==1){
                                // Here reply is a TwoReplyInfo, and it reaches onReplySuccess
                                // through that method's Object parameter.
                                mView.onReplySuccess(replyResultInfo,reply);
                            }else {
                                // As in postBlog, non-1 results with any other code, or with no
                                // messages, end without a callback.
                                if (replyResultInfo.getResMsg()!=null&&replyResultInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",replyResultInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }
                                }
                            }
                        }
                    }
                }, IGNORE_ERROR);
    }

    public void deletePostReply(String id) {
        // Deletes one reply by id; for example, "r5" gives {"id":"r5"}.
        String content="{\"id\":\""+id+"\"}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);

        retrofitServiceManager.create(ApiService.class)
                .deleteBlogReply(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView!=null&&resBaseInfo!=null){
                            // Only the failure branch is handled, so a successful delete gives the
                            // view no callback.
                            if (resBaseInfo.getResCode()!=1){
                                if (resBaseInfo.getResMsg()!=null&&resBaseInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",resBaseInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }
                                }
                            }
                        }
                    }
                }, IGNORE_ERROR);
    }

    /**
     * Asks for second-level replies under one top-level reply. The list is written as a JSON array
     * under replyIdList.
     */
    public void getSecondReply(XiuDetailInfoWithReply.ResData.ReplyInfo reply,List<String> list) {

        JSONObject jsonObject=new JSONObject();
        // communityId is taken from the reply's subjectId and parentId from its id, so reply must
        // not be null.
        jsonObject.put("communityId",reply.getSubjectId());
        jsonObject.put("parentId",reply.getId());
        jsonObject.put("replyIdList",list);
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        // This uses toString, which on a fastjson JSONObject returns the same JSON text as
        // toJSONString.
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                ,jsonObject.toString());
        retrofitServiceManager.create(ApiService.class)
                .getSecondReply(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TwoReplyWrap>() {
                    @Override
                    public void accept(TwoReplyWrap twoReplyWrap) throws Exception {
                        if (mView!=null&&twoReplyWrap!=null){
                            if (twoReplyWrap.getResCode()==1){
                                // The reply that was passed in is handed back with the result, so
                                // the view can tell which parent the fetched replies belong to.
                                mView.onSecondSuccess(twoReplyWrap,reply);
                            }else {
                                if (twoReplyWrap.getResMsg()!=null&&twoReplyWrap.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",twoReplyWrap.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }
                                }
                            }
                        }
                    }
                }, IGNORE_ERROR);
    }
}
