/*
 * Drives the video chooser (MediaActivity) and the trim screen (AliyunVideoCropActivity) under
 * Robolectric, with videos taken from MediaTable. Each test gets mounted external storage and a
 * fresh MediaTable from setUp. Robolectric does not chain screens, so the tests build each started
 * screen by hand and pass results back with receiveResult. Work done off the main thread is waited
 * for with AppRun.await, which polls and idles the main looper. The helpers start the trim screen
 * with a reported video size, drag the seek bar with touch events, read folder rows and drain the
 * main looper.
 */
package com.aliyun.demo.crop;

import static com.dormenix.kgteacher.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.svideo.base.widget.VideoSliceSeekBar;
import com.ixvafen.imagepicker.MediaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoCropTest {

    @Before
    public void setUp() {
        // The thumbnail folder this class writes lives under the external storage directory. That
        // state is set before MediaTable is installed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaTable.install();
    }

    /**
     * J24: the chooser lists the videos by folder with their cached thumbnails, the chosen one opens
     * the trim screen, a shorter range is clipped and the chooser returns result_type 4001 with the
     * clip's path.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAndTrimmingAVideoReturnsTheClip() throws Exception {
        // Only a.mp4, c.mp4 and b.mp4 are kept, and a.mp4 has the highest last argument. In Camera
        // it comes before b.mp4 (100), so it is grid item 0, as the video_path assert below
        // checks.
        File newest = MediaTable.addVideo("DCIM/Camera", "a.mp4", "video/mp4", 60000, 4096, 300);
        MediaTable.addVideo("Movies", "c.mp4", "video/mp4", 20000, 4096, 200);
        MediaTable.addVideo("DCIM/Camera", "b.mp4", "video/3gpp", 10000, 4096, 100);
        MediaTable.addVideo("DCIM/Camera", "short.mp4", "video/mp4", 2000, 4096, 400);
        MediaTable.addVideo("DCIM/Camera", "x.avi", "video/avi", 9000, 4096, 500);
        // The newest video (id 1) has a cached thumbnail.
        File thumbs = new File(Environment.getExternalStorageDirectory(), ".minivisionvideo");
        thumbs.mkdirs();
        // The file name must match the id of the first video added. The thumbnail await further
        // down only succeeds once this JPEG is loaded into grid item 0.
        try (FileOutputStream out = new FileOutputStream(new File(thumbs, "1.jpg"))) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host only records the start. The chooser is then built from the recorded intent,
        // because Robolectric never launches it.
        AliyunVideoCropActivity.startCropForResult(host, 1002);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, started.intent).setup().get();
        final ListView folders = media.findViewById(R.id.aliyun_media_folders);
        // The folder list fills in asynchronously, so the test polls until it has rows.
        await(() -> folders.getAdapter().getCount() > 0, 5000);

        // Clips of 3 s or less and other formats are left out; "全部视频" comes first.
        media.findViewById(R.id.aliyun_media_title).performClick();
        idle();
        // The counts follow from the filter: all three kept videos, Camera a.mp4 and b.mp4, Movies
        // c.mp4.
        assertEquals("全部视频(3)", folderName(folders, 0));
        assertEquals("Camera(2)", folderName(folders, 1));
        assertEquals("Movies(1)", folderName(folders, 2));
        // Position 1 picks Camera. The list then hides and the title drops the count.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        idle();
        GridView grid = media.findViewById(R.id.aliyun_media_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals("Camera", ((TextView) media.findViewById(R.id.aliyun_media_title)).getText().toString());
        // The thumbnail is decoded asynchronously, so the test waits until item 0's ImageView
        // holds a bitmap.
        await(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.aliyun_media_thumb)).getDrawable()
                instanceof BitmapDrawable, 5000);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult trim = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(newest.getPath(), trim.intent.getStringExtra("video_path"));
        AliyunVideoCropActivity crop = startTrim(trim.intent);

        // Dragging the right thumb to the start keeps the 3 s minimum (plus 1 %): 3.6 s of 60 s.
        drag(crop.findViewById(R.id.aliyun_seek_bar), 0.99f, 0f);
        // 3000 ms plus 1 % of 60000 ms (600 ms) gives 3600 ms, shown in seconds with one decimal.
        assertEquals("3.6", ((TextView) crop.findViewById(R.id.aliyun_duration_txt)).getText().toString());
        crop.findViewById(R.id.aliyun_next).performClick();
        // Cutting runs in the background. The screen finishes only once the clip is written.
        await(crop::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String clip = shadowOf(crop).getResultIntent().getStringExtra("crop_path");
        assertTrue(new File(clip).getName().startsWith("crop_"));

        // Separately built screens do not exchange results, so the crop result is handed to the
        // chooser by hand. The chooser then finishes and passes crop_path on with result_type
        // 4001.
        shadowOf(media).receiveResult(trim.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(media.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(media).getResultCode());
        Intent result = shadowOf(media).getResultIntent();
        assertEquals(4001, result.getIntExtra("result_type", 0));
        assertEquals(clip, result.getStringExtra("crop_path"));
        assertTrue(new File(clip).exists());
    }

    /** A range over two minutes is refused with its toast and the screen stays. */
    @Test
    public void aRangeOverTwoMinutesIsRefused() throws Exception {
        // 150000 ms is 150 s. The untouched range covers the whole video, over the 120 s limit.
        File video = MediaTable.addVideo("DCIM", "long.mp4", "video/mp4", 150000, 4096, 1);
        AliyunVideoCropActivity crop = startTrim(trimIntent(video));
        crop.findViewById(R.id.aliyun_next).performClick();
        idle();
        assertEquals("时长不能超过两分钟", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }

    /**
     * A whole video that is large for its length (0.5 MB a second or more) goes to the compressor;
     * a compressed copy no smaller than the source is dropped and the source itself is returned.
     */
    @Test
    public void aLargeWholeVideoIsCompressedAndTheSmallerFileKept() throws Exception {
        // 2200 × 1024 bytes over 4 s is 550 KB a second, above 0.5 MB (512 KB) a second, so the
        // whole video goes to compression.
        File video = MediaTable.addVideo("DCIM", "big.mp4", "video/mp4", 4000, 2200 * 1024, 1);
        AliyunVideoCropActivity crop = startTrim(trimIntent(video));
        crop.findViewById(R.id.aliyun_next).performClick();
        await(crop::isFinishing, 5000);
        // The returned path is the source's own path, so the compressed copy was not kept.
        assertEquals(video.getPath(), shadowOf(crop).getResultIntent().getStringExtra("crop_path"));
        assertTrue(video.exists());
        File compressed = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "videocp/videos");
        // The compressor's output folder empties once its larger copy is deleted. That can happen
        // after the screen has finished.
        await(() -> compressed.list().length == 0, 5000);
    }

    /**
     * Without the player's video size, when the clip can't be cut or can't be compressed (no
     * bitrate), the crop error shows; a video the retriever can't read closes the screen with its
     * toast.
     */
    @Test
    public void cropErrorsShowTheirToast() throws Exception {
        File video = MediaTable.addVideo("DCIM", "a.mp4", "video/mp4", 60000, 4096, 1);
        File unreadable = MediaTable.addVideo("DCIM", "u.mp4", "video/mp4", 60000, 4096, 2);
        // Every retriever call on this path now throws, so the screen cannot read the video when
        // it opens.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getPath()), new IllegalArgumentException());
        AliyunVideoCropActivity closed = Robolectric.buildActivity(AliyunVideoCropActivity.class, trimIntent(unreadable))
                .setup().get();
        assertEquals("抱歉，该视频不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(closed.isFinishing());

        // Clears the last toast, so the checks that follow, and the waits for a non-null toast,
        // see only toasts raised after this point.
        ShadowToast.reset();
        // Built without startTrim, so onVideoSizeChanged is never called and the player's video
        // size stays unknown.
        AliyunVideoCropActivity noSize = Robolectric.buildActivity(AliyunVideoCropActivity.class, trimIntent(video))
                .setup().get();
        idle();
        // Moves the right thumb from 99 % to 50 % of the bar, so a shorter range has to be cut
        // instead of the whole video being returned.
        drag(noSize.findViewById(R.id.aliyun_seek_bar), 0.99f, 0.5f);
        noSize.findViewById(R.id.aliyun_next).performClick();
        assertEquals(noSize.getString(R.string.aliyun_video_crop_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        AliyunVideoCropActivity crop = startTrim(trimIntent(video));
        drag(crop.findViewById(R.id.aliyun_seek_bar), 0.99f, 0.5f);
        // With the source gone the background cut fails. The error toast arrives later, and the
        // screen stays open.
        assertTrue(video.delete());
        crop.findViewById(R.id.aliyun_next).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(crop.getString(R.string.aliyun_video_crop_error), ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());

        ShadowToast.reset();
        File big = MediaTable.addVideo("DCIM", "big.mp4", "video/mp4", 4000, 2200 * 1024, 3);
        // A null bitrate leaves the compressor without the value it needs. The whole, large video
        // then takes the compression path and fails.
        ShadowMediaMetadataRetriever.addMetadata(big.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
        AliyunVideoCropActivity whole = startTrim(trimIntent(big));
        whole.findViewById(R.id.aliyun_next).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(whole.getString(R.string.aliyun_video_crop_error), ShadowToast.getTextOfLatestToast());
        // The dialog shown during the attempt has been closed again by the time the error toast
        // appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(whole.isFinishing());
    }

    /** Back on the trim screen leaves the chooser open; back on the chooser cancels. */
    @Test
    public void backCancels() throws Exception {
        MediaTable.addVideo("DCIM", "a.mp4", "video/mp4", 60000, 4096, 1);
        // Started directly rather than for a result, with no extras. The grid shows every listed
        // video, which here is the single a.mp4.
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, new Intent()).setup().get();
        final GridView grid = media.findViewById(R.id.aliyun_media_grid);
        await(() -> grid.getAdapter().getCount() == 1, 5000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent trim = shadowOf(media).getNextStartedActivityForResult().intent;
        AliyunVideoCropActivity crop = startTrim(trim);
        crop.findViewById(R.id.aliyun_back).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Passing RESULT_CANCELED back leaves the chooser open, so the user can pick again.
        shadowOf(media).receiveResult(trim, Activity.RESULT_CANCELED, shadowOf(crop).getResultIntent());
        assertFalse(media.isFinishing());

        // The chooser's own back button finishes it with RESULT_CANCELED.
        media.findViewById(R.id.aliyun_media_back).performClick();
        assertTrue(media.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(media).getResultCode());
    }

    private static Intent trimIntent(File video) {
        // video_path is the same extra the chooser puts in the intent it starts.
        return new Intent().putExtra("video_path", video.getPath());
    }

    /** Starts the trim screen and has its player report the video's size, as a device's does. */
    private static AliyunVideoCropActivity startTrim(Intent intent) {
        // Idling first lets the screen's posted setup run before the size report arrives. 720 ×
        // 1280 is the size passed in.
        AliyunVideoCropActivity crop = Robolectric.buildActivity(AliyunVideoCropActivity.class, intent).setup().get();
        idle();
        crop.onVideoSizeChanged(null, 720, 1280);
        return crop;
    }

    /** The user drags the seek bar from one fraction of its width to another. */
    private static void drag(VideoSliceSeekBar bar, float from, float to) {
        // All three events share one timestamp. Positions are fractions of the bar's width at its
        // vertical middle, and UP lands where MOVE ended.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        // Runs the updates the drag posted, such as the duration text, before the caller reads
        // them.
        idle();
    }

    private static String folderName(ListView list, int index) {
        // getChildAt indexes the rows on screen, which match adapter positions only while the list
        // is scrolled to its top.
        return ((TextView) list.getChildAt(index).findViewById(R.id.tv_folder_name)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper. Unlike AppRun.await it neither sleeps
        // nor waits for background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
