/*
 * Main-thread callbacks from XiuDetailPresenter; cover is null after newCollect, and the message
 * passed to onFail may be null.
 */
package com.dormenix.kgteacher.mvp;

import com.dormenix.kgteacher.bean.XiuDetailInfo;

public interface XiuDetailView {

    void onFail(String message);
    void onSuccess(String collectName,String cover,String folderId);
    void onLikedSuccess(int liked);
    void onGetDetail(XiuDetailInfo detailInfo);
    void onTokenInvalid();
}
