/*
 * Stand-in for VideoProcessor (com.hw.videoprocessor), written for this app. The library
 * re-encodes a video at the given size and bitrate; this stand-in has no codec, so process()
 * writes the output as a copy of the input, reporting progress as it goes, and throws when the
 * input can't be read or the output can't be written. It runs on the caller's thread.
 */
package com.hw.videoprocessor;

import android.content.Context;

import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input;
        private String output;
        private int outWidth;
        private int outHeight;
        private int bitrate;
        private VideoProgressListener listener;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws IOException {
            if (outWidth <= 0 || outHeight <= 0 || bitrate <= 0) {
                throw new IOException("bad output size or bitrate");
            }
            long size = new File(input).length();
            long done = 0;
            byte[] buffer = new byte[256 * 1024];
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress((float) done / size);
                    }
                }
            }
        }
    }
}
