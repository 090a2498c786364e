/*
 * Stand-in for EpMedia's EpEditor (package VideoHandle), written for this app. The library cuts
 * the clip with ffmpeg; this stand-in has no codec, so it writes the output file as a copy of the
 * input on a worker thread and reports success, or failure when the input can't be read, the clip
 * is empty or the output can't be written.
 */
package VideoHandle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class EpEditor {

    public static void exec(final EpVideo video, final OutputOption option, final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (video.getClipStart() < 0 || video.getClipDuration() == 0) {
                    listener.onFailure();
                    return;
                }
                try (FileChannel in = new FileInputStream(video.getVideoPath()).getChannel();
                     FileChannel out = new FileOutputStream(option.outPath).getChannel()) {
                    long size = in.size();
                    for (long done = 0; done < size; ) {
                        done += in.transferTo(done, size - done, out);
                        listener.onProgress((float) done / size);
                    }
                } catch (IOException e) {
                    listener.onFailure();
                    return;
                }
                listener.onSuccess();
            }
        }, "EpEditor").start();
    }

    /** Where the edited video is written. */
    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }
}
