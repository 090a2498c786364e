/*
 * Stand-in for EpMedia's EpVideo (package VideoHandle), written for this app: an input video file
 * and the clip (start and length in seconds) to cut from it.
 */
package VideoHandle;

public class EpVideo {
    private final String videoPath;
    private float clipStart;
    private float clipDuration = -1;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo clip(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public float getClipStart() {
        return clipStart;
    }

    /** The clip's length in seconds, or -1 for the whole video. */
    public float getClipDuration() {
        return clipDuration;
    }
}
