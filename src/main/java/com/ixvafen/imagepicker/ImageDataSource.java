/*
 * Loads image rows from the media store through a loader the constructor starts, then builds one
 * ImageItem per row that has a path and groups the items into ImageFolders by parent directory.
 * The resulting list starts with an all-images folder whenever any image was found, followed by
 * the directories in the order of their newest image. The list goes once to the
 * OnImagesLoadedListener, after which the loader is destroyed so later media changes do not call
 * it again.
 */
package com.ixvafen.imagepicker;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixvafen.imagepicker.bean.ImageFolder;
import com.ixvafen.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 加载手机图片，按文件夹分组，第一个文件夹是所有图片
 */
public class ImageDataSource implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Read by name below; DATE_ADDED is in seconds. */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATE_ADDED};

    /**
     * Used only as the CursorLoader's context.
     */
    private final AppCompatActivity activity;
    private final OnImagesLoadedListener loadedListener;
    private final LoaderManager loaderManager;
    /**
     * Owned by this object and cleared on each load; the listener receives this same list object.
     */
    private final ArrayList<ImageFolder> imageFolders = new ArrayList<>();

    public ImageDataSource(AppCompatActivity activity, OnImagesLoadedListener loadedListener) {
        this.activity = activity;
        this.loadedListener = loadedListener;
        // Id 0 is the one destroyLoader(0) later removes; initLoader reuses an existing loader
        // with that id instead of creating a new one.
        loaderManager = LoaderManager.getInstance(activity);
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Newest first, so the first image of each folder is its cover.
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[5] + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        imageFolders.clear();
        ArrayList<ImageItem> allImages = new ArrayList<>();
        // A null cursor still reaches the listener, with an empty list.
        if (data != null) {
            int idColumn = data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]);
            int pathColumn = data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]);
            int sizeColumn = data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]);
            int widthColumn = data.getColumnIndexOrThrow(IMAGE_PROJECTION[3]);
            int heightColumn = data.getColumnIndexOrThrow(IMAGE_PROJECTION[4]);
            int dateColumn = data.getColumnIndexOrThrow(IMAGE_PROJECTION[5]);
            // Folders in the order their first image comes, keyed as ImageFolder.equals compares
            // them: the path, ignoring case (the name is the path's last part).
            Map<String, ImageFolder> folders = new LinkedHashMap<>();
            while (data.moveToNext()) {
                String path = data.getString(pathColumn);
                // Grouping needs the folder, so rows without a path are skipped.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // A path with no directory part, such as a bare file name, has no parent and is
                // skipped like an empty path.
                File parent = new File(path).getParentFile();
                if (parent == null) {
                    continue;
                }
                long id = data.getLong(idColumn);
                ImageItem item = new ImageItem(id);
                item.setPath(path);
                item.setThumbPath(path);
                // Appends the row id to EXTERNAL_CONTENT_URI, so a row with id 42 gets a Uri
                // ending in /42.
                item.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString());
                item.setSize(data.getLong(sizeColumn));
                item.setWidth(data.getInt(widthColumn));
                item.setHeight(data.getInt(heightColumn));
                // DateUtils.formatDate reads milliseconds.
                item.setTakeTime(data.getLong(dateColumn) * 1000);
                allImages.add(item);

                // For example /sdcard/DCIM/Camera/a.jpg and /sdcard/dcim/camera/b.jpg fall into
                // one folder, whose name and path come from whichever of the two rows came first.
                String key = parent.getAbsolutePath().toLowerCase(Locale.ROOT);
                ImageFolder folder = folders.get(key);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.setName(parent.getName());
                    folder.setPath(parent.getAbsolutePath());
                    // Given the DESC sort, the first row met in a folder is its newest image.
                    folder.setCover(item);
                    folder.setImages(new ArrayList<ImageItem>());
                    folders.put(key, folder);
                }
                folder.getImages().add(item);
            }
            // LinkedHashMap keeps insertion order, so folders are ordered by the date of their
            // newest image.
            imageFolders.addAll(folders.values());
            // With no usable rows there is no all-images folder and the list stays empty.
            if (!allImages.isEmpty()) {
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.setName("全部图片");
                allImagesFolder.setPath("/");
                allImagesFolder.setCover(allImages.get(0));
                allImagesFolder.setImages(allImages);
                imageFolders.add(0, allImagesFolder);  //确保第一条是所有图片
            }
        }
        // LoaderManager delivers onLoadFinished on the main thread, so the listener runs there.
        loadedListener.onImagesLoaded(imageFolders);
        // A loader keeps watching the provider; destroyed so the listener is called only once.
        loaderManager.destroyLoader(0);
    }

    /**
     * Nothing to release: each item copies its values out of the cursor, so none holds a reference
     * to it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /** 所有图片加载完成的回调接口 */
    public interface OnImagesLoadedListener {
        /**
         * The list has the all-images folder at index 0 whenever any image exists, which matches
         * ImagePicker's folder position 0.
         */
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }
}
