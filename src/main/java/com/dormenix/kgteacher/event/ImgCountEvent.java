/*
 * Holds an image count, a total and an id, all fixed at construction with getters only, so each
 * instance describes a single point of progress.
 */
package com.dormenix.kgteacher.event;

/**
 * ImgCountEvent
 * <p>
 * 班级圈发布上传图片数量
 */

public class ImgCountEvent {

    private int count;
    private int total;
    private String id;

    public ImgCountEvent(int count, int total, String id) {
        this.count = count;
        this.total = total;
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public String getId() {
        return id;
    }
}
