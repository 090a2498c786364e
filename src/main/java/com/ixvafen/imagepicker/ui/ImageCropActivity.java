/*
 * Crops the first image in the ImagePicker singleton's selection and returns the selection with
 * the crop added. Layout, views and strings are looked up by name with getIdentifier in the
 * application's package. onCreate copies the output size, the save-rectangle flag and the focus
 * settings from the picker into CropImageView. The confirm button shows a progress dialog and asks
 * the view to save, and the view reports back through onBitmapSaveSuccess or onBitmapSaveError.
 * Picker state is saved to and restored from the activity's Bundle.
 */
package com.ixvafen.imagepicker.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.view.CropImageView;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 裁剪选中的图片
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {
    /**
     * Resolved by name in onCreate and compared with clicked view ids in onClick, so they must be
     * set before any listener is attached.
     */
    private int res_btn_ok, res_btn_back;

    private ImagePicker imagePicker;
    private ProgressDialog mProgressDialog;
    private CropImageView mCropImageView;
    private ArrayList<ImageItem> mImageItems;
    private boolean mIsSaveRectangle;
    private int mOutputX;
    private int mOutputY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getApplicationContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        res_btn_ok = resources.getIdentifier("btn_ok", "id", packageName);
        res_btn_back = resources.getIdentifier("btn_back", "id", packageName);
        int activity_image_crop = resources.getIdentifier("activity_image_crop", "layout", packageName);
        setContentView(activity_image_crop);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        imagePicker = ImagePicker.getInstance();

        findViewById(res_btn_back).setOnClickListener(this);

        TextView btnOk = findViewById(res_btn_ok);
        btnOk.setEnabled(true);
        btnOk.setText(getString(resources.getIdentifier("complete", "string", packageName)));
        btnOk.setOnClickListener(this);

        TextView tv_des = findViewById(resources.getIdentifier("tv_des", "id", packageName));
        tv_des.setText(getString(resources.getIdentifier("photo_crop", "string", packageName)));

        mCropImageView = findViewById(resources.getIdentifier("cv_crop_image", "id", packageName));
        mCropImageView.setOnBitmapSaveCompleteListener(this);

        mOutputX = imagePicker.getOutPutX();
        mOutputY = imagePicker.getOutPutY();
        mIsSaveRectangle = imagePicker.isSaveRectangle();
        mImageItems = imagePicker.getSelectedImages();

        mCropImageView.setFocusStyle(imagePicker.getStyle());
        mCropImageView.setFocusWidth(imagePicker.getFocusWidth());
        mCropImageView.setFocusHeight(imagePicker.getFocusHeight());

        // Only the first selected image is shown and cropped; an empty selection throws here.
        ImageLoadUtil.display(this, mCropImageView, mImageItems.get(0).getPath());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == res_btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == res_btn_ok) {
            try {
                // Created once and reused; the save callbacks and onDestroy dismiss it and null
                // it, so a later confirm builds a fresh one.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage(getString(R.string.app_progress_wait_1));
                }
                mProgressDialog.show();
            } catch (Exception e) {
            }

            try {
                // The outcome is reported through the listener registered in onCreate, not
                // returned here.
                mCropImageView.saveBitmapToFile(imagePicker.getCropCacheFolder(this), mOutputX, mOutputY, mIsSaveRectangle);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }

        // The first selected item is replaced by a new item whose path and thumbnail both point at
        // the cropped file. The new item goes to the end of the list, so with a single selection
        // the result holds only the crop; its imageId stays 0.
        mImageItems.remove(0);
        ImageItem imageItem=new ImageItem();
        String cropPath = file.getAbsolutePath();
        imageItem.setPath(cropPath);
        imageItem.setThumbPath(cropPath);
        mImageItems.add(imageItem);
        Intent intent = new Intent();
        intent.putExtra("extra_result_items", mImageItems);
        // ImageEditActivity returns the same code 1004 and uses the same extra key, so a caller
        // can read both results the same way.
        setResult(1004, intent);
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
        // On failure only the dialog closes; the activity stays open so the user can confirm
        // again.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener keeps a save that completes after destruction from calling back
        // into this activity.
        mCropImageView.setOnBitmapSaveCompleteListener(null);
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both state callbacks hand the Bundle to the picker, which writes its state into it and
        // reads it back.
        ImagePicker.getInstance().restoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImagePicker.getInstance().saveInstanceState(outState);
    }
}
