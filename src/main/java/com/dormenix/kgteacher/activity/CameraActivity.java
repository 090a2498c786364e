/*
 * Takes one photo and hands it on for cropping. A caller starts this screen for result with
 * request 1000. The shutter button calls CameraView.takePicture, and the callback writes the JPEG
 * bytes to picture.jpg in the app's external Pictures folder on a background HandlerThread. The UI
 * thread then opens ImageCropActivity4Camera with that path. When the crop screen returns
 * RESULT_OK under request 100, its data becomes this screen's result and the screen closes.
 */
package com.dormenix.kgteacher.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.cameraview.CameraView;
import com.dormenix.kgteacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    private  CameraView mCameraView;
    private Handler mBackgroundHandler;
    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, CameraActivity.class);
        context.startActivityForResult(intent, 1000);
    }

    /**
     * Lazily starts one HandlerThread on the first shot and reuses it, so saves from quick
     * successive shots run one after another. onDestroy quits its looper.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    private CameraView.Callback mCallback = new CameraView.Callback() {
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // The write happens off the thread that delivered the picture; the crop screen is
            // started back on the UI thread.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Every shot goes to the same file name, so a new picture replaces the
                    // previous one.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            "picture.jpg");
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        os.write(data);
                        os.close();
                    } catch (IOException e) {
                        // No crop of a picture that was not written; the shot can be taken again.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(CameraActivity.this, R.string.save_failed);
                            }
                        });
                        return;
                    }finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }
                    // Reached only when the write succeeded.
                    final String path = file.getAbsolutePath();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageCropActivity4Camera.startActivity(CameraActivity.this, path);
                        }
                    });
                }
            });

        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mCameraView = findViewById(R.id.camera);
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }
        findViewById(R.id.picture).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.change).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the camera permission the preview is never started, and this screen does not ask
        // for the permission.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCameraView.start();
        }
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause, so the camera is released whenever the screen leaves the
        // foreground.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            // quitSafely lets a save already posted to the thread finish before the thread stops.
            mBackgroundHandler.getLooper().quitSafely();
            mBackgroundHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 is passed on. A cancelled crop leaves the
        // camera open for another shot.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change:
                if (mCameraView != null) {
                    int facing = mCameraView.getFacing();
                    // Toggles facing between front and back; any value other than front becomes
                    // front.
                    mCameraView.setFacing(facing == CameraView.FACING_FRONT ? CameraView.FACING_BACK : CameraView.FACING_FRONT);
                }
                break;
            case R.id.picture:
                if (mCameraView != null) {
                    mCameraView.takePicture();
                }
                break;
            // Cancel and back both leave without setting a result, so the caller gets
            // RESULT_CANCELED.
            case R.id.cancel_tv:
            case R.id.back_iv:
                onBackPressed();
                break;
            default:break;
        }
    }
}
