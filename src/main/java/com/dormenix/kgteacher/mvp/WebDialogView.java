package com.dormenix.kgteacher.mvp;

import com.dormenix.kgteacher.bean.ReplyResultInfo;
import com.dormenix.kgteacher.bean.TwoReplyWrap;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply;

/**
 * All callbacks run on the main thread. onFail's message may be null.
 */
public interface WebDialogView {

    void onFail(String message);
    void onSuccess(XiuDetailInfoWithReply detailInfo);
    /**
     * reply is the same placeholder object that was passed to postBlog or replyBlog.
     */
    void onReplySuccess(ReplyResultInfo replyResultInfo, Object reply);
    /**
     * replyInfo is the same object that was passed to getSecondReply.
     */
    void onSecondSuccess(TwoReplyWrap replyWrap,XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo);
    void onTokenInvalid();
}
