package com.dormenix.kgteacher.bean;

import java.util.List;

/**
 * Common part of every server response: resCode (1 means success) and the resMsg list that
 * explains a failure. Also used on its own for responses whose data is not read.
 */
public class ResBaseInfo {
    private int resCode;
    /**
     * Null when the payload has no resMsg. Callers read only the first entry.
     */
    private List<ResMsg> resMsg;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public List<ResMsg> getResMsg() {
        return resMsg;
    }

    public void setResMsg(List<ResMsg> resMsg) {
        this.resMsg = resMsg;
    }

    /**
     * One message entry. msgCode is kept as a string, so callers compare it with "10006" as text.
     */
    public static class ResMsg {
        private String msgCode;
        private String msgText;

        public String getMsgCode() {
            return msgCode;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        public String getMsgText() {
            return msgText;
        }

        public void setMsgText(String msgText) {
            this.msgText = msgText;
        }
    }
}
