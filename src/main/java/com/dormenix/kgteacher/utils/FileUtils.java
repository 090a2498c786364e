package com.dormenix.kgteacher.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgteacher.APPAplication;
import com.dormenix.kgteacher.R;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.event.SaveEndEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

    /** Gallery folder, under Pictures, of the images the app saves. */
    private static final String GALLERY_DIR = "kgteacher";

    /**
     * On a worker thread, writes each item's image with its ColorMatrix applied to a new picture
     * in the gallery, points the item at it, and posts SaveEndEvent when all are done. An image
     * that can't be read or written keeps its old place. SaveEndEvent is posted even when an Error
     * (an OutOfMemoryError on a big image) ends the loop, so ImageEditActivity never waits forever.
     */
    public static void saveImageToGallery(final List<ImageItem> imageItems) {
        final Context context = APPAplication.getInstance();
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ImageItem item : imageItems) {
                        try {
                            saveFiltered(context, item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    EventBus.getDefault().post(new SaveEndEvent());
                }
            }
        });
    }

    private static void saveFiltered(Context context, ImageItem item) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        String source = item.getPath();
        Bitmap src;
        try (InputStream in = source.startsWith("content:") ? resolver.openInputStream(Uri.parse(source))
                : new FileInputStream(source)) {
            src = BitmapFactory.decodeStream(in);
        }
        if (src == null) {
            return;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(item.getColorMatrix()));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        src.recycle();

        String name = "IMG_" + System.currentTimeMillis() + "_" + item.getImageId() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.WIDTH, out.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, out.getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + GALLERY_DIR);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), GALLERY_DIR);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, name).getAbsolutePath());
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            out.recycle();
            return;
        }
        try (OutputStream os = resolver.openOutputStream(uri)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        out.recycle();
        String path = null;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (TextUtils.isEmpty(path)) {
            path = uri.toString();
        }
        item.setUri(uri.toString());
        item.setPath(path);
        item.setThumbPath(path);
    }

    /**
     * Has Glide decode the grid's thumbnails into its caches ahead of scrolling. Headers and the
     * camera cell are skipped. Each preload is the request ImageRecyclerAdapter makes for its cell
     * (ImageLoadUtil.display with the item's uri string at a quarter of the screen width, into a
     * centerCrop ImageView, for which Glide adds optionalCenterCrop), so it has the same cache key:
     * a cell finds its thumbnail in the memory cache, or joins the preload still running.
     */
    public static void cacheBitmap(ArrayList<ImageItem> images) {
        Context context = APPAplication.getInstance();
        int size = ScreenUtils.getWidth(context) / 4;
        for (ImageItem item : images) {
            if (item.isTitle() || item.isCamera() || item.getUri() == null) {
                continue;
            }
            GlideApp.with(context)
                    .asDrawable()
                    .load(item.getUri())
                    .override(size, size)
                    .optionalCenterCrop()
                    .preload();
        }
    }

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
                    addToGallery(app, file);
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

    /**
     * On a worker thread, writes image bytes (as the page sends them, already encoded) to the
     * public Pictures folder and adds them to the gallery, with a toast of the outcome.
     */
    public static void byte2Image(final byte[] bytes) {
        final Context app = APPAplication.getInstance();
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, "kg_" + System.currentTimeMillis() + ".jpg");
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                } catch (IOException e) {
                    toast(app, R.string.save_failed);
                    return;
                }
                addToGallery(app, file);
            }
        });
    }

    /** Has the media scanner add a file just written to the gallery, and toasts that it is saved. */
    private static void addToGallery(Context app, File file) {
        MediaScannerConnection.scanFile(app, new String[]{file.getAbsolutePath()}, null, null);
        toast(app, R.string.saved_to_gallery);
    }

    /**
     * The file's bytes as base64 without line breaks, or null when it can't be read.
     */
    public static String imageToBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] bytes = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            return Base64.encodeToString(bytes, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the video's first frame as a JPEG into the cache and returns "imagePath,width,height"
     * of it, or null when no frame can be read.
     */
    public static String getVideoThumbnailWithWH(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return null;
        }
        File file = new File(APPAplication.getInstance().getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath() + "," + frame.getWidth() + "," + frame.getHeight();
    }

    /**
     * The total size in bytes of the files under dir.
     */
    public static long getFolderSize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.length();
        }
        long size = 0;
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * A byte count as the settings page shows it: "0B", "512B", "1.5KB", "12.3MB", "1.2GB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * Deletes everything under dir, keeping dir itself.
     */
    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteFiles(f);
            }
            f.delete();
        }
    }

    /** Called from worker threads only (OkHttp's, ThreadUtils'). */
    private static void toast(final Context app, final int resId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(app, resId);
            }
        });
    }
}
