/*
 * Groups image-picking settings (a maximum count, a tailor flag, a play type and a rate) with the
 * picked ImageItem list and an ossPath and token. No field is validated or derived from another.
 */
package com.dormenix.kgteacher.bean;

import com.ixvafen.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class GetPicInfo {
    /**
     * The count is only stored, and the class never compares it with the size of images.
     */
    private int maximumImagesCount;
    private boolean tailorFlag;
    private int playType;
    private double rate;
    private ArrayList<ImageItem> images;
    private String ossPath;
    private String token;

    public int getMaximumImagesCount() {
        return maximumImagesCount;
    }

    public void setMaximumImagesCount(int maximumImagesCount) {
        this.maximumImagesCount = maximumImagesCount;
    }

    public boolean isTailorFlag() {
        return tailorFlag;
    }

    public void setTailorFlag(boolean tailorFlag) {
        this.tailorFlag = tailorFlag;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getOssPath() {
        return ossPath;
    }

    public void setOssPath(String ossPath) {
        this.ossPath = ossPath;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes items
     * changes this object's list. It is null until setImages is called.
     */
    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }
}
