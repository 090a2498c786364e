/*
 * Holds the settings for one dialog: a title, a message, an optional image, two button labels, a
 * type code and a cancelable code, all set and read through plain accessors.
 */
package com.dormenix.kgteacher.bean;

public class DialogInfo {
    private String title;
    private String message;
    /**
     * hasImg and imgPath are stored independently, so nothing here clears the path when the flag
     * is false or sets the flag when a path is given.
     */
    private boolean hasImg;
    private String imgPath;
    private String comfirmBtn;
    private String cancelBtn;
    /**
     * type and cancelable are plain ints whose codes this class does not define.
     */
    private int type;
    private int cancelable;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isHasImg() {
        return hasImg;
    }

    public void setHasImg(boolean hasImg) {
        this.hasImg = hasImg;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getComfirmBtn() {
        return comfirmBtn;
    }

    public void setComfirmBtn(String comfirmBtn) {
        this.comfirmBtn = comfirmBtn;
    }

    public String getCancelBtn() {
        return cancelBtn;
    }

    public void setCancelBtn(String cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCancelable() {
        return cancelable;
    }

    public void setCancelable(int cancelable) {
        this.cancelable = cancelable;
    }
}
