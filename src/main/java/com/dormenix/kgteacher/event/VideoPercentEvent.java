/*
 * Pairs a progress percent, kept as a String rather than a number, with an id; neither changes
 * after construction.
 */
package com.dormenix.kgteacher.event;

/**
 * VideoPercentEvent
 * <p>
 * 视频上传进度
 */

public class VideoPercentEvent {

    private String percent;
    private String id;

    public VideoPercentEvent(String percent, String id) {
        this.percent = percent;
        this.id = id;
    }

    public String getPercent() {
        return percent;
    }

    public String getId() {
        return id;
    }
}
