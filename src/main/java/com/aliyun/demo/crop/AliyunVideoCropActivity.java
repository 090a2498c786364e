/*
 * Lets the user choose a time span of a local video and returns the path of a trimmed, possibly
 * re-encoded file to the caller. A MediaPlayer draws onto a TextureView inside a frame sized to
 * the chosen aspect ratio. A slice seek bar over a thumbnail strip sets mStartTime and mEndTime in
 * milliseconds. A handler tick every 100 ms estimates the playback position from the wall clock
 * and loops back to the span start. Player start, pause and release share one class-level lock
 * because start and pause run on worker threads. On confirm the span is clipped with EpEditor,
 * skipped when the whole video is kept; videoCompress then shrinks large files and finishes with
 * the "crop_path" extra.
 */
package com.aliyun.demo.crop;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.common.utils.FileUtils;
import com.aliyun.demo.crop.media.FrameExtractor10;
import com.aliyun.demo.crop.media.VideoTrimAdapter;
import com.aliyun.svideo.base.widget.HorizontalListView;
import com.aliyun.svideo.base.widget.SizeChangedNotifier;
import com.aliyun.svideo.base.widget.VideoSliceSeekBar;
import com.aliyun.svideo.base.widget.VideoTrimFrameLayout;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.File;
import java.io.IOException;

/**
 * 视频裁剪
 */
public class AliyunVideoCropActivity extends Activity implements TextureView.SurfaceTextureListener,
        HorizontalListView.OnScrollCallBack, SizeChangedNotifier.Listener, MediaPlayer.OnVideoSizeChangedListener,
        VideoTrimFrameLayout.OnVideoScrollCallBack, View.OnClickListener, Handler.Callback {

    /**
     * These codes serve both as Handler message codes and as playState values. handleMessage
     * reacts to PLAY_VIDEO and PAUSE_VIDEO.
     */
    private static final int PLAY_VIDEO = 1000;
    private static final int PAUSE_VIDEO = 1001;
    /**
     * playState starts at END_VIDEO, so the first tap on the video calls playVideo rather than
     * resumeVideo.
     */
    private static final int END_VIDEO = 1003;

    /**
     * 裁剪模式SCALE_CROP
     */
    public static final VideoDisplayMode SCALE_CROP = VideoDisplayMode.SCALE;
    /**
     * 填充模式SCALE_FILL
     */
    public static final VideoDisplayMode SCALE_FILL = VideoDisplayMode.FILL;

    /***
     * 视频路径
     */
    private String path;
    /***
     * 视频时长
     */
    private long duration;
    /***
     * 视频比例
     */
    private int ratioMode;
    /***
     * 播放器
     */
    private MediaPlayer mPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture for the player. It is released together with mPlayer
     * when the texture is destroyed.
     */
    private Surface mSurface;
    private TextureView textureview;



    /**
     * Size of the visible frame, captured in onVideoSizeChanged. It stays zero until then, and
     * startCrop refuses to run while either value is zero.
     */
    private int frameWidth, frameHeight;
    private VideoTrimFrameLayout frame;
    private int screenWidth;

    /***
     * 最小裁剪时长，默认3s，可通过AliyunSnapVideoParam.minCropDuration设置
     */
    private int cropDuration = 3 * 1000;
    /***
     * 最大裁剪时长，传给VideoTrimAdapter
     */
    private int maxDuration = Integer.MAX_VALUE;
    /**
     * Toggled by onVideoSingleTapUp and written by the worker runnables of playVideo and
     * pauseVideo.
     */
    private int playState = END_VIDEO;

    /**
     * Span bounds in milliseconds. mEndTime is 0 until the first video-size callback sets it to
     * the full duration.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * videoPos and lastVideoSeekTime anchor the wall-clock position estimate: position = videoPos
     * + (now - lastVideoSeekTime).
     */
    private long videoPos;
    /**
     * Last estimated position. resumeVideo uses it to continue the estimate from where the pause
     * happened.
     */
    private int currentPlayPos;
    private long lastVideoSeekTime;
    private FrameExtractor10 kFrame;

    /**
     * Created while the activity is constructed on the main thread, so ticks and handleMessage run
     * on the main looper.
     */
    private Handler playHandler = new Handler(this);
    /**
     * Scroll offsets of the oversized TextureView inside the frame, clamped in onVideoScroll and
     * reset whenever scaleCrop resizes the view.
     */
    private int mScrollX, mScrollY;
    /**
     * Set when the user finishes dragging a thumb, so the next resume restarts from mStartTime
     * instead of continuing the old position.
     */
    private boolean needPlayStart = false;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags must be set before setContentView, and the order of the init calls
        // matters. getData supplies path, duration and ratioMode to initView and initSurface, and
        // screenWidth must be known before any layout sizing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.aliyun_svideo_activity_crop);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        getData();
        initView();
        initSurface();
    }

    private void getData() {
        // The duration metadata is in milliseconds and becomes the scale for all seek-bar
        // percentages. If the source cannot be opened, the user sees a toast and the activity
        // finishes.
        path = getIntent().getStringExtra("video_path");
        MediaMetadataRetriever
                retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(this, Uri.parse(path));
        } catch (Exception e) {
            ToastUtils.show(this, "抱歉，该视频不可用");
            finish();
            return;
        }
        duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retr.release();
        } catch (IOException e) {}
        // A missing "video_ratio" falls back to 9:16, and a missing "min_crop_duration" falls back
        // to 3000 ms.
        ratioMode = getIntent().getIntExtra("video_ratio", AliyunSnapVideoParam.RATIO_MODE_9_16);
        cropDuration = getIntent().getIntExtra("min_crop_duration", 3000);
    }

    private VideoSliceSeekBar seekBar;
    private HorizontalListView listView;
    private VideoTrimAdapter adapter;
    private TextView dirationTxt;
    private ImageView nextBtn, cancelBtn;

    private void initView() {
        kFrame = new FrameExtractor10();
        kFrame.setDataSource(this, path);
        seekBar = findViewById(R.id.aliyun_seek_bar);
        seekBar.setSeekBarChangeListener(mSeekBarListener);
        // This converts the minimum crop length into a minimum thumb gap in percent, plus one,
        // capped at 100. For example, 3000 ms of a 60000 ms video gives 5 + 1 = 6.
        int progress = (int) ((float) cropDuration / duration * 100) + 1;
        seekBar.setProgressMinDiff(progress > 100 ? 100 : progress);
        listView = findViewById(R.id.aliyun_video_tailor_image_list);
        listView.setOnScrollCallBack(this);

        adapter = new VideoTrimAdapter(AliyunVideoCropActivity.this, duration, maxDuration, kFrame, seekBar);
        listView.setAdapter(adapter);

        nextBtn = findViewById(R.id.aliyun_next);
        nextBtn.setOnClickListener(this);

        cancelBtn = findViewById(R.id.aliyun_back);
        cancelBtn.setOnClickListener(this);

        dirationTxt = findViewById(R.id.aliyun_duration_txt);
        dirationTxt.setText(duration / 1000f + "");

        // Sizes the list and the seek bar after both have been looked up.
        setListViewHeight();

    }

    private void setListViewHeight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();

        // The thumbnail strip and the seek bar overlaid on it share one height of an eighth of the
        // screen width, for example 135 px on a 1080 px screen.
        params.height = screenWidth / 8;
        listView.setLayoutParams(params);
        seekBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 8));
    }

    private VideoSliceSeekBar.SeekBarChangeListener mSeekBarListener = new VideoSliceSeekBar.SeekBarChangeListener() {

        @Override
        public void seekBarValueChanged(float leftThumb, float rightThumb, int index) {
            // Thumb values are percentages of the duration. For example, a left thumb at 25 on a
            // 60000 ms video sets mStartTime to 15000. The player then seeks to the moved thumb so
            // the frame under it is shown.
            long pos = 0;
            if (index == 0) {
                pos = (long) (duration * leftThumb / 100);
                mStartTime = pos;
            } else if (index == 1) {
                pos = (long) (duration * rightThumb / 100);
                mEndTime = pos;
            }
            dirationTxt.setText((mEndTime - mStartTime) / 1000f + "");
            if (mPlayer != null) {
                mPlayer.seekTo((int) pos);
            }
        }

        @Override
        public void onSeekStart() {
            // Dragging pauses playback and stops the progress ticks. Releasing the thumb restarts
            // play from the new mStartTime.
            pauseVideo();
        }

        @Override
        public void onSeekEnd() {
            needPlayStart = true;
            playVideo();
        }
    };


    public void initSurface() {
        frame = findViewById(R.id.aliyun_video_surfaceLayout);
        frame.setOnSizeChangedListener(this);
        frame.setOnScrollCallBack(this);
        // The frame is sized before the TextureView gets its listener, so frame.getWidth() and
        // frame.getHeight() reflect the ratio once the video size arrives.
        resizeFrame();
        textureview = findViewById(R.id.aliyun_video_textureview);
        textureview.setSurfaceTextureListener(this);

    }


    // 按比例模式设置画面区域尺寸
    private void resizeFrame() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // Unknown ratio modes fall through to 9:16. For example, a 1080 px wide screen gets a
        // 1080x1920 frame in 9:16, 1080x1440 in 3:4 and 1080x1080 in 1:1.
        switch (ratioMode) {
            default:
            case AliyunSnapVideoParam.RATIO_MODE_9_16:
                params.width = screenWidth;
                params.height = screenWidth * 16 / 9;
                break;
            case AliyunSnapVideoParam.RATIO_MODE_3_4:
                params.width = screenWidth;
                params.height = screenWidth * 4 / 3;
                break;
            case AliyunSnapVideoParam.RATIO_MODE_1_1:
                params.width = params.height = screenWidth;
                break;
        }
        frame.setLayoutParams(params);

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player is built only once. prepareAsync returns at once, onPrepared starts playback,
        // and the completion listener calls playVideo so playback restarts at mStartTime.
        if (mPlayer == null) {
            mSurface = new Surface(surface);
            mPlayer = new MediaPlayer();
            mPlayer.setSurface(mSurface);
            try {
                mPlayer.setDataSource(this, Uri.parse(path));
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        playVideo();
                    }
                });
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.show(this, "抱歉，该视频不可用");
                finish();
            }
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playVideo();
                }
            });
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Holds the same class lock as the worker runnables in playVideo and pauseVideo, so
        // release cannot interleave with a pending start or pause on another thread.
        synchronized (AliyunVideoCropActivity.class) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                mSurface.release();
                mSurface = null;
            }
        }
        // Returning true lets the TextureView release the SurfaceTexture; a new one comes with
        // onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
    }

    private void resetScroll() {
        // Called after the TextureView is resized, because the old offsets may exceed the new
        // overflow limits.
        mScrollX = mScrollY = 0;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts from mStartTime rather than resuming. playVideo returns at once while the
        // player does not exist yet.
        playVideo();
    }

    @Override
    protected void onPause() {
        // Only a playing video is paused. A paused or not-yet-started one keeps its state.
        if (playState == PLAY_VIDEO) {
            pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The dialog is dismissed here so it does not outlive the finished activity. Any
            // exception from the dismissal is ignored.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {}
    }

    @Override
    public void onScrollDistance(Long disX, int position) {
    }

    /**
     * 视频裁剪，保持视频露出部分比例，裁剪多余部分
     */

    private void scaleCrop(int videoWidth, int videoHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureview.getLayoutParams();
        // The view is sized to cover the frame on one axis while keeping the video aspect, and the
        // overflow on the other axis becomes scrollable. The switch always replaces the initial
        // dstRatio.
        int smallSide = Math.min(videoWidth, videoHeight);
        int maxSide = Math.max(videoWidth, videoHeight);
        float videoRatio = maxSide * 1.0f / smallSide;
        float dstRatio = 3f / 4f;  //目标比例
        switch (ratioMode) {

            default:
            case AliyunSnapVideoParam.RATIO_MODE_9_16:
                dstRatio = 16f / 9f;
                break;

            case AliyunSnapVideoParam.RATIO_MODE_3_4:
                dstRatio = 4f/3f;
                break;

            case AliyunSnapVideoParam.RATIO_MODE_1_1:
                dstRatio = 1f;    //目标比例为1:1
                break;
        }
        // Landscape video fills the frame height. For example, 1920x1080 in a 1920 px high frame
        // becomes 3413 px wide, so it overflows horizontally.
        if (videoWidth > videoHeight) {
            params.height = frameHeight;
            params.width = frameHeight * videoWidth / videoHeight;
        } else {

            // Portrait video taller than the target ratio fits the frame width and overflows
            // vertically. For example, 1080x2340 has a ratio of about 2.17, which is at least
            // 16/9. Less elongated portrait video instead fits the height.
            if (videoRatio >= dstRatio) { //以窄边为主
                params.width = frameWidth;
                params.height = frameWidth * videoHeight / videoWidth;
            } else {
                params.height = frameHeight;
                params.width = frameHeight * videoWidth / videoHeight;
            }
        }
        // Margins are cleared so the resized view starts centred, matching the reset scroll
        // offsets.
        params.setMargins(0, 0, 0, 0);
        textureview.setLayoutParams(params);
        resetScroll();
    }


    //播放视频
    private void playVideo() {
        if (mPlayer == null) {
            return;
        }
        // Seek and start run off the main thread under the class lock. mPlayer is checked again
        // inside the lock because the surface may be destroyed before the runnable runs.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {

                    synchronized (AliyunVideoCropActivity.class) {
                        if (mPlayer != null) {
                            mPlayer.seekTo((int) mStartTime);
                            mPlayer.start();
                            playState = PLAY_VIDEO;
                        }
                    }
                }
            }
        });
        // The clock anchor is set on the calling thread without waiting for the seek. The first
        // tick therefore estimates from mStartTime even if start is still pending.
        videoPos = mStartTime;
        lastVideoSeekTime = System.currentTimeMillis();
        playHandler.sendEmptyMessage(PLAY_VIDEO);
        needPlayStart = false;
    }

    private void pauseVideo() {
        if (mPlayer == null) {
            return;
        }
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AliyunVideoCropActivity.class) {
                    if (mPlayer != null) {
                        mPlayer.pause();
                        playState = PAUSE_VIDEO;
                    }
                }
            }
        });
        // Dropping queued ticks freezes the position estimate and hides the progress marker until
        // playback resumes.
        playHandler.removeMessages(PLAY_VIDEO);
        seekBar.showFrameProgress(false);
        seekBar.invalidate();
    }

    private void resumeVideo() {
        if (mPlayer == null) {
            return;
        }
        // After a thumb drag the old position is stale, so playback restarts from mStartTime.
        if (needPlayStart) {
            playVideo();
            needPlayStart = false;
            return;
        }
        // This rewinds the clock anchor so the estimate continues from the paused position. For
        // example, with videoPos 2000 and currentPlayPos 5000, the anchor is now - 3000, and the
        // next tick again yields 5000 plus the elapsed time.
        lastVideoSeekTime = System.currentTimeMillis() + videoPos - currentPlayPos;
        mPlayer.start();
        playHandler.sendEmptyMessage(PLAY_VIDEO);
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The frame has been laid out by the time the video size arrives. The first callback also
        // defaults the span end to the full duration.
        frameWidth = frame.getWidth();
        frameHeight = frame.getHeight();
        if (mEndTime == 0) {
            mEndTime = duration;
        }
        scaleCrop(width, height);
    }

    @Override
    public void onVideoScroll(float distanceX, float distanceY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureview.getLayoutParams();
        int customCropWidth = params.width;
        int customCropHeight = params.height;
        // TextureView比画面区域更大时才允许拖动
        if (customCropWidth > frameWidth || customCropHeight > frameHeight ) {
            int offsetWidth =  customCropWidth - frameWidth;
            int offsetheight =  customCropHeight - frameHeight;
                int margin = offsetWidth / 2;
                if (offsetWidth > 0) {
                    mScrollX += distanceX;
                    if (mScrollX > margin) {
                        mScrollX = margin;
                    }
                    if (mScrollX < -margin) {
                        mScrollX = -margin;
                    }
                }
                if (offsetheight > 0) {
                    margin = offsetheight / 2;
                    mScrollY += distanceY;
                    if (mScrollY > margin) {
                        mScrollY = margin;
                    }
                    if (mScrollY < -margin) {
                        mScrollY = -margin;
                    }
                }
                params.setMargins(0, 0, mScrollX, mScrollY);
        }
        textureview.setLayoutParams(params);
    }

    @Override
    public void onVideoSingleTapUp() {
        // Cycles through not started, playing and paused. playState is also set here directly
        // because the worker runnables update it only later.
        if (playState == END_VIDEO) {
            playVideo();
            playState = PLAY_VIDEO;
        } else if (playState == PLAY_VIDEO) {
            pauseVideo();
            playState = PAUSE_VIDEO;
        } else if (playState == PAUSE_VIDEO) {
            resumeVideo();
            playState = PLAY_VIDEO;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextBtn) {
            // Spans longer than 120120 ms are rejected with a toast before any processing starts.
            if (mEndTime - mStartTime > 120120L) {
                ToastUtils.show(this, "时长不能超过两分钟");
                return;
            }
            // A span that covers the whole video skips clipping and goes straight to the size
            // check on the original file.
            if (mStartTime == 0 && mEndTime == duration){
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(AliyunVideoCropActivity.this);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setMessage("处理中，请稍后");
                    }
                    mProgressDialog.show();
                } catch (Exception e) {}
                videoCompress(path, duration / 1000f);
                return;
            }
            startCrop();
        } else if (v == cancelBtn) {
            onBackPressed();
        }
    }

    private void startCrop() {
        // Zero values mean onVideoSizeChanged has not run yet, so there are no frame measurements.
        if (frameWidth == 0 || frameHeight == 0) {
            ToastUtils.show(this, R.string.aliyun_video_crop_error);
            return;
        }
        // The clip goes to a "crop_" file in DCIM named by the current millis. videoCompress later
        // relies on that prefix to decide whether the input may be deleted.
        final String outputPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator +"crop_" + System.currentTimeMillis() + ".mp4";

        File saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM);
        if (!saveDirectory.exists()) {
            saveDirectory.mkdir();
        }

        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(AliyunVideoCropActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("处理中，请稍后");
            }
            mProgressDialog.show();
        } catch (Exception e) {}
        final EpVideo epVideo = new EpVideo(path);
        // This local duration is the span length in seconds and shadows the field. EpVideo.clip
        // takes the start and the length in seconds.
        final float duration = (mEndTime - mStartTime) / 1000f;
        epVideo.clip(mStartTime / 1000f, duration);//裁剪视频
        EpEditor.exec(epVideo, new EpEditor.OutputOption(outputPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                videoCompress(outputPath, duration);
            }

            @Override
            public void onFailure() {
                deleteTempFile(outputPath);
                showCropError();
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    private void videoCompress(final String outputPath, final float duration) {
        // Files under half a megabyte per second of video are returned as they are. For example,
        // for a 60 s clip the threshold is 30 MB, so a 20 MB file finishes at once.
        final long fileLength = new File(outputPath).length();
        if (fileLength / 1024f / 1024f < duration / 2) {
            Intent intent = getIntent();
            intent.putExtra("crop_path", outputPath);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/videocp/videos");
        // The output directory counts as usable if it was just created or already exists.
        // Otherwise the crop error is shown.
        if (dir.mkdirs() || dir.isDirectory()){
            final String destPath = dir.getPath() + File.separator + System.currentTimeMillis() + ".mp4";
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        retr.setDataSource(outputPath);
                        // The re-encode uses half the source width and height and a sixth of its
                        // bitrate. For example, 1080x1920 at 12 Mbit/s becomes 540x960 at 2
                        // Mbit/s.
                        int outWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int outHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int bitrate = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                        retr.release();
                        VideoProcessor
                                .processor(getApplicationContext())
                                .input(outputPath)
                                .output(destPath)
                                .outWidth(outWidth / 2)
                                .outHeight(outHeight / 2)
                                .bitrate(bitrate / 6)
                                .progressListener(new VideoProgressListener() {
                                    @Override
                                    public void onProgress(final float progress) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int p = (int) (progress * 100);
                                                // Progress arrives as a fraction and is shown as a
                                                // whole percent, for example 0.42 as "42%".
                                                mProgressDialog.setMessage(p + "%");
                                            }
                                        });
                                    }
                                })
                                .process();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String mediaDetailPath = outputPath;
                                // The smaller file wins. The compressed copy replaces the input
                                // only if it is smaller; then the input is deleted only when it is
                                // the "crop_" temporary file, never the user's original. Otherwise
                                // the compressed copy is deleted.
                                if (fileLength > new File(destPath).length()) {
                                    mediaDetailPath = destPath;
                                    if (outputPath.contains("crop_")) {
                                        deleteTempFile(outputPath);
                                    }
                                } else {
                                    deleteTempFile(destPath);
                                }
                                Intent intent = getIntent();
                                intent.putExtra("crop_path", mediaDetailPath);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while reading metadata or re-encoding ends in the crop
                        // error, and the activity stays open.
                        showCropError();
                    }
                }
            });
        } else {
            showCropError();
        }
    }

    /**
     * Closes the progress dialog and shows the crop error; called from the clip's and the
     * compressor's threads.
     */
    private void showCropError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception e) {}
                ToastUtils.show(AliyunVideoCropActivity.this, R.string.aliyun_video_crop_error);
            }
        });
    }

    private void deleteTempFile(final String filePath) {
        // The deletion runs on the AsyncTask thread pool so the file I/O never blocks the main
        // thread.
        new AsyncTask<Object, Void, Object>() {

            @Override
            protected Object doInBackground(Object[] objects) {
                FileUtils.deleteFile(filePath);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PLAY_VIDEO:
                if (mPlayer != null) {
                    // Estimates the position from the wall clock rather than asking the player.
                    // For example, with videoPos 2000 and 1500 ms since the anchor, the estimate
                    // is 3500. The marker moves as a fraction of the duration while the estimate
                    // is before mEndTime; once it reaches mEndTime, playVideo loops back to
                    // mStartTime.
                    currentPlayPos = (int) (videoPos + System.currentTimeMillis() - lastVideoSeekTime);
                    if (currentPlayPos < mEndTime) {

                        seekBar.showFrameProgress(true);
                        seekBar.setFrameProgress((float) currentPlayPos / duration);
                        playHandler.sendEmptyMessageDelayed(PLAY_VIDEO, 100);
                    } else {
                        playVideo();
                    }
                }
                break;
            case PAUSE_VIDEO:
                pauseVideo();
                playState = PAUSE_VIDEO;
                break;

        }
        // Returning false leaves the message unconsumed by this callback, but only this activity's
        // handler sends these codes.
        return false;
    }
    /**
     * 视频裁剪
     *
     * @param activity   {@link Activity}
     * @param requestCode 跳转的请求码
     * @param param {@link AliyunSnapVideoParam}
     */
    public static void startCropForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        // Starts the media picker with every AliyunSnapVideoParam setting copied into extras under
        // fixed keys. The picker's own result handling decides what reaches this activity.
        Intent intent = new Intent(activity, MediaActivity.class);
        intent.putExtra("sort_mode", param.getSortMode());
        intent.putExtra("video_resolution", param.getResolutionMode());
        intent.putExtra("video_ratio", param.getRatioMode());
        intent.putExtra("need_record", param.isNeedRecord());
        intent.putExtra("video_quality", param.getVideoQuality());
        intent.putExtra("video_codec", param.getVideoCodec());
        intent.putExtra("video_gop", param.getGop());
        intent.putExtra("video_bitrate", param.getVideoBitrate());
        intent.putExtra("video_framerate", param.getFrameRate());
        intent.putExtra("crop_mode", param.getScaleMode());
        intent.putExtra("min_crop_duration", param.getMinCropDuration());
        intent.putExtra("min_video_duration", param.getMinVideoDuration());
        intent.putExtra("max_video_duration", param.getMaxVideoDuration());
        intent.putExtra("record_mode", param.getRecordMode());
        intent.putExtra("filter_list", param.getFilterList());
        intent.putExtra("beauty_level", param.getBeautyLevel());
        intent.putExtra("beauty_status", param.getBeautyStatus());
        intent.putExtra("camera_type", param.getCameraType());
        intent.putExtra("falsh_type", param.getFlashType());
        intent.putExtra("need_clip", param.isNeedClip());
        intent.putExtra("max_duration", param.getMaxDuration());
        intent.putExtra("min_duration", param.getMinDuration());
        intent.putExtra("crop_use_gpu", param.isCropUseGPU());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 视频裁剪
     *
     * @param activity {@link Activity}
     * @param requestCode 跳转的请求码
     */
    public static void startCropForResult(Activity activity, int requestCode) {
        // Starts the same picker without any extras.
        Intent intent = new Intent(activity, MediaActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final String getVersion(){
        return "3.7.7";
    }

}
