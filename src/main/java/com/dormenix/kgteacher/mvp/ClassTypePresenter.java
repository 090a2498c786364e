/*
 * Loads a school's class types and reports to an attached ClassTypeView, using the same result
 * rules as CameraInfoPresenter. The request runs on the io scheduler and its consumers run on the
 * main thread, and each consumer first checks that a view is still attached. A resCode of 1
 * reaches returnAllClassTypes. Message code "10006" clears saved user info and then calls
 * onTokenInvalid. Other server messages and any request error reach onFail, with null when there
 * is no text.
 */
package com.dormenix.kgteacher.mvp;

import android.text.TextUtils;

import com.dormenix.kgteacher.bean.StudentClassInfo;
import com.dormenix.kgteacher.retrofit.RetrofitServiceManager;
import com.dormenix.kgteacher.service.ApiService;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ClassTypePresenter {

    /**
     * This is null before attach and after detach, and a reply that arrives while it is null is
     * ignored.
     */
    private ClassTypeView mView;

    public void attach(ClassTypeView view){
        mView=view;
    }

    public void detach(){
        mView=null;
    }

    public void getAllClassTypes(String schoolId){
        // Example: schoolId "S9" is sent as {"schoolId":"S9"}.
        String content="{\"schoolId\":\""+schoolId+"\"}";

        RetrofitServiceManager retrofitServiceManager=RetrofitServiceManager.getInstance();
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),content);

        retrofitServiceManager.create(ApiService.class)
                .getAllClassType(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StudentClassInfo>() {
                    @Override
                    public void accept(StudentClassInfo studentClassInfo) throws Exception {
                        if (mView!=null&&studentClassInfo!=null){
                            if (studentClassInfo.getResCode()==1){
                                mView.returnAllClassTypes(studentClassInfo);
                            }else {
                                // Only the first resMsg entry is read, and a null or empty list
                                // gives onFail(null).
                                if (studentClassInfo.getResMsg()!=null&&studentClassInfo.getResMsg().size()>0){
                                    if (TextUtils.equals("10006",studentClassInfo.getResMsg().get(0).getMsgCode())){
                                        PreferenceUtil.setUserInfo(null);
                                        mView.onTokenInvalid();
                                    }else {
                                        mView.onFail(studentClassInfo.getResMsg().get(0).getMsgText());
                                    }
                                }else {
                                    mView.onFail(null);
                                }
                            }
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors reach the view as onFail(null), without the throwable.
                        if (mView!=null){
                            mView.onFail(null);
                        }
                    }
                });
    }
}
