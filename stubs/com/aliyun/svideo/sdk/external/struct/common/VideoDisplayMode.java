/*
 * Stand-in for the Aliyun short-video SDK's VideoDisplayMode, written for this app: how a video
 * fits its frame.
 */
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode {
    /** Scaled to fill the frame, the overflow cropped. */
    SCALE,
    /** Scaled to fit inside the frame, the rest filled. */
    FILL
}
