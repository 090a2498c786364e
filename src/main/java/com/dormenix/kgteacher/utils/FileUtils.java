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
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ThreadUtils;
import com.dormenix.kgteacher.APPAplication;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.event.SaveEndEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the app: the gallery, the caches and the downloads.
 */
public class FileUtils {

    /** Gallery folder, under Pictures, of the images the app saves. */
    private static final String GALLERY_DIR = "kgteacher";

    /**
     * On a worker thread, writes each item's image with its ColorMatrix applied to a new picture
     * in the gallery, points the item at it, and posts SaveEndEvent when all are done. An image
     * that can't be read or written keeps its old place.
     */
    public static void saveImageToGallery(final List<ImageItem> imageItems) {
        final Context context = APPAplication.getInstance();
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                for (ImageItem item : imageItems) {
                    try {
                        saveFiltered(context, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventBus.getDefault().post(new SaveEndEvent());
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
     * camera cell are skipped.
     */
    public static void cacheBitmap(ArrayList<ImageItem> images) {
        Context context = APPAplication.getInstance();
        int size = ScreenUtils.getWidth(context) / 4;
        for (ImageItem item : images) {
            if (item.isTitle() || item.isCamera() || item.getUri() == null) {
                continue;
            }
            GlideApp.with(context).load(item.getUri()).preload(size, size);
        }
    }
}
