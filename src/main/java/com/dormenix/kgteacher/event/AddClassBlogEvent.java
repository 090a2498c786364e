/*
 * Carries one publish request: the upload id and topic id are fixed at construction, while the
 * video URL, image array and cover URL start null and are filled in later through setters, so a
 * reader must null-check any media field the sender did not set.
 */
package com.dormenix.kgteacher.event;

import com.alibaba.fastjson.JSONArray;

/**
 * AddClassBlogEvent
 * <p>
 * 保存班级圈发布数据
 */

public class AddClassBlogEvent {

    private String uploadId;
    private String topicId;

    private String videoUrl;
    private JSONArray images;
    private String coverUrl;

    public AddClassBlogEvent(String uploadId, String topicId) {
        this.uploadId = uploadId;
        this.topicId = topicId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public JSONArray getImages() {
        return images;
    }

    public void setImages(JSONArray images) {
        this.images = images;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
