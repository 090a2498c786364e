package com.dormenix.kgteacher.bean;

/**
 * Response to creating a folder and collecting into it. resData is null until set.
 */
public class NewCollectInfo extends ResBaseInfo {
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    /**
     * id is the new folder's id.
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
