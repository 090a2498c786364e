/*
 * Holds the server's answer to a camera auth request for one lens: ResBaseInfo supplies resCode
 * and resMsg, and ResData carries the camera's presence and status flags, the address and app
 * credentials the camera SDK is given, the lens id and the stream type. All parts are plain fields
 * with getters and setters, filled by the JSON converter.
 */
package com.dormenix.kgteacher.bean;

/**
 * Auth info for playing one camera lens. resData is null until set.
 */
public class CameraAuthInfo extends ResBaseInfo {
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    /**
     * All values are kept as strings. existCamera and cameraStatus use "0" for no camera and
     * offline; streamType may be null and is parsed by the caller.
     */
    public static class ResData {
        private String existCamera;
        private String cameraStatus;
        private String baseUrl;
        /**
         * appId and appSecret stay exactly as the server sends them; this class neither checks nor
         * combines them.
         */
        private String appId;
        private String appSecret;
        private String lensId;
        /**
         * Held as text, so a null or non-numeric value only matters where the caller parses it.
         */
        private String streamType;

        public String getExistCamera() {
            return existCamera;
        }

        public void setExistCamera(String existCamera) {
            this.existCamera = existCamera;
        }

        public String getCameraStatus() {
            return cameraStatus;
        }

        public void setCameraStatus(String cameraStatus) {
            this.cameraStatus = cameraStatus;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public String getLensId() {
            return lensId;
        }

        public void setLensId(String lensId) {
            this.lensId = lensId;
        }

        public String getStreamType() {
            return streamType;
        }

        public void setStreamType(String streamType) {
            this.streamType = streamType;
        }
    }
}
