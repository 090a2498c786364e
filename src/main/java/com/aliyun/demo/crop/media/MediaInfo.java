/*
 * Holds one local video's record: store id, file path, content uri, thumbnail path, add time and
 * duration. It also turns a stored date string into a relative label. Two records are equal when
 * their ids match, so list lookups such as contains and indexOf treat them by id alone. The date
 * title flag and the nested MediaInfo list are only stored and returned here.
 */
package com.aliyun.demo.crop.media;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

public class MediaInfo {
    private long id;
    private String thumbnailPath;
    private String filePath;
    private long addTime;
    private String dateTitle;
    private boolean isDateTitle;
    private List<MediaInfo> mediaInfoList;
    private int duration;
    private boolean isCamera;
    private String uri;

    @Override
    public boolean equals(Object o) {
        // Only ids are compared; paths, times and thumbnails are ignored, so a record with a
        // thumbnail equals a fresh one with the same id.
        return o instanceof MediaInfo && id == ((MediaInfo)o).getId();
    }

    public long getAddTime() {
        return addTime;
    }

    public boolean isDateTitle() {
        return isDateTitle;
    }

    public void setDateTitle(boolean dateTitle) {
        isDateTitle = dateTitle;
    }

    /**
     * Expects dateTitle to hold year, month and day at positions 0-4, 5-7 and 8-10, as in
     * yyyy-MM-dd. A title from another year comes back whole. One from another month of this year
     * drops its first five characters. One from this month becomes 今天, 昨天 or N天前 up to 7 days
     * back, and otherwise also drops the first five characters.
     */
    public String getDateTitle() {
        if (dateTitle == null) {
            return "";
        }
        final Calendar cal = Calendar.getInstance();
        if (TextUtils.equals(dateTitle.substring(0, 4), String.valueOf(cal.get(Calendar.YEAR)))) {
            String month = dateTitle.substring(5, 7);
            // Leading zeros are stripped so the text can match String.valueOf of the calendar
            // fields, which are not zero-padded.
            month = month.startsWith("0") ? month.substring(1) : month;
            if (TextUtils.equals(month, String.valueOf(cal.get(Calendar.MONTH) + 1))) {
                String day = dateTitle.substring(8, 10);
                day = day.startsWith("0") ? day.substring(1) : day;
                final int todayOfMonth = cal.get(Calendar.DATE);
                if (TextUtils.equals(day, String.valueOf(todayOfMonth))) {
                    return "今天";
                }
                // Worked case: on the 12th, a day part of 09 becomes 9, daysBefore is 12 - 9 = 3,
                // and the result is 3天前.
                int daysBefore = todayOfMonth - Integer.parseInt(day);
                if (daysBefore == 1) {
                    return "昨天";
                } else if (daysBefore == 2) {
                    return "2天前";
                } else if (daysBefore == 3) {
                    return "3天前";
                } else if (daysBefore == 4) {
                    return "4天前";
                } else if (daysBefore == 5) {
                    return "5天前";
                } else if (daysBefore == 6) {
                    return "6天前";
                } else if (daysBefore == 7) {
                    return "7天前";
                } else {
                    return dateTitle.substring(5);
                }
            } else {
                return dateTitle.substring(5);
            }
        }
        return dateTitle;
    }

    public void setDateTitle(String dateTitle) {
        this.dateTitle = dateTitle;
    }

    public List<MediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setMediaInfoList(List<MediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
