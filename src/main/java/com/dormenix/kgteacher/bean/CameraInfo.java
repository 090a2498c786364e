/*
 * Extends ResBaseInfo with a resData list of camera entries, each pairing a lens id, a position
 * name and a status string with two flags that nothing here sets or reads.
 */
package com.dormenix.kgteacher.bean;

import java.util.List;

public class CameraInfo extends ResBaseInfo{
    private List<ResData> resData;

    public List<ResData> getResData() {
        return resData;
    }

    public void setResData(List<ResData> resData) {
        this.resData = resData;
    }

    public static class ResData {
        private String lensId;
        private String positionName;
        private String cameraStatus;
        /**
         * The field is named isFoot, but its accessors are isFoot and setFoot, which bean naming
         * reads as a property called foot. Code that maps by field name and code that maps by
         * accessor therefore see different names, and the same holds for isEmpty.
         */
        private boolean isFoot;
        private boolean isEmpty;

        public String getLensId() {
            return lensId;
        }

        public void setLensId(String lensId) {
            this.lensId = lensId;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getCameraStatus() {
            return cameraStatus;
        }

        public void setCameraStatus(String cameraStatus) {
            this.cameraStatus = cameraStatus;
        }

        public boolean isFoot() {
            return isFoot;
        }

        public void setFoot(boolean foot) {
            isFoot = foot;
        }

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }
    }
}
