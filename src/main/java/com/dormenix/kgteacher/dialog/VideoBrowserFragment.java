/*
 * Plays one video in a full-screen dialog and can save it to the device. A factory puts either a
 * local path or a vid, token and URL into the arguments. onViewCreated reads them, derives
 * mSaveKey and either plays the path or starts a loader. onLoadFinished then tries, in order, a
 * media store match, a file known to FileUtils, the given URL, and finally getPlayInfo, which asks
 * the server for an address. mVid, or mSaveKey when there is no vid, is the shared name used to
 * search for files and to store them. onPause dismisses the dialog, onDismiss releases the player,
 * and onDestroy clears the view references.
 */
package com.dormenix.kgteacher.dialog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.FileUtils;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放
 *
 * Full-screen video dialog. A local path is played directly. Otherwise the video is looked up
 * in the media store and the app's own files, and only then streamed from a URL or fetched by
 * vid. A tap closes the dialog, and a long press offers saving unless the video is local.
 */
public class VideoBrowserFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys, shared by the two factories and onViewCreated.
     */
    private static final String VIDEO_PATH = "video_path";
    private static final String VIDEO_URL = "video_url";
    private static final String THUMB_PATH = "thumb_path";
    private static final String VID = "vid";
    private static final String ACTK = "actk";
    /**
     * DATA holds the file path that onLoadFinished plays. DISPLAY_NAME is the column the loader's
     * LIKE filter tests.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DATA
    };

    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private ImageView coverIV;
    private BottomSheetDialog mBottomSheetDialog;
    private View mSaveView;
    private View mCancelView;
    // Bundle对象
    private Bundle mBundle;
    private String mVid;
    private String mActk;
    private String mVideoUrl;
    // 视频文件保存标记
    private String mSaveKey;

    /**
     * The local variant sets no vid or URL, so onViewCreated plays the path directly and never
     * starts the loader or adds the long-press save.
     */
    public static VideoBrowserFragment getInstance(String videoPath, String thumbPath) {
        VideoBrowserFragment fragment = new VideoBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VIDEO_PATH, videoPath);
        bundle.putString(THUMB_PATH, thumbPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets no VIDEO_PATH, so onViewCreated always takes the loader route for this variant.
     */
    public static VideoBrowserFragment getInstance(String actk, String vid, String thumbPath, String videoUrl) {
        VideoBrowserFragment fragment = new VideoBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VID, vid);
        bundle.putString(VIDEO_URL, videoUrl);
        bundle.putString(THUMB_PATH, thumbPath);
        bundle.putString(ACTK, actk);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_browser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBundle = getArguments();
        mVideoView = view.findViewById(R.id.aliyun_play_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        coverIV = view.findViewById(R.id.iv_cover);
        // 开启长按下载逻辑
        boolean needDownLoad = true;
        // With no arguments nothing is loaded or played, but the tap and long-press listeners are
        // still attached.
        if (mBundle != null) {
            String videoPath = mBundle.getString(VIDEO_PATH);
            mVid = mBundle.getString(VID);
            mVideoUrl = mBundle.getString(VIDEO_URL);
            if (TextUtils.isEmpty(mVideoUrl)) {
                // Without a URL there is no save key, and lookups and saves depend on mVid alone.
                mSaveKey = null;
            } else {
                // The save key is "aly_" plus the file name after the last "/", without what
                // follows its last "." if it has one. For example, ".../clip01.mp4" and
                // ".../clip01" both give "aly_clip01".
                String name = mVideoUrl.substring(mVideoUrl.lastIndexOf("/") + 1);
                mSaveKey = "aly_" + (name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name);
            }
            mActk = mBundle.getString(ACTK);
            String thumbPath = mBundle.getString(THUMB_PATH);
            // The thumbnail covers the view until the player reports that rendering has started.
            ImageLoadUtil.display(getContext(), coverIV, thumbPath);
            if (!TextUtils.isEmpty(videoPath)) {
                // 本地视频播放
                needDownLoad = false;
                mVideoView.setVideoPath(videoPath);
                mVideoView.start();
            } else {
                // 视频播放
                initLoader();
            }
        }
        // A tap anywhere on the root view closes the dialog through videoStop.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoStop();
            }
        });
        // A long press opens the save sheet only for videos that were not given as a local path.
        if (needDownLoad) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDownLoadBtn();
                    return true;
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoStop();
            }
        });
        // The info listener is attached to the MediaPlayer once it is prepared. Its
        // rendering-start event is what hides the cover and the spinner.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Skips setup when the host activity is gone or finishing, because the callback
                // can arrive after the dialog has been closed.
                if (getActivity() == null || getActivity().isFinishing()) return;
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (getActivity() == null || getActivity().isFinishing()) return false;
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // 开始渲染后隐藏封面和进度条
                            coverIV.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            // Returning true marks the rendering-start event as handled. Every
                            // other event returns false.
                            return true;
                        }
                        return false;
                    }
                });
                // Looping makes the clip repeat until the dialog is dismissed.
                mp.setLooping(true);
            }
        });
    }

    /**
     * Shows the cover first, so the last frame is hidden, and then dismisses after 100 ms. The
     * null check stops the delayed run when onDestroy has already cleared coverIV, for example
     * after onPause dismissed the dialog.
     */
    private void videoStop() {
        coverIV.setVisibility(View.VISIBLE);
        coverIV.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coverIV == null) return;
                coverIV.removeCallbacks(this);
                dismissAllowingStateLoss();
            }
        }, 100);
    }

    /**
     * The sheet is built once, on the first long press, and reused afterwards. Save takes one of
     * two routes. Without a URL it asks the server through getPlayInfo(false), which downloads
     * under mVid. With a URL it downloads that URL under mSaveKey.
     */
    private void showDownLoadBtn() {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(getContext());
            mBottomSheetDialog.setContentView(R.layout.dialog_action_without_del_coll);
            mSaveView = mBottomSheetDialog.findViewById(R.id.save_tv);
            mSaveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    if (TextUtils.isEmpty(mVideoUrl)) {
                        getPlayInfo(false);
                    }else {
                        FileUtils.downLoadVideoFile(mVideoUrl, mSaveKey);
                    }
                }
            });
            mCancelView = mBottomSheetDialog.findViewById(R.id.cancel_tv);
            mCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
            // Makes the sheet container transparent, so only the inflated layout's own background
            // shows.
            mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
        mBottomSheetDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window can be null here, and then no styling is applied.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // 设置弹框样式，动画和全屏
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        // Hides the navigation bar in immersive mode, so the video uses the whole screen until the
        // user swipes.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // From Android P on, short-edge cutout mode lets the window extend into the display
        // cutout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the dialog, and onDismiss then releases the player.
        dismissAllowingStateLoss();
    }

    /**
     * Posts a JSON body asking for an mp4 address of mVid, with the actk token and a project code
     * as headers. The call is asynchronous, so both callbacks run on OkHttp's thread and move UI
     * work to the main thread. isCache is true when the loader found no copy and false when the
     * user pressed save. It chooses between caching and downloading, both named by mVid.
     */
    private void getPlayInfo(final boolean isCache) {
        // 向服务器请求播放地址
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient mOkHttpClient = builder.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // body
        JSONObject jsonRequest = new JSONObject();
        try {
            // put only throws for invalid values. In that case the request is still sent with
            // whatever fields were set.
            jsonRequest.put("videoId", mVid);
            jsonRequest.put("formats", "mp4");
            jsonRequest.put("outputType", "oss");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("actk", mActk)
                .addHeader("projectCode", "edus-teacher")
                .url(Constants.PLAYINFO_AUTH)
                .post(RequestBody.create(JSON, jsonRequest.toString()))
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                playInfoFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closes the response unread when the activity is gone, so the connection is
                // released without touching the UI.
                if (getActivity() == null || getActivity().isFinishing()) {
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                //判断是否请求成功
                if (response.isSuccessful()) {
                    try {
                        // "请求成功";
                        String authInfo = body.string();
                        final JSONObject jsonObject = new JSONObject(authInfo);
                        // A resCode of 1 means success. Only the first playInfoList entry's
                        // playURL is used, and an empty address returns without playing or saving.
                        if (1 == jsonObject.optInt("resCode")) {
                            JSONObject jsonData = jsonObject.optJSONObject("resData");
                            JSONArray jsonArray = jsonData.optJSONArray("playInfoList");
                            JSONObject playInfo = jsonArray.optJSONObject(0);
                            final String videoUrl = playInfo.optString("playURL");
                            if (TextUtils.isEmpty(videoUrl)) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If a video is already playing, for example when save is
                                    // pressed during playback, it is not restarted, but the file
                                    // is still saved below.
                                    if (!mVideoView.isPlaying()) {
                                        // 点播视频,监听播放
                                        if (videoUrl.contains("?Expires=")) {
                                            mVideoView.setVideoURI(Uri.parse(videoUrl.substring(0, videoUrl.indexOf("?Expires="))));
                                        }else {
                                            mVideoView.setVideoURI(Uri.parse(videoUrl));
                                        }
                                        mVideoView.start();
                                    }
                                }
                            });
                            // 保存到本地
                            if (isCache) {
                                FileUtils.cacheVideo(videoUrl, mVid);
                            } else {
                                FileUtils.downLoadVideoFile(videoUrl, mVid);
                            }
                        } else {
                            // On failure, the text of the first resMsg entry is shown as a toast; a
                            // reply without one fails as an unreadable reply does, below.
                            final String errorInfo = jsonObject.optJSONArray("resMsg").optJSONObject(0).optString("msgText");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(getContext(), errorInfo);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        playInfoFailed();
                    }
                } else {
                    // A successful reply is consumed by body.string(). This branch reads nothing,
                    // so it closes the response itself before reporting the failure.
                    response.close();
                    playInfoFailed();
                }
            }
        });
    }

    /**
     * Ends a play-address request that failed (no network, an HTTP error, an unreadable reply) from
     * OkHttp's thread: the spinner stops and the network error is shown, on the main thread.
     */
    private void playInfoFailed() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mProgressBar is cleared in onDestroy, so a closed dialog shows nothing.
                if (mProgressBar == null) return;
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.show(getContext(), R.string.acs_network_error);
            }
        });
    }

    private void initLoader() {
        // Loader id 0 with this fragment as callbacks, so onCreateLoader and onLoadFinished below
        // handle the query.
        getLoaderManager().initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The vid is preferred over the save key. The LIKE pattern matches any display name
        // containing the key, so a key "abc" matches both "abc.mp4" and "xabc_1.mp4". If both are
        // empty, concatenation turns the null key into the text "null".
        String key = TextUtils.isEmpty(mVid) ? mSaveKey : mVid;
        String selection = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
        return new CursorLoader(getContext(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                selection,
                new String[]{"%" + key + "%"},
                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor cursor) {
        // Plays the DATA path of the first matching row. The other rows are ignored.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            localPlay(path);
        } else {
            // Without a media store match, the same key is looked up through FileUtils before
            // anything goes to the network.
            String key = TextUtils.isEmpty(mVid) ? mSaveKey : mVid;
            String videoPath = FileUtils.getVideoPath(key);
            if (TextUtils.isEmpty(videoPath)) {
                // 请求播放内容
                if (TextUtils.isEmpty(mVideoUrl)) {
                    getPlayInfo(true);
                }else {
                    // Streams the URL directly and caches it under mSaveKey at the same time, so a
                    // later open can find a local copy.
                    mVideoView.setVideoURI(Uri.parse(mVideoUrl));
                    mVideoView.start();
                    FileUtils.cacheVideo(mVideoUrl, mSaveKey);
                }
            } else {
                localPlay(videoPath);
            }
        }
    }

    private void localPlay(String path) {
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 退出时停止播放并释放播放器
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            mVideoView.stopPlayback();
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnInfoListener(null);
            mVideoView = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coverIV = null;
        mSaveView = null;
        mCancelView = null;
        mProgressBar = null;
        mBottomSheetDialog = null;
        if (mBundle != null) {
            mBundle.clear();
            mBundle = null;
        }
    }
}
