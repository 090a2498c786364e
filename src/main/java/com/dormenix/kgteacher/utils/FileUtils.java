package com.dormenix.kgteacher.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgteacher.APPAplication;
import com.dormenix.kgteacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * File helpers of the app: the gallery, the caches and the downloads.
 */
public class FileUtils {
    private static final String VIDEO_CACHE_DIR = "video";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS).build();

    /**
     * Downloads the image at url into the public Pictures folder and has the media scanner add it
     * to the gallery, with a toast when it is done or has failed.
     */
    public static void saveBitmapFromWeb(Context context, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        String ext = name != null && name.matches(".*\\.(png|gif|webp|jpe?g)")
                ? name.substring(name.lastIndexOf('.')) : ".jpg";
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        downloadToGallery(context.getApplicationContext(), url, new File(dir, "kg_" + System.currentTimeMillis() + ext));
    }

    /**
     * Downloads a video into the public Movies folder as key.mp4, so VideoBrowserFragment finds it
     * in the media store by its key, and adds it to the gallery.
     */
    public static void downLoadVideoFile(String url, String key) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        downloadToGallery(APPAplication.getInstance(), url, new File(dir, key + ".mp4"));
    }

    /**
     * Keeps a copy of a played video in the app's cache under its key, for getVideoPath. Failures
     * are quiet: the video is simply streamed again next time.
     */
    public static void cacheVideo(String url, String key) {
        if (TextUtils.isEmpty(key) || getVideoPath(key) != null) {
            return;
        }
        final File file = cachedVideo(key);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                write(response, file);
            }
        });
    }

    /**
     * The cached copy of the video with this key, or null when none has been fully downloaded.
     */
    public static String getVideoPath(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = cachedVideo(key);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    private static File cachedVideo(String key) {
        File dir = new File(APPAplication.getInstance().getCacheDir(), VIDEO_CACHE_DIR);
        return new File(dir, key + ".mp4");
    }

    /**
     * Downloads url into file in the background, then has the media scanner add it to the gallery
     * and toasts the outcome.
     */
    private static void downloadToGallery(final Context app, String url, final File file) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast(app, R.string.save_failed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (write(response, file)) {
                    MediaScannerConnection.scanFile(app, new String[]{file.getAbsolutePath()}, null, null);
                    toast(app, R.string.saved_to_gallery);
                } else {
                    toast(app, R.string.save_failed);
                }
            }
        });
    }

    /**
     * Writes a successful response's body to file through a temporary file, so the file never
     * exists half written. Returns whether it was written.
     */
    private static boolean write(Response response, File file) {
        File part = new File(file.getPath() + ".part");
        try (Response r = response) {
            if (!r.isSuccessful() || r.body() == null) {
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }

    private static void toast(final Context app, final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(app, resId);
            }
        });
    }
}
