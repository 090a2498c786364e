/*
 * Keeps one process-wide picker: the pick settings (mode, limit, crop size and shape, filter and
 * face modes), the selection, the loaded folders with the folder now shown, and the selection
 * listeners. Every caller of getInstance sees the same fields, so a setting or selection made by
 * one screen is what the next one reads. clear ends a pick but keeps the settings. takePicture and
 * galleryAddPic drive the system camera and the media scanner, while saveInstanceState and
 * restoreInstanceState carry settings and selection, but not folders or listeners, across a
 * screen's recreation.
 */
package com.ixvafen.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ixvafen.imagepicker.bean.ImageFolder;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.view.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The picker's process-wide state: the settings a caller sets before starting ImageGridActivity,
 * and the selection, folders and listeners of the current pick.
 */
public class ImagePicker {

    /** Authority of the FileProvider declared in the manifest for the camera's output file. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.dormenix.kgteacher.imagepicker.provider";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ImagePicker mInstance;

    private boolean multiMode = true;    //图片选择模式
    private int selectLimit = 9;         //最大选择图片数量
    private boolean crop = true;         //裁剪
    private boolean useFilter;           //选完后进入滤镜界面
    private boolean upLoadFace;          //头像模式：相机条目打开自定义相机
    private boolean isSaveRectangle;     //裁剪后的图片是否是矩形，否则跟随裁剪框的形状
    private int outPutX = 800;           //裁剪保存宽度
    private int outPutY = 800;           //裁剪保存高度
    private int focusWidth = 280;        //焦点框的宽度
    private int focusHeight = 280;       //焦点框的高度
    private CropImageView.Style style = CropImageView.Style.RECTANGLE; //裁剪框的形状
    /**
     * Set lazily by getCropCacheFolder, or restored from a saved Bundle.
     */
    private File cropCacheFolder;
    /**
     * Replaced by each takePicture call, so it names only the most recent camera file.
     */
    private File takeImageFile;

    private final ArrayList<ImageItem> mSelectedImages = new ArrayList<>();   //选中的图片集合
    /**
     * Null until setImageFolders is called, and null again after clear.
     */
    private List<ImageFolder> mImageFolders;      //所有的图片文件夹
    /**
     * Reset to 0 by clear; getCurrentImageFolderItems does not bound-check it.
     */
    private int mCurrentImageFolderPosition = 0;  //当前选中的文件夹位置 0表示所有图片
    /**
     * Notified by addSelectedImageItem in the order they were added; a listener added twice is
     * called twice.
     */
    private final List<OnImageSelectedListener> mImageSelectedListeners = new ArrayList<>();

    private ImagePicker() {
    }

    /**
     * The instance is built lazily under the class lock and rechecked inside it, so a second
     * thread that waited for the lock does not build another.
     */
    public static ImagePicker getInstance() {
        if (mInstance == null) {
            synchronized (ImagePicker.class) {
                if (mInstance == null) {
                    mInstance = new ImagePicker();
                }
            }
        }
        return mInstance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        // No range is enforced here, and addSelectedImageItem does not read this value.
        this.selectLimit = selectLimit;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
    }

    public boolean isUpLoadFace() {
        return upLoadFace;
    }

    public void setUpLoadFace(boolean upLoadFace) {
        this.upLoadFace = upLoadFace;
    }

    public boolean isSaveRectangle() {
        return isSaveRectangle;
    }

    public void setSaveRectangle(boolean isSaveRectangle) {
        this.isSaveRectangle = isSaveRectangle;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    /** Folder the crop screens write their output to, in the app's cache. */
    public File getCropCacheFolder(Context context) {
        // Only the File object is made here, under the context's cache directory; the directory
        // itself is not created on disk.
        if (cropCacheFolder == null) {
            cropCacheFolder = new File(context.getCacheDir(), "ImagePicker/cropTemp");
        }
        return cropCacheFolder;
    }

    /** The file the last takePicture asked the camera to write. */
    public File getTakeImageFile() {
        // Null before the first takePicture, unless restoreInstanceState brought one back.
        return takeImageFile;
    }

    public void setImageFolders(List<ImageFolder> imageFolders) {
        mImageFolders = imageFolders;
    }

    public int getCurrentImageFolderPosition() {
        return mCurrentImageFolderPosition;
    }

    public void setCurrentImageFolderPosition(int position) {
        mCurrentImageFolderPosition = position;
    }

    /** Images of the folder the grid shows now. */
    public ArrayList<ImageItem> getCurrentImageFolderItems() {
        // Throws NullPointerException when no folders are set, as after clear, and
        // IndexOutOfBoundsException when the position is past the end of the folder list.
        return mImageFolders.get(mCurrentImageFolderPosition).getImages();
    }

    /** The live selection: callers add to, remove from and renumber this very list. */
    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }

    public void setSelectedImages(ArrayList<ImageItem> selectedImages) {
        // Copies rather than keeps the given list, so the instance stays the one getSelectedImages
        // hands out; null leaves the selection empty.
        mSelectedImages.clear();
        if (selectedImages != null) {
            mSelectedImages.addAll(selectedImages);
        }
    }

    public int getSelectImageCount() {
        return mSelectedImages.size();
    }

    public void clearSelectedImages() {
        mSelectedImages.clear();
    }

    /** Adds or removes one image and tells the listeners. */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        // Neither selectLimit nor duplicates are checked: adding an item twice stores it twice,
        // and removing drops only the first equal entry.
        if (isAdd) {
            mSelectedImages.add(item);
        } else {
            mSelectedImages.remove(item);
        }
        // Iterates over a copy so a listener may add or remove listeners during the call without a
        // ConcurrentModificationException.
        for (OnImageSelectedListener listener : new ArrayList<>(mImageSelectedListeners)) {
            listener.onImageSelected(position, item, isAdd);
        }
    }

    /** Ends the previous pick: selection, folders and listeners; the settings stay. */
    public void clear() {
        // The settings fields and takeImageFile are left untouched, so the next pick starts with
        // the same configuration.
        mImageSelectedListeners.clear();
        mSelectedImages.clear();
        mImageFolders = null;
        mCurrentImageFolderPosition = 0;
    }

    public void addOnImageSelectedListener(OnImageSelectedListener l) {
        mImageSelectedListeners.add(l);
    }

    public void removeOnImageSelectedListener(OnImageSelectedListener l) {
        mImageSelectedListeners.remove(l);
    }

    /**
     * Opens the system camera, which writes its photo to getTakeImageFile().
     */
    public void takePicture(Activity activity, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getExternalFilesDir returns null when shared storage is unavailable; the app-private
        // files directory, with the same Pictures subfolder, is the fallback.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // Millisecond precision keeps two photos taken within the same second from sharing a file
        // name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        takeImageFile = new File(dir, "IMG_" + name + ".jpg");
        Uri uri;
        // From Android N a file Uri handed to another app throws FileUriExposedException, so the
        // file goes out through the FileProvider with temporary read and write grants for the
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, takeImageFile);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(takeImageFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The outcome comes back to the activity's onActivityResult under requestCode; the photo
        // is then read from getTakeImageFile.
        activity.startActivityForResult(takePictureIntent, requestCode);
    }

    /** Has the media scanner add a new photo to the gallery. */
    public static void galleryAddPic(Context context, File file) {
        // The application context keeps the scan from holding on to a finishing activity.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Keeps the settings and the selection across the recreation of a picker screen. */
    public void saveInstanceState(Bundle outState) {
        // Each key written here must match the one read back in restoreInstanceState.
        outState.putSerializable("cropCacheFolder", cropCacheFolder);
        outState.putSerializable("takeImageFile", takeImageFile);
        outState.putSerializable("style", style);
        outState.putBoolean("multiMode", multiMode);
        outState.putBoolean("crop", crop);
        outState.putBoolean("useFilter", useFilter);
        outState.putBoolean("upLoadFace", upLoadFace);
        outState.putBoolean("isSaveRectangle", isSaveRectangle);
        outState.putInt("selectLimit", selectLimit);
        outState.putInt("outPutX", outPutX);
        outState.putInt("outPutY", outPutY);
        outState.putInt("focusWidth", focusWidth);
        outState.putInt("focusHeight", focusHeight);
        // A copy is stored so the Bundle does not share the live selection list.
        outState.putSerializable("selectedImages", new ArrayList<>(mSelectedImages));
    }

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Folders, folder position and listeners are not restored; a missing key yields null,
        // false or 0, so a Bundle not written by saveInstanceState resets the settings instead of
        // keeping their defaults.
        cropCacheFolder = (File) savedInstanceState.getSerializable("cropCacheFolder");
        takeImageFile = (File) savedInstanceState.getSerializable("takeImageFile");
        style = (CropImageView.Style) savedInstanceState.getSerializable("style");
        multiMode = savedInstanceState.getBoolean("multiMode");
        crop = savedInstanceState.getBoolean("crop");
        useFilter = savedInstanceState.getBoolean("useFilter");
        upLoadFace = savedInstanceState.getBoolean("upLoadFace");
        isSaveRectangle = savedInstanceState.getBoolean("isSaveRectangle");
        selectLimit = savedInstanceState.getInt("selectLimit");
        outPutX = savedInstanceState.getInt("outPutX");
        outPutY = savedInstanceState.getInt("outPutY");
        focusWidth = savedInstanceState.getInt("focusWidth");
        focusHeight = savedInstanceState.getInt("focusHeight");
        // Goes through setSelectedImages so the same list object is refilled and references taken
        // before the recreation see the restored items.
        setSelectedImages((ArrayList<ImageItem>) savedInstanceState.getSerializable("selectedImages"));
    }

    /** 图片选中的监听 */
    public interface OnImageSelectedListener {
        /**
         * Runs synchronously on whatever thread called addSelectedImageItem, with the position
         * that caller passed.
         */
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }
}
