/*
 * Stand-in for VideoProcessor's VideoProgressListener (com.hw.videoprocessor), written for this
 * app: progress of a re-encode, from 0 to 1, on the processing thread.
 */
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
