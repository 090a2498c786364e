/*
 * Holds one picker entry as a Serializable bean: file path, thumbnail path or content uri, size,
 * dimensions, capture time and selection data, plus flags that mark camera and title rows. Nearly
 * every member is a plain getter or setter. The logic is in three places: equals compares imageId
 * only, getThumbPath prefers uri over thumbPath, and getTitleStr turns a stored date string into a
 * relative label. The colour matrix is transient, so it does not survive serialization.
 */
package com.ixvafen.imagepicker.bean;

import android.graphics.ColorMatrix;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class ImageItem implements Serializable {
    private String path;//原始路径
    private String thumbPath;//压缩路径
    /**
     * This is the only field equals compares; items made with the no-arg constructor all keep 0
     * and therefore compare equal to each other.
     */
    private long imageId;//图片id(用于唯一区分图片)
    private long size;//图片大小
    private int width;
    private int height;
    private long takeTime;//创建时间
    private String id;
    private int index;
    private boolean mediasActionFlag;
    private String publishOrder;
    /**
     * Being transient, it comes back null on any copy read from a serialized stream, so it must be
     * set again after such a round trip.
     */
    private transient ColorMatrix colorMatrix;//ColorMatrix is not Serializable
    private boolean isCamera;//是否是拍照的图片item
    private boolean isTitle;//标题
    private String titleStr;
    private ArrayList<ImageItem> imageItems;
    private boolean selectAll;
    private int selectIndex;
    /**
     * When non-null, getThumbPath returns this instead of thumbPath.
     */
    private String uri;

    public ImageItem(long imageId) {
        this.imageId = imageId;
    }

    public ImageItem() {
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false. Other fields such as path are
        // ignored, so two items with the same imageId but different files count as equal in
        // List.contains, indexOf and remove.
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return this.imageId == item.getImageId();
        }
        return false;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String getThumbPath() {
        // With both uri and thumbPath set, the uri is returned; thumbPath is returned only while
        // uri is null.
        return uri == null ? thumbPath : uri;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }


    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isMediasActionFlag() {
        return mediasActionFlag;
    }

    public void setMediasActionFlag(boolean mediasActionFlag) {
        this.mediasActionFlag = mediasActionFlag;
    }

    public String getPublishOrder() {
        return publishOrder;
    }

    public void setPublishOrder(String publishOrder) {
        this.publishOrder = publishOrder;
    }

    public void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    //当年当月的日期显示为今天、昨天或n天前，其余当年日期去掉年份
    public String getTitleStr() {
        // A missing title yields an empty string rather than null.
        if (titleStr == null) {
            return "";
        }
        String temp = titleStr;
        Calendar c = Calendar.getInstance();
        // Expects the year in characters 0–3, the month in 5–6 and the day in 8–9; a string
        // shorter than ten characters can throw StringIndexOutOfBoundsException here or below. A
        // title from another year is returned unchanged.
        if (TextUtils.equals(titleStr.substring(0, 4), String.valueOf(c.get(Calendar.YEAR)))) {
            String month = titleStr.substring(5, 7);
            // Leading zeros are dropped so that "05" matches Calendar's 5; Calendar.MONTH is
            // zero-based, hence the +1 below.
            if (month.startsWith("0")) {
                month = month.substring(1);
            }
            if (TextUtils.equals(month, String.valueOf(c.get(Calendar.MONTH) + 1))) {
                String day = titleStr.substring(8, 10);
                if (day.startsWith("0")) {
                    day = day.substring(1);
                }
                int today = c.get(Calendar.DAY_OF_MONTH);
                // Only days from 0 to 7 back within the current month get a relative label.
                // Example: today is the 14th and the stored day is 11, so 14 − 11 = 3 gives the
                // three-days-ago label; a stored day of 6 gives 8 and falls through.
                if (TextUtils.equals(day, String.valueOf(today))) {
                    temp = "今天";
                } else if ((today - Integer.parseInt(day)) == 1) {
                    temp = "昨天";
                } else if ((today - Integer.parseInt(day)) == 2) {
                    temp = "2天前";
                } else if ((today - Integer.parseInt(day)) == 3) {
                    temp = "3天前";
                } else if ((today - Integer.parseInt(day)) == 4) {
                    temp = "4天前";
                } else if ((today - Integer.parseInt(day)) == 5) {
                    temp = "5天前";
                } else if ((today - Integer.parseInt(day)) == 6) {
                    temp = "6天前";
                } else if ((today - Integer.parseInt(day)) == 7) {
                    temp = "7天前";
                } else {
                    // Older days in this month, and days later than today (a negative difference),
                    // show the string from index 5 onward, that is, without the year and its
                    // separator.
                    temp = titleStr.substring(5);
                }
            } else {
                temp = titleStr.substring(5);
            }
        }
        return temp;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }


    public void setImageItems(ArrayList<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }


    public ArrayList<ImageItem> getImageItems() {
        return imageItems;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
