/*
 * Collects content into an existing or new folder, sends likes, cancels a collection and loads a
 * blog's detail, reporting to an attached XiuDetailView. Each request runs on the io scheduler and
 * its handler on the main thread, and every handler checks for an attached view first. collect,
 * newCollect and getDetailInfo share the same rules: resCode 1 reaches their success callback, and
 * message code "10006" clears saved user info and then calls onTokenInvalid. Their other failures
 * and request errors reach onFail, with null when there is no text. like calls back only on
 * success, and collectCancel makes no callback.
 */
package com.dormenix.kgteacher.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dormenix.kgteacher.bean.NewCollectInfo;
import com.dormenix.kgteacher.bean.ResBaseInfo;
import com.dormenix.kgteacher.bean.XiuDetailInfo;
import com.dormenix.kgteacher.retrofit.RetrofitServiceManager;
import com.dormenix.kgteacher.service.ApiService;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class XiuDetailPresenter {

    /**
     * This is null before attach and after detach, and handlers skip the callback while it is
     * null.
     */
    private XiuDetailView mView;
    public void attach(XiuDetailView xiuDetailView){
        mView=xiuDetailView;
    }

    public void detach(){
        mView=null;
    }

    /**
     * Adds contentId to the existing folder folderId. On success the view gets folderName, cover
     * and folderId back from this call's own arguments, not from the response.
     */
    public void collect(String userId, String contentId, String folderId,
                        String folderName,String cover) {
        // folderName is user text, so it is written as an escaped JSON string
        String content="{\"userId\":\""+userId+"\",\"userType\":\"teacher\"," +
                "\"contentId\":\""+contentId+"\",\"folderId\":\""+folderId+"\",\"folderName\":"+JSON.toJSONString(folderName)+"}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);
        retrofitServiceManager.create(ApiService.class)
                .collect(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView!=null&&resBaseInfo!=null){
                            if (resBaseInfo.getResCode()==1){
                               mView.onSuccess(folderName,cover,folderId);
                            }else {
                                // Only the first resMsg entry decides: "10006" clears saved user
                                // info, any other code shows its text, and a null or empty list
                                // gives onFail(null).
                                if (resBaseInfo.getResMsg()!=null&& resBaseInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",resBaseInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }else {
                                        mView.onFail(resBaseInfo.getResMsg().get(0).getMsgText());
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
                            mView.onFail(null);
                        }
                    }
                });

    }

    /**
     * Sends a folder name with contentId and no folderId. The folder id given to onSuccess is read
     * from the response's resData, and cover is passed as null.
     */
    public void newCollect(String userId,String folderName,String contentId){
        // folderName is user text, so it is written as an escaped JSON string
        String content="{\"userId\":\""+userId+"\",\"userType\":\"teacher\",\"contentId\":\""+contentId
                +"\",\"folderName\":"+JSON.toJSONString(folderName)+"}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);

        retrofitServiceManager.create(ApiService.class)
                .newCollect(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NewCollectInfo>() {
                    @Override
                    public void accept(NewCollectInfo newCollectInfo) throws Exception {
                        if (mView!=null&&newCollectInfo!=null){
                            if (newCollectInfo.getResCode()==1){
                                mView.onSuccess(folderName,null,newCollectInfo.getResData().getId());
                            }else {
                                if (newCollectInfo.getResMsg()!=null&& newCollectInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",newCollectInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }else {
                                        mView.onFail(newCollectInfo.getResMsg().get(0).getMsgText());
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
                            mView.onFail(null);
                        }
                    }
                });
    }

    /**
     * liked is written as a JSON number and, on resCode 1, handed back unchanged to
     * onLikedSuccess. For example, like("c1","u1",1) sends
     * {"communityId":"c1","userId":"u1","liked":1}.
     */
    public void like(String communityId, String userId,final int liked) {
        String content="{\"communityId\":\""+communityId+"\",\"userId\":\""+userId+"\",\"liked\":"+liked+"}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);
        retrofitServiceManager.create(ApiService.class)
                .likeXiu(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView!=null&&resBaseInfo!=null){
                            // Non-1 results are not examined, so "10006" here does not clear user
                            // info or call onTokenInvalid.
                            if (resBaseInfo.getResCode()==1){
                              mView.onLikedSuccess(liked);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }


    /**
     * Sends contentId and userId with userType "teacher", the same userType that collect and
     * newCollect send.
     */
    public void collectCancel(String contentId, String userId) {
        String content="{\"contentId\":\""+contentId+"\",\"userId\":\""+userId+"\",\"userType\":\"teacher\"}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);
        retrofitServiceManager.create(ApiService.class)
                .collectCancel(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Example: userId "u1" and id "b7" give {"userId":"u1","id":"b7"}, and success goes to
     * onGetDetail.
     */
    public void getDetailInfo(String userId, String id) {
        String content="{\"userId\":\""+userId+"\",\"id\":\""+id+"\"}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);
        retrofitServiceManager.create(ApiService.class)
                .getBlogDetail(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<XiuDetailInfo>() {
                    @Override
                    public void accept(XiuDetailInfo xiuDetailInfo) throws Exception {
                        if (mView!=null&&xiuDetailInfo!=null){
                            if (xiuDetailInfo.getResCode()==1){
                                mView.onGetDetail(xiuDetailInfo);
                            }else {
                                // A failure is handled as in collect: the first resMsg entry
                                // decides, and a null or empty list gives onFail(null).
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
                            mView.onFail(null);
                        }
                    }
                });
    }
}
