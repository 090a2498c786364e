package com.dormenix.kgteacher.net;

import static com.dormenix.kgteacher.AppRun.itemAt;
import static com.dormenix.kgteacher.net.NetTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.dialog.CollectListDialog;
import com.dormenix.kgteacher.dialog.CollectNewDialog;
import com.dormenix.kgteacher.dialog.ImgViewDiaglog;
import com.dormenix.kgteacher.dialog.VideoBrowserFragment;
import com.dormenix.kgteacher.utils.FileUtils;
import com.dormenix.kgteacher.utils.OnCollectFolderClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.NetRoutes;
import stubserver.StubServer;

/** The dialogs that reach the server: collect folders, the image viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class NetDialogsTest {
    private AppCompatActivity activity;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        NetTestSupport.startSignedIn();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    /** WebUtil's showCollect listener: style 1 answers name, id and type 1. */
    private final OnCollectFolderClickListener style1 = (name, id, type) -> {
        JSONObject result = new JSONObject();
        result.put("name", name);
        result.put("id", id);
        result.put("type", 1);
        answers.add(result.toJSONString());
    };

    /** showCollect style 1: the server's folders are listed; a tapped one goes back to the page. */
    @Test
    public void collectListHandsAPickedFolderOn() throws Exception {
        CollectListDialog dialog = CollectListDialog.getInstance(StubServer.TEACHER_TOKEN, NetRoutes.USER_ID, style1);
        View v = show(dialog);
        RecyclerView rv = v.findViewById(R.id.collect_rv);
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, v.findViewById(R.id.loading_pb).getVisibility());
        View second = itemAt(rv, 1);
        assertEquals("教案", ((TextView) second.findViewById(R.id.name_tv)).getText().toString());
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"name\":\"教案\",\"id\":\"f2\",\"type\":1}"), answers);
        assertFalse(dialog.isAdded());
    }

    /** The list's "new" opens the name dialog with the same listener; a blank name is refused. */
    @Test
    public void collectListMakesANewFolder() throws Exception {
        CollectListDialog list = CollectListDialog.getInstance(StubServer.TEACHER_TOKEN, NetRoutes.USER_ID, style1);
        show(list).findViewById(R.id.new_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isAdded());
        CollectNewDialog named = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            named = f instanceof CollectNewDialog ? (CollectNewDialog) f : named;
        }
        View v = named.getView();
        ((EditText) v.findViewById(R.id.name_et)).setText("  ");
        v.findViewById(R.id.ok_tv).performClick();
        assertEquals(activity.getString(R.string.collect_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.name_et)).setText(" 绘本 ");
        v.findViewById(R.id.ok_tv).performClick();
        assertEquals(List.of("{\"name\":\"绘本\",\"id\":\"\",\"type\":1}"), answers);
    }

    /** A failed load closes the list, touching its views on the main thread only. */
    @Test
    public void collectListClosesWhenTheServerIsGone() throws Exception {
        StubServer.stop();
        CollectListDialog dialog = CollectListDialog.getInstance(StubServer.TEACHER_TOKEN, NetRoutes.USER_ID, style1);
        dialog.show(activity.getSupportFragmentManager(), null);
        for (int i = 0; i < 100 && dialog.getView() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View loading = dialog.getView().findViewById(R.id.loading_pb);
        Thread.sleep(500); // the refused connection has failed on OkHttp's thread by now
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> !dialog.isAdded());
        assertTrue(answers.isEmpty());
    }

    /** showCollect style 2: the old name is filled in and the new one goes back. */
    @Test
    public void renameFolder() {
        CollectNewDialog dialog = CollectNewDialog.getInstance("默认收藏夹", (name, id, type) -> answers.add(name));
        View v = show(dialog);
        EditText et = v.findViewById(R.id.name_et);
        assertEquals("默认收藏夹", et.getText().toString());
        assertTrue(v.findViewById(R.id.ok_tv).isEnabled());
        et.setText("常用");
        v.findViewById(R.id.ok_tv).performClick();
        assertEquals(List.of("常用"), answers);
    }

    private static File[] pictures() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    /** showImages: opens on the given image with a counter; a long press saves it to the gallery. */
    @Test
    public void imageViewerSavesTheLongPressedImage() throws Exception {
        String url = StubServer.START_IMAGE_URL;
        View v = show(ImgViewDiaglog.getInstance(new ArrayList<>(Arrays.asList(url, url, url)), "春游", 1));
        assertEquals("2/3", ((TextView) v.findViewById(R.id.counter_tv)).getText().toString());
        assertEquals("春游", ((TextView) v.findViewById(R.id.content_tv)).getText().toString());
        itemAt(v.findViewById(R.id.rv), 1).findViewById(R.id.iv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_tv).performClick();
        await(() -> pictures().length == 1);
        assertEquals(".png", pictures()[0].getName().substring(pictures()[0].getName().lastIndexOf('.')));
        await(() -> activity.getString(R.string.saved_to_gallery).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** playVideo: a local file plays at once, and a long press offers nothing to save. */
    @Test
    public void localVideoPlays() {
        VideoBrowserFragment fragment = VideoBrowserFragment.getInstance("/sdcard/DCIM/clip.mp4", null);
        View v = show(fragment);
        VideoView video = v.findViewById(R.id.aliyun_play_view);
        assertEquals("/sdcard/DCIM/clip.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertFalse(v.performLongClick());
    }

    /** playVideoWithID: the play URL comes from PLAYINFO_AUTH, is cached, and a long press saves it. */
    @Test
    public void videoByIdPlaysCachesAndSaves() throws Exception {
        View v = show(VideoBrowserFragment.getInstance(StubServer.TEACHER_TOKEN, NetRoutes.VIDEO_ID, null, null));
        VideoView video = v.findViewById(R.id.aliyun_play_view);
        await(video::isPlaying);
        assertEquals(StubServer.fileUrl(NetRoutes.VIDEO_ID + ".mp4"), shadowOf(video).getVideoURIString());
        await(() -> FileUtils.getVideoPath(NetRoutes.VIDEO_ID) != null);

        assertTrue(v.performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.save_tv).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                NetRoutes.VIDEO_ID + ".mp4");
        await(saved::isFile);
        assertEquals("stub video " + NetRoutes.VIDEO_ID, new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
