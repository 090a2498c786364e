/*
 * Wraps one ReplyInfo, set only through the constructor since the class offers no setter.
 */
package com.dormenix.kgteacher.bean;

public class MoreInfo {
    private XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo;

    public MoreInfo(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public XiuDetailInfoWithReply.ResData.ReplyInfo getReplyInfo() {
        return replyInfo;
    }
}
