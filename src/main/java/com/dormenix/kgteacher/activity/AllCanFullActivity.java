/*
 * Plays full-screen live video for one camera lens through the Allcam SDK's AcVideoPlayController
 * on a TextureView. When the caller says a stream is already playing, onCreate opens the lens
 * straight away; otherwise a placeholder picture waits for a tap on the play button. That tap asks
 * CameraInfoPresenter for auth info. returnCameraAuthInfo then brings the SDK's base URL and app
 * credentials in line with the reply before opening the stream. The player's MediaEventNotify
 * callbacks show or hide the progress bar and bring the play button back when playback ends or
 * fails.
 */
package com.dormenix.kgteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.video.common.utils.ToastUtils;
import com.allcam.app.media.VideoPlayController;
import com.allcam.surveillance.AllcamSdk;
import com.allcam.surveillance.media.AcVideoPlayController;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.CameraAuthInfo;
import com.dormenix.kgteacher.bean.CameraInfo;
import com.dormenix.kgteacher.mvp.CameraInfoPresenter;
import com.dormenix.kgteacher.mvp.CameraInfoView;
import com.dormenix.kgteacher.utils.ImageLoadUtil;
import com.dormenix.kgteacher.utils.PreferenceUtil;

public class AllCanFullActivity extends AppCompatActivity implements View.OnClickListener,
        CameraInfoView,
        VideoPlayController.MediaEventNotify {

    private TextureView mTextureView;
    private ImageView mPlayIV;
    private ImageView mBtnExitFullIV;
    private ImageView mDefaultIV;
    private String mLensId;
    private ProgressBar mPB;
    private CameraInfoPresenter mPresenter;
    private AcVideoPlayController mPlayController;
    /**
     * The SDK singleton, fetched once when the activity object is built.
     */
    private AllcamSdk mAllcamSdk = AllcamSdk.getInstance();

    /**
     * A streamType of 0 leaves the choice to onCreate, which then opens stream type 2.
     */
    public static void startActivity(Context context, boolean isPlaying, String lensId, int streamType) {
        Intent intent = new Intent(context, AllCanFullActivity.class);
        intent.putExtra("isPlaying", isPlaying);
        intent.putExtra("lensId", lensId);
        intent.putExtra("streamType", streamType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_allcan);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, which is what the check above 22
        // admits. Older devices get only the full-screen layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mTextureView = findViewById(R.id.player_surface);
        mPlayIV = findViewById(R.id.play_iv);
        mPlayIV.setOnClickListener(this);
        mDefaultIV = findViewById(R.id.default_iv);
        mBtnExitFullIV = findViewById(R.id.btn_fullscreen);
        mBtnExitFullIV.setOnClickListener(this);
        mPB = findViewById(R.id.progress_bar);
        mPresenter = new CameraInfoPresenter();
        mPresenter.attach(this);
        Intent intent = getIntent();
        boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
        mLensId = intent.getStringExtra("lensId");
        // The player is built here only for a stream that is already playing; otherwise
        // returnCameraAuthInfo builds it on the first play tap.
        if (isPlaying) {
            mPlayController = new AcVideoPlayController();
            mPlayController.setEventNotify(this);
            mPlayController.init(mTextureView);
            mPB.setVisibility(View.VISIBLE);
            mDefaultIV.setVisibility(View.GONE);
            mPlayIV.setVisibility(View.GONE);
            int streamType = intent.getIntExtra("streamType", 0);
            if (streamType == 0) {
                mPlayController.openLive(mLensId, 2, 1);
            } else {
                mPlayController.openLive(mLensId, streamType, 1);
            }
        } else {
            ImageLoadUtil.display(this, mDefaultIV, R.drawable.icon_baby_online);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        // Player teardown runs pause, stop, then unInit. An exception from any of these is
        // swallowed so that destruction carries on.
        try {
            if (mPlayController != null) {
                mPlayController.pause();
                mPlayController.stop();
                mPlayController.unInit();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Fails like onFail, without opening a stream, when existCamera or cameraStatus is "0".
     */
    @Override
    public void returnCameraAuthInfo(CameraAuthInfo result) {
        if (TextUtils.equals("0", result.getResData().getExistCamera())) {
            onFail(getString(R.string.no_camera));
            return;
        }
        if (TextUtils.equals("0", result.getResData().getCameraStatus())) {
            onFail(getString(R.string.camera_offline));
            return;
        }
        // Built here when the activity started without a playing stream.
        if (mPlayController == null) {
            mPlayController = new AcVideoPlayController();
            mPlayController.setEventNotify(this);
            mPlayController.init(mTextureView);
        }
        // The SDK is re-initialised only when the returned base URL differs from the one saved in
        // preferences, and the new URL is saved afterwards.
        if (!TextUtils.equals(PreferenceUtil.getAllCamBaseUrl(), result.getResData().getBaseUrl())) {
            AllcamSdk.getInstance().init(getApplicationContext(), result.getResData().getBaseUrl());
            PreferenceUtil.setAllCamBaseUrl(result.getResData().getBaseUrl());
        }
        // App credentials are saved as "appId,appSecret" and pushed to the SDK when nothing is
        // saved or when either part differs. For example, with "a,b" saved, a reply of a and c
        // updates the SDK and saves "a,c".
        String appIdAndSecret = PreferenceUtil.getAllCamAppIdSecret();
        if (appIdAndSecret == null) {
            mAllcamSdk.updateAppAuth(result.getResData().getAppId(), result.getResData().getAppSecret());
            PreferenceUtil.setAllCamAppIdSecret(result.getResData().getAppId() + "," + result.getResData().getAppSecret());
        } else {
            String[] split = appIdAndSecret.split(",");
            if (!TextUtils.equals(split[0], result.getResData().getAppId())
                    || !TextUtils.equals(split[1], result.getResData().getAppSecret())) {
                mAllcamSdk.updateAppAuth(result.getResData().getAppId(), result.getResData().getAppSecret());
                PreferenceUtil.setAllCamAppIdSecret(result.getResData().getAppId() + "," + result.getResData().getAppSecret());
            }
        }
        // A null streamType opens type 2, as in onCreate. Any other value must parse as an
        // integer, or NumberFormatException is thrown.
        mPlayController.openLive(result.getResData().getLensId(), result.getResData().getStreamType() == null ? 2 : Integer.parseInt(result.getResData().getStreamType()), 1);
    }

    @Override
    public void returnAllCameras(CameraInfo result) {
    }

    @Override
    public void onTokenInvalid() {
        ToastUtils.show(this, R.string.login_again);
        LoginActivity.startActivityWithFlag(this, 1);
    }

    /**
     * The play button shows again, as after a play error, so a tap can retry.
     */
    @Override
    public void onFail(String errMsg) {
        mPB.setVisibility(View.GONE);
        mPlayIV.setVisibility(View.VISIBLE);
        // A null message stands for a network error and shows the generic network string.
        if (errMsg == null) {
            ToastUtils.show(this, R.string.acs_network_error);
        } else {
            ToastUtils.show(this, errMsg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The exit button just goes back, which closes this screen.
            case R.id.btn_fullscreen:
                onBackPressed();
                break;
            // Play only requests auth info; the stream opens when returnCameraAuthInfo gets the
            // reply. The progress bar stays up until a media callback or onFail hides it. No
            // request is made once the presenter is gone.
            case R.id.play_iv:
                mDefaultIV.setVisibility(View.GONE);
                mPlayIV.setVisibility(View.GONE);
                mPB.setVisibility(View.VISIBLE);
                if (mPresenter != null) {
                    mPresenter.getCameraAuthInfo(mLensId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMediaPlaying() {
        mPB.setVisibility(View.GONE);
    }

    @Override
    public void onMediaBuffering(float percent) {
        // Values of 100 or more hide the bar; for example, 42.5 keeps it visible.
        if (percent >= 100) {
            mPB.setVisibility(View.GONE);
        } else {
            mPB.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaPaused() {
        mPB.setVisibility(View.GONE);
    }

    @Override
    public void onMediaStopped() {
        mPB.setVisibility(View.GONE);
    }

    @Override
    public void onEndReached() {
        mPB.setVisibility(View.GONE);
        mPlayIV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMediaPositionChanged() {
        mPB.setVisibility(View.GONE);
    }

    @Override
    public void onMediaPlayError(int mediaErrorCode) {
        mPB.setVisibility(View.GONE);
        mPlayIV.setVisibility(View.VISIBLE);
    }
}
