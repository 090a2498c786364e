/*
 * Stand-in for the Allcam camera SDK's VideoPlayController, written for this app: no camera
 * service is reachable here, so the controller keeps a play state and reports its changes to a
 * MediaEventNotify on the main thread.
 */
package com.allcam.app.media;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class VideoPlayController {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaEventNotify eventNotify;
    private volatile MediaStatus status = MediaStatus.IDLE;

    public void setEventNotify(MediaEventNotify eventNotify) {
        this.eventNotify = eventNotify;
    }

    public boolean isMediaPlaying() {
        return status == MediaStatus.PLAYING;
    }

    public boolean isInStatus(MediaStatus... statuses) {
        return Arrays.asList(statuses).contains(status);
    }

    /** Pauses a playing or preparing stream. */
    public void pause() {
        if (status == MediaStatus.PLAYING || status == MediaStatus.PREPARED) {
            status = MediaStatus.PAUSED;
            post(Event.PAUSED);
        }
    }

    /** Stops any stream that was opened. */
    public void stop() {
        if (status != MediaStatus.IDLE && status != MediaStatus.STOPPED) {
            status = MediaStatus.STOPPED;
            post(Event.STOPPED);
        }
    }

    protected void setStatus(MediaStatus status) {
        this.status = status;
    }

    /** Drops the listener, so nothing is reported after a release. */
    protected void release() {
        eventNotify = null;
        status = MediaStatus.IDLE;
    }

    protected enum Event { PLAYING, PAUSED, STOPPED, ERROR }

    /**
     * Reports an event on the main thread to the listener set at that time; PLAYING moves a
     * preparing stream to playing first.
     */
    protected void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (event == Event.PLAYING) {
                    // a stream paused or stopped while it was opening does not start
                    if (status != MediaStatus.PREPARED) {
                        return;
                    }
                    status = MediaStatus.PLAYING;
                }
                MediaEventNotify notify = eventNotify;
                if (notify == null) {
                    return;
                }
                switch (event) {
                    case PLAYING:
                        notify.onMediaPlaying();
                        notify.onMediaBuffering(100);
                        break;
                    case PAUSED:
                        notify.onMediaPaused();
                        break;
                    case STOPPED:
                        notify.onMediaStopped();
                        break;
                    default:
                        notify.onMediaPlayError(-1);
                        break;
                }
            }
        });
    }

    public interface MediaEventNotify {
        void onMediaPlaying();

        void onMediaBuffering(float percent);

        void onMediaPaused();

        void onMediaStopped();

        void onEndReached();

        void onMediaPositionChanged();

        void onMediaPlayError(int errorCode);
    }
}
