package com.aliyun.demo.crop.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.aliyun.video.common.utils.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Takes frames of one video for the thumbnail strip with the platform's MediaMetadataRetriever,
 * one at a time on a worker thread, and hands each to its callback on the main thread.
 */
public class FrameExtractor10 {
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private Context context;
    private String path;

    /** The video is a file path or a content URI. */
    public void setDataSource(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
    }

    /**
     * Takes the frame nearest timeMs, scaled and cropped to width x height; the callback gets null
     * when the video has no frame there.
     */
    public void getFrame(final long timeMs, final int width, final int height, final Callback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, Uri.parse(path));
                    Bitmap full = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (full != null) {
                        frame = ThumbnailUtils.extractThumbnail(full, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                } catch (RuntimeException e) {
                    // an unreadable video gives no frame
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
                final Bitmap result = frame;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFrame(timeMs, result);
                    }
                });
            }
        });
    }

    public interface Callback {
        void onFrame(long timeMs, Bitmap frame);
    }
}
