/*
 * Fetches a school's camera list and one lens's auth info from the API and passes each outcome to
 * an attached CameraInfoView. Each call builds its JSON body by hand, runs the request on the io
 * scheduler and handles the reply on the Android main thread. attach must come before a request
 * for its result to be seen, and detach nulls the view so that replies arriving later are dropped.
 * A resCode of 1 goes to the matching return method. Message code "10006" clears saved user info
 * and then calls onTokenInvalid. Other non-1 replies and request errors end in onFail.
 */
package com.dormenix.kgteacher.mvp;

import android.text.TextUtils;

import com.dormenix.kgteacher.bean.CameraAuthInfo;
import com.dormenix.kgteacher.bean.CameraInfo;
import com.dormenix.kgteacher.retrofit.RetrofitServiceManager;
import com.dormenix.kgteacher.service.ApiService;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CameraInfoPresenter {

    /**
     * The only state shared by both requests. It is null before attach and after detach, and every
     * consumer checks it before calling back.
     */
    private CameraInfoView mView;

    public void attach(CameraInfoView view){
        mView=view;
    }

    public void detach(){
        mView=null;
    }

    public void getAllCameras(String schoolId,String classTypeId){
        // Values are inserted as given, so schoolId "12" and classTypeId "3" give
        // {"schoolId":"12","classTypeId":"3"}.
        String content="{\"schoolId\":\""+schoolId+"\",\"classTypeId\":\""+classTypeId+"\"}";

        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);

        // subscribeOn sends the call to the io scheduler, and observeOn brings both consumers back
        // to the main thread so that they can touch the view.
        retrofitServiceManager.create(ApiService.class)
                .getAllCameraDevices(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CameraInfo>() {
                    @Override
                    public void accept(CameraInfo cameraInfo) throws Exception {
                        // If the view detached while the request ran, the reply is dropped with no
                        // callback.
                        if (mView!=null&&cameraInfo!=null){
                            if (cameraInfo.getResCode()==1){
                                mView.returnAllCameras(cameraInfo);
                            }else {
                                // Only the first resMsg entry decides the outcome. A null or empty
                                // list gives onFail(null), so the view must accept a null message.
                                if (cameraInfo.getResMsg()!=null&&cameraInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",cameraInfo.getResMsg().get(0).getMsgCode())){
                                        // Saved user info is cleared before onTokenInvalid, so the
                                        // view already sees the cleared state when it reacts.
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }else {
                                        mView.onFail(cameraInfo.getResMsg().get(0).getMsgText());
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
                        // The throwable is not passed on; any request error reaches the view only
                        // as onFail(null).
                        if (mView!=null){
                            mView.onFail(null);
                        }
                    }
                });
    }

    public void getCameraAuthInfo(String lensId){
        // This follows the same flow as getAllCameras for a single lens: lensId "L1" gives
        // {"lensId":"L1"}, and success goes to returnCameraAuthInfo.
        String content="{\"lensId\":\""+lensId+"\"}";
        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);
        retrofitServiceManager.create(ApiService.class)
                .getCameraAuthInfo(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CameraAuthInfo>() {
                    @Override
                    public void accept(CameraAuthInfo cameraAuthInfo) throws Exception {
                        if (mView!=null&&cameraAuthInfo!=null){
                            if (cameraAuthInfo.getResCode()==1){
                                mView.returnCameraAuthInfo(cameraAuthInfo);
                            }else {
                                if (cameraAuthInfo.getResMsg()!=null&&cameraAuthInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",cameraAuthInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }else {
                                        mView.onFail(cameraAuthInfo.getResMsg().get(0).getMsgText());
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
