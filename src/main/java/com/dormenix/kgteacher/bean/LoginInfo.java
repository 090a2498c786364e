/*
 * Holds the sign-in response: ResBaseInfo's resCode and resMsg, plus a UserInfo with the fields
 * the app keeps for the session. Every member is a plain getter or setter filled from the JSON.
 */
package com.dormenix.kgteacher.bean;

/**
 * Sign-in response: the user, the token (actk) every later request carries, whether the user is a
 * principal, and the school's name.
 */
public class LoginInfo extends ResBaseInfo {
    private UserInfo resData;

    public UserInfo getResData() {
        return resData;
    }

    public void setResData(UserInfo resData) {
        this.resData = resData;
    }

    public static class UserInfo {
        private String userId;
        private String userName;
        /**
         * The stored user info keeps actk as its third '|' field, from which the Retrofit header
         * interceptor sends it on every call.
         */
        private String actk;
        /**
         * A primitive boolean, so it reads false when the payload omits the field.
         */
        private boolean yuanZhang;
        private String schoolName;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getActk() {
            return actk;
        }

        public void setActk(String actk) {
            this.actk = actk;
        }

        public boolean isYuanZhang() {
            return yuanZhang;
        }

        public void setYuanZhang(boolean yuanZhang) {
            this.yuanZhang = yuanZhang;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }
    }
}
