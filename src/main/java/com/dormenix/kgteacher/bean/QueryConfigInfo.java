/*
 * Extends ResBaseInfo with a single ConfigInfo in resData, which holds one open-status value.
 */
package com.dormenix.kgteacher.bean;

public class QueryConfigInfo extends ResBaseInfo{
    private ConfigInfo resData;

    public ConfigInfo getResData() {
        return resData;
    }

    public void setResData(ConfigInfo resData) {
        this.resData = resData;
    }

    public static class ConfigInfo {
        /**
         * Kept as a String, so callers compare its text rather than test a boolean.
         */
        private String teacherCommunityOpenStatus;

        public String getTeacherCommunityOpenStatus() {
            return teacherCommunityOpenStatus;
        }

        public void setTeacherCommunityOpenStatus(String teacherCommunityOpenStatus) {
            this.teacherCommunityOpenStatus = teacherCommunityOpenStatus;
        }
    }
}
