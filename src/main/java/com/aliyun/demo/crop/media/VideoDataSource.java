/*
 * Queries the device's MediaStore for local videos, builds one MediaInfo per row, groups them by
 * parent directory into VideoFolder entries and hands the list to an OnVideosLoadedListener. The
 * constructor starts loader 0; onLoadFinished walks the cursor, prepends an all-videos folder,
 * reports the list and destroys the loader. Videos with no cached thumbnail get one generated in
 * background tasks, saved as <id>.jpg and announced with a CacheEvent. The listener runs before
 * that work ends, so a newly generated thumbnail path may still be null when first shown.
 */
package com.aliyun.demo.crop.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.aliyun.video.common.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 加载本地视频并按文件夹分组，视频缩略图在子线程中生成
 */
public class VideoDataSource implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column order matters: the query and onLoadFinished address columns by index, with 0 path, 1
     * id, 2 duration, 3 date added and 4 MIME type.
     */
    private final String[] VIDEO_ORIGINAL_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            // 将duration添加进来的目的是为了 选择大于3秒的视频
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE};

    private AppCompatActivity activity;
    private LoaderManager loaderManager;
    /**
     * After a load with results, index 0 holds the all-videos entry and the per-directory folders
     * follow in order of first appearance.
     */
    private ArrayList<VideoFolder> imageFolders = new ArrayList<>();
    private ArrayList<MediaInfo> allResultImages = new ArrayList<>();// 所有支持的视频
    private OnVideosLoadedListener loadedListener;

    public VideoDataSource(AppCompatActivity activity, OnVideosLoadedListener loadedListener) {
        this.activity = activity;
        this.loadedListener = loadedListener;
        loaderManager = activity.getSupportLoaderManager();
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The selection resolves to mime_type IN (?, ?, ?, ?) AND duration > 3000, with the four
        // MIME types as arguments; MediaStore durations are in milliseconds. Sorting by date
        // added, newest first, makes each folder's first video, and so its cover, the newest one.
        return new CursorLoader(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_ORIGINAL_PROJECTION,
                String.format("%1$s IN (?, ?, ?, ?) AND %2$s > %3$d", VIDEO_ORIGINAL_PROJECTION[4],
                        VIDEO_ORIGINAL_PROJECTION[2],
                        3000), new String[]{"video/mp4", "video/ext-mp4", "video/3gpp", "video/mov"},
                VIDEO_ORIGINAL_PROJECTION[3] + " DESC");//按照添加时间 降序
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // 按所在文件夹分组
            while (data.moveToNext()) {
                // Rows with an empty path, or a path with no parent directory, are skipped because
                // grouping needs the directory.
                String videoPath = data.getString(data.getColumnIndexOrThrow(VIDEO_ORIGINAL_PROJECTION[0]));
                if (TextUtils.isEmpty(videoPath)) {
                    continue;
                }
                File file = new File(videoPath);
                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    continue;
                }
                MediaInfo mediaInfo = new MediaInfo();

                long id = data.getLong(data.getColumnIndexOrThrow(VIDEO_ORIGINAL_PROJECTION[1]));
                mediaInfo.setId(id);
                mediaInfo.setFilePath(videoPath);
                mediaInfo.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString());
                // DATE_ADDED is in seconds, so multiplying by 1000 stores milliseconds; for
                // example, 1500 becomes 1500000.
                mediaInfo.setAddTime(data.getLong(data.getColumnIndexOrThrow(VIDEO_ORIGINAL_PROJECTION[3])) * 1000);
                mediaInfo.setDuration(data.getInt(data.getColumnIndexOrThrow(VIDEO_ORIGINAL_PROJECTION[2])));
                allResultImages.add(mediaInfo);

                // A temporary folder is built only to look up an existing entry; contains and
                // indexOf depend on VideoFolder's equals, which decides whether two videos group
                // together.
                VideoFolder videoFolder = new VideoFolder();
                videoFolder.setName(parentFile.getName());
                videoFolder.setPath(parentFile.getAbsolutePath());
                if (!imageFolders.contains(videoFolder)) {
                    ArrayList<MediaInfo> images = new ArrayList<>();
                    images.add(mediaInfo);
                    // The first video found in a new folder becomes its cover; later ones are only
                    // appended.
                    videoFolder.setCover(mediaInfo);
                    videoFolder.setImages(images);
                    imageFolders.add(videoFolder);
                } else {    // 更新
                    VideoFolder folder = imageFolders.get(imageFolders.indexOf(videoFolder));
                    folder.getImages().add(mediaInfo);
                }

            }
            // 防止没有图片报异常
            if (data.getCount() > 0 && allResultImages.size() > 0) {
                // Thumbnails are resolved before the all-videos folder is built, so cache hits are
                // already set when the listener runs, while misses finish later.
                setVideoThumb(allResultImages);
                // 构造所有图片的集合
                VideoFolder allImagesFolder = new VideoFolder();
                allImagesFolder.setName("全部视频");
                allImagesFolder.setPath("/");
                // allResultImages is ordered newest first, so this cover is the newest video
                // overall.
                allImagesFolder.setCover(allResultImages.get(0));
                allImagesFolder.setImages(allResultImages);
                imageFolders.add(0, allImagesFolder);   // 确保第一条是所有图片
            }
        }
        // Called even with a null cursor or no rows; in that case the list has no all-videos
        // entry. Destroying loader 0 afterwards stops further callbacks for this query.
        loadedListener.onVideosLoaded(imageFolders);
        loaderManager.destroyLoader(0);
    }

    private void setVideoThumb(ArrayList<MediaInfo> allResultImages) {
        for (final MediaInfo mediaInfo : allResultImages) {
            String thumbPath = getBitmapThumbPath(mediaInfo.getId());
            if (TextUtils.isEmpty(thumbPath)) {
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            // Generation errors are swallowed and leave bitmap null; then nothing
                            // is saved, but the CacheEvent is still posted.
                            bitmap = ThumbnailUtils.createVideoThumbnail(mediaInfo.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        } catch (Exception e) {
                        }
                        if (bitmap != null) {
                            FileOutputStream fos = null;
                            File thumbFile = null;
                            try {
                                // This directory must match the one in getBitmapThumbPath so that
                                // a file written here is found on the next load.
                                String path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? (Environment.getExternalStorageDirectory()
                                        .getAbsolutePath()
                                        + "/.minivisionvideo") : (Environment.getDataDirectory().getAbsolutePath() + "/.minivisionvideo");
                                // The file is named after the store id, for example 42.jpg for id
                                // 42, which is the name getBitmapThumbPath searches for.
                                thumbFile = new File(path + File.separator + mediaInfo.getId() + ".jpg");
                                if (!thumbFile.exists()) {
                                    thumbFile.getParentFile().mkdir();
                                }
                                fos = new FileOutputStream(thumbFile);
                                // A false return from compress is turned into an IOException so
                                // the catch block deletes the file instead of recording its path.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                                    throw new IOException("thumbnail not written");
                                }
                                fos.flush();
                                fos.close();

                                // The path is set only after a full write and close.
                                mediaInfo.setThumbnailPath(thumbFile.getAbsolutePath());
                            } catch (Exception e) {
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                    } catch (Exception e2) {
                                    }
                                }
                                // A partly written file would pass for a cached thumbnail later.
                                if (thumbFile != null) {
                                    thumbFile.delete();
                                }
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                    } catch (Exception e2) {
                                    }
                                }
                            }
                        }
                        // Posted once per generation attempt, whether it succeeded or not; the
                        // event has no fields, so subscribers cannot tell which video it came
                        // from.
                        EventBus.getDefault().post(new CacheEvent());
                    }
                });
            } else {
                mediaInfo.setThumbnailPath(thumbPath);
            }
        }
    }

    /**
     * Returns the absolute path of <fileId>.jpg in the cache directory, or null when the directory
     * is missing, cannot be listed or lacks that file. The whole listing is scanned on each call.
     */
    private String getBitmapThumbPath(long fileId) {
        String path = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) ? (Environment.getExternalStorageDirectory().getAbsolutePath() + "/.minivisionvideo")
                : (Environment.getDataDirectory().getAbsolutePath() + "/.minivisionvideo");
        File cacheDir = new File(path);
        if (!cacheDir.exists()) {
            return null;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isFile()) {
                if (TextUtils.equals(fileId + ".jpg", file.getName())) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public interface OnVideosLoadedListener {
        void onVideosLoaded(List<VideoFolder> imageFolders);
    }
}
