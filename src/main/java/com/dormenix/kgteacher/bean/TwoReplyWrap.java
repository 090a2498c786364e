/*
 * Extends ResBaseInfo with a resData list of TwoReplyInfo, the same element type that ReplyInfo
 * keeps in twoLevelReplyList, so entries move between them without conversion.
 */
package com.dormenix.kgteacher.bean;

import java.util.List;

public class TwoReplyWrap extends ResBaseInfo{
    private List<XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo> resData;

    public List<XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo> getResData() {
        return resData;
    }

    public void setResData(List<XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo> resData) {
        this.resData = resData;
    }
}
