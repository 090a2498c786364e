/*
 * Stand-in for the Allcam camera SDK's AcVideoPlayController, written for this app: a controller
 * bound to a TextureView that opens a lens's live stream (no camera service is reachable here, so
 * an opened stream plays at once).
 */
package com.allcam.surveillance.media;

import android.view.TextureView;

import com.allcam.app.media.MediaStatus;
import com.allcam.app.media.VideoPlayController;

public class AcVideoPlayController extends VideoPlayController {
    private TextureView surface;

    public void init(TextureView surface) {
        this.surface = surface;
    }

    public boolean isActive() {
        return surface != null;
    }

    /**
     * Opens the live stream of a lens: an initialised controller prepares it and reports playing
     * on the main thread; one never initialised (or released) reports an error.
     */
    public void openLive(String lensId, int streamType, int mode) {
        if (!isActive()) {
            post(Event.ERROR);
            return;
        }
        setStatus(MediaStatus.PREPARED);
        post(Event.PLAYING);
    }

    public void unInit() {
        surface = null;
        release();
    }
}
