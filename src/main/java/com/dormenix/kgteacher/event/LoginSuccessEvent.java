/*
 * Bundles the actk string and the user id, optionally with the isYuanZhang flag and a school name.
 * The two-argument constructor leaves isYuanZhang false and schoolName null by Java defaults, so
 * only the four-argument form supplies them, and no field can change after construction.
 */
package com.dormenix.kgteacher.event;

/**
 * LoginSuccessEvent
 * <p>
 * 登录成功事件
 */

public class LoginSuccessEvent {

    private String actk;
    private String userId;
    private boolean isYuanZhang;
    private String schoolName;

    public LoginSuccessEvent(String actk, String userId) {
        this.actk = actk;
        this.userId = userId;
    }

    public LoginSuccessEvent(String actk, String userId, boolean isYuanZhang, String schoolName) {
        this.actk = actk;
        this.userId = userId;
        this.isYuanZhang = isYuanZhang;
        this.schoolName = schoolName;
    }

    public String getActk() {
        return actk;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isYuanZhang() {
        return isYuanZhang;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
