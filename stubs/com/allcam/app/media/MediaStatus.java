/*
 * Stand-in for the Allcam camera SDK's MediaStatus, written for this app: the states of a play
 * controller.
 */
package com.allcam.app.media;

public enum MediaStatus {
    IDLE, PREPARED, PLAYING, PAUSED, STOPPED
}
