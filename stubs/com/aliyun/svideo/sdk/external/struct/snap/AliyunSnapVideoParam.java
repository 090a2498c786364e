/*
 * Stand-in for the Aliyun short-video SDK's AliyunSnapVideoParam, written for this app: the
 * recording and crop settings that AliyunVideoCropActivity passes on as extras, with defaults.
 */
package com.aliyun.svideo.sdk.external.struct.snap;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

/**
 * Every value here is fixed at the default set on its field, since this stub has no setters or
 * Builder; the SDK's class is built with AliyunSnapVideoParam.Builder, whose setters change these
 * settings.
 */
public class AliyunSnapVideoParam {
    public static final int RATIO_MODE_3_4 = 0;
    public static final int RATIO_MODE_1_1 = 1;
    public static final int RATIO_MODE_9_16 = 2;

    private int sortMode;
    private int resolutionMode;
    private int ratioMode = RATIO_MODE_9_16;
    private boolean needRecord;
    private int videoQuality;
    private int videoCodec;
    private int gop = 5;
    private int videoBitrate;
    private int frameRate = 25;
    private VideoDisplayMode scaleMode = VideoDisplayMode.SCALE;
    private int minCropDuration = 3000;
    private int minVideoDuration = 3000;
    private int maxVideoDuration = Integer.MAX_VALUE;
    private int recordMode;
    private String[] filterList = new String[0];
    private int beautyLevel;
    private boolean beautyStatus;
    private int cameraType;
    private int flashType;
    private boolean needClip = true;
    private int maxDuration = 30000;
    private int minDuration = 2000;
    private boolean cropUseGPU;

    public int getSortMode() { return sortMode; }
    public int getResolutionMode() { return resolutionMode; }
    public int getRatioMode() { return ratioMode; }
    public boolean isNeedRecord() { return needRecord; }
    public int getVideoQuality() { return videoQuality; }
    public int getVideoCodec() { return videoCodec; }
    public int getGop() { return gop; }
    public int getVideoBitrate() { return videoBitrate; }
    public int getFrameRate() { return frameRate; }
    public VideoDisplayMode getScaleMode() { return scaleMode; }
    public int getMinCropDuration() { return minCropDuration; }
    public int getMinVideoDuration() { return minVideoDuration; }
    public int getMaxVideoDuration() { return maxVideoDuration; }
    public int getRecordMode() { return recordMode; }
    public String[] getFilterList() { return filterList; }
    public int getBeautyLevel() { return beautyLevel; }
    public boolean getBeautyStatus() { return beautyStatus; }
    public int getCameraType() { return cameraType; }
    public int getFlashType() { return flashType; }
    public boolean isNeedClip() { return needClip; }
    public int getMaxDuration() { return maxDuration; }
    public int getMinDuration() { return minDuration; }
    public boolean isCropUseGPU() { return cropUseGPU; }
}
