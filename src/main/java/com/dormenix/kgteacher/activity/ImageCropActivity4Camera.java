/*
 * Shows the photo named by the "path" extra in a crop view set up from the ImagePicker singleton's
 * focus style and size. The OK button saves the crop to the picker's cache folder at its output
 * size, with a progress dialog shown meanwhile. The save result comes back through
 * OnBitmapSaveCompleteListener, which closes the dialog and, on success, finishes with the file.
 * Back finishes without a file.
 */
package com.dormenix.kgteacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.view.CropImageView;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.io.File;

/**
 * Crops the photo CameraActivity took, with the picker's crop settings, and returns RESULT_OK
 * with the cropped file's path as "image_path".
 */
public class ImageCropActivity4Camera extends AppCompatActivity implements View.OnClickListener,
        CropImageView.OnBitmapSaveCompleteListener {

    private ProgressDialog mProgressDialog;
    private CropImageView mCropImageView;

    /** Started with request 100: CameraActivity passes on only that request's result. */
    public static void startActivity(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageCropActivity4Camera.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        // Lets the layout draw under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView btnOk = findViewById(R.id.btn_ok);
        btnOk.setText(getString(R.string.complete));
        btnOk.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_des)).setText(getString(R.string.photo_crop));

        ImagePicker imagePicker = ImagePicker.getInstance();
        mCropImageView = findViewById(R.id.cv_crop_image);
        mCropImageView.setOnBitmapSaveCompleteListener(this);
        mCropImageView.setFocusStyle(imagePicker.getStyle());
        mCropImageView.setFocusWidth(imagePicker.getFocusWidth());
        mCropImageView.setFocusHeight(imagePicker.getFocusHeight());
        ImageLoadUtil.display(this, mCropImageView, getIntent().getStringExtra("path"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Cancelled with no data, so the caller gets no path.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            // The dialog is built on the first tap. dismissDialog clears the field, so a later tap
            // builds a new one.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage(getString(R.string.app_progress_wait_1));
            }
            mProgressDialog.show();
            ImagePicker imagePicker = ImagePicker.getInstance();
            // The save is not awaited here; its outcome arrives in onBitmapSaveSuccess or
            // onBitmapSaveError.
            mCropImageView.saveBitmapToFile(imagePicker.getCropCacheFolder(this),
                    imagePicker.getOutPutX(), imagePicker.getOutPutY(), imagePicker.isSaveRectangle());
        }
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        dismissDialog();
        Intent intent = new Intent();
        intent.putExtra("image_path", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
        // A failed save only hides the dialog. No result is set and the screen stays open, so OK
        // can be tapped again.
        dismissDialog();
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared so that a save finishing after destruction calls nothing here. A
        // dialog still showing is closed.
        mCropImageView.setOnBitmapSaveCompleteListener(null);
        dismissDialog();
    }
}
