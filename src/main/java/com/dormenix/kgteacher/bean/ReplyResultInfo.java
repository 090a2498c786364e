package com.dormenix.kgteacher.bean;

/**
 * Response to posting a reply. resData is null until set.
 */
public class ReplyResultInfo extends ResBaseInfo {
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    /**
     * id is the server id of the new reply, which replaces the local placeholder id.
     */
    public static class ResData {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
