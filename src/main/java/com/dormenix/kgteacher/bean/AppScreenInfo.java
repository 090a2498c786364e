package com.dormenix.kgteacher.bean;

import java.util.List;

/**
 * Start-screen image response. resData is null until set.
 */
public class AppScreenInfo extends ResBaseInfo {
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    /**
     * One page of start-screen records. resultList is null until set.
     */
    public static class ResData {
        private List<ResultInfo> resultList;

        public List<ResultInfo> getResultList() {
            return resultList;
        }

        public void setResultList(List<ResultInfo> resultList) {
            this.resultList = resultList;
        }

        /**
         * One start-screen record. status is an int and is not checked here; imageUrl is the
         * plain image address.
         */
        public static class ResultInfo {
            private int status;
            private String imageUrl;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }
        }
    }
}
