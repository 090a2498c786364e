package com.dormenix.kgteacher;

import static com.dormenix.kgteacher.AppRun.called;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.demo.crop.AliyunVideoCropActivity;
import com.aliyun.demo.crop.MediaActivity;
import com.dormenix.kgteacher.activity.CameraActivity;
import com.dormenix.kgteacher.activity.ImageCropActivity4Camera;
import com.dormenix.kgteacher.activity.WebActivity;
import com.dormenix.kgteacher.dialog.AlertDialog;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.MediaTable;
import com.ixvafen.imagepicker.ui.ImageCropActivity;
import com.ixvafen.imagepicker.ui.ImageEditActivity;
import com.ixvafen.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.UploadRoutes;

/**
 * J18-J24 and J11's images: the pages' pick, clip and upload handlers, driven through the bridge
 * as the pages drive them, over pictures and videos put into MediaStore, uploading to the server
 * stand-in's bucket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadsTest {
    private final AppRun run = new AppRun();
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The picker is one instance for the whole run: start each test in its default multi mode,
        // without filters.
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setUseFilter(false);
        main = run.launchAsTeacher(true);
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        run.closeAll();
        StubServer.stop();
    }

    private UploadRoutes uploads() {
        return server.uploads();
    }

    /** Today's c1 (red, 80 x 60), c2 (green, 60 x 80), c3 (blue, 80 x 60) in Camera; the table. */
    private static MediaTable putPictures() throws Exception {
        MediaTable media = MediaTable.install();
        long now = System.currentTimeMillis() / 1000;
        media.add("Camera", "c1.jpg", Color.RED, 80, 60, now - 10);
        media.add("Camera", "c2.jpg", Color.GREEN, 60, 80, now - 20);
        media.add("Camera", "c3.jpg", Color.BLUE, 80, 60, now - 30);
        return media;
    }

    private static String picture(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media/Camera/" + name).getAbsolutePath();
    }

    private BridgeWebView homePage() {
        ViewPager pager = main.findViewById(R.id.main_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).requireView().findViewById(R.id.web);
    }

    /** The home page opens a window on this route, as its newWindow does; its web view. */
    private BridgeWebView window(String url) {
        run.page(homePage(), "newWindow", "{\"url\":\"" + url + "\",\"title\":\"t\"}");
        return run.until(WebActivity.class, 5000).findViewById(R.id.web);
    }

    /** The page's replies to cb1, oldest first. */
    private static List<JSONObject> replies(BridgeWebView web) {
        List<JSONObject> out = new ArrayList<>();
        for (String m : web.getMessagesSentToPage()) {
            JSONObject message = JSON.parseObject(m);
            if ("cb1".equals(message.getString("responseId"))) {
                out.add(JSON.parseObject(message.getString("responseData")));
            }
        }
        return out;
    }

    /** Waits for the n-th reply (from 1) to cb1. */
    private JSONObject reply(BridgeWebView web, int n) {
        run.until(() -> replies(web).size() >= n, 10000);
        return replies(web).get(n - 1);
    }

    /** The picker once its grid shows: camera cell, today's header, then c1, c2, c3. */
    private ImageGridActivity grid() {
        ImageGridActivity grid = run.until(ImageGridActivity.class, 5000);
        RecyclerView rv = grid.findViewById(R.id.recycler);
        run.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 2 && rv.getChildCount() > 2, 5000);
        return grid;
    }

    /** Taps the view with this id in the grid's cell at this position. */
    private void tap(Activity grid, int position, int id) {
        RecyclerView rv = grid.findViewById(R.id.recycler);
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        View cell = rv.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? cell : cell.findViewById(id)).performClick();
        run.settle();
    }

    /** Picks the picture in this cell and presses OK, in the picker's multi mode. */
    private void pickOne(ImageGridActivity grid, int position) {
        tap(grid, position, R.id.cb_check);
        grid.findViewById(R.id.btn_ok).performClick();
    }

    /** Presses OK on a crop screen once its picture shows. */
    private void crop(Activity screen) {
        ImageView view = screen.findViewById(R.id.cv_crop_image);
        run.until(() -> view.getDrawable() != null, 5000);
        screen.findViewById(R.id.btn_ok).performClick();
    }

    /** Presses OK (or cancel) on the upload confirm dialog. */
    private void confirm(Activity screen, boolean ok) {
        AlertDialog dialog = (AlertDialog) ((WebActivity) screen).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlertDialog).findFirst().get();
        dialog.requireView().findViewById(ok ? R.id.ok_tv : R.id.cancel_tv).performClick();
        run.settle();
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static JSONObject lastCall(BridgeWebView web, String handler) {
        JSONObject last = null;
        for (String m : web.getMessagesSentToPage()) {
            JSONObject message = JSON.parseObject(m);
            if (handler.equals(message.getString("handlerName"))) {
                last = JSON.parseObject(message.getString("data"));
            }
        }
        return last;
    }

    /**
     * J24 from this page: a 10 s video put into MediaStore (with its first frame) is chosen and
     * taken whole; the page's answer: the clip's path, its first frame as the thumbnail and its size.
     */
    private JSONObject clip(BridgeWebView web) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaTable.install();
        File video = MediaTable.addVideo("DCIM/Camera", "a.mp4", "video/mp4", 10000, 4096, 1);
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        run.page(web, "mediaClipping", null);
        MediaActivity media = run.until(MediaActivity.class, 5000);
        GridView grid = media.findViewById(R.id.aliyun_media_grid);
        run.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1, 5000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AliyunVideoCropActivity crop = run.until(AliyunVideoCropActivity.class, 5000);
        crop.onVideoSizeChanged(null, 720, 1280);
        crop.findViewById(R.id.aliyun_next).performClick();
        JSONObject answer = reply(web, 1);
        assertEquals(video.getPath(), answer.getString("videoPath"));
        assertEquals(72, answer.getIntValue("width"));
        assertEquals(128, answer.getIntValue("height"));
        assertTrue(Color.blue(BitmapFactory.decodeFile(answer.getString("imagePath")).getPixel(5, 5)) > 200);
        return answer;
    }

    private byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** J18 in a window and the home tab: picked pictures come back with their paths and sizes, a turned one's (EXIF 270°) turned. */
    @Test
    public void getPicturesAnswersPathsAndSizes() throws Exception {
        putPictures();
        ExifInterface exif = new ExifInterface(picture("c3.jpg"));
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
        exif.saveAttributes();
        BridgeWebView web = window("editAct");
        run.page(web, "getPictures", "{\"maximumImagesCount\":9,\"tailorFlag\":false,\"playType\":0,\"rate\":0}");
        ImageGridActivity grid = grid();
        tap(grid, 3, R.id.cb_check);
        tap(grid, 2, R.id.cb_check);
        tap(grid, 4, R.id.cb_check);
        grid.findViewById(R.id.btn_ok).performClick();

        JSONObject answer = reply(web, 1);
        assertEquals(1, answer.getIntValue("type"));
        JSONArray images = answer.getJSONArray("images");
        assertEquals(3, images.size());
        assertEquals(picture("c2.jpg"), images.getJSONObject(0).getString("path"));
        assertEquals(60, images.getJSONObject(0).getIntValue("width"));
        assertEquals(80, images.getJSONObject(0).getIntValue("height"));
        assertEquals(picture("c1.jpg"), images.getJSONObject(1).getString("path"));
        assertEquals(80, images.getJSONObject(1).getIntValue("width"));
        assertEquals(60, images.getJSONObject(2).getIntValue("width"));
        assertEquals(80, images.getJSONObject(2).getIntValue("height"));

        run.top().finish();
        run.settle().page(homePage(), "getPictures", "{\"maximumImagesCount\":9,\"rate\":0}");
        pickOne(grid(), 4);
        JSONObject turned = reply(homePage(), 1).getJSONArray("images").getJSONObject(0);
        assertEquals(60, turned.getIntValue("width"));
        assertEquals(80, turned.getIntValue("height"));
    }

    /** J18 in the home tab with a token: the first picture is uploaded and its address comes back. */
    @Test
    public void getPicturesWithATokenUploadsTheFirst() throws Exception {
        putPictures();
        BridgeWebView home = homePage();
        run.page(home, "getPictures", "{\"maximumImagesCount\":9,\"rate\":0,\"token\":\"" + StubServer.TEACHER_TOKEN + "\"}");
        ImageGridActivity grid = grid();
        tap(grid, 4, R.id.cb_check);
        tap(grid, 2, R.id.cb_check);
        grid.findViewById(R.id.btn_ok).performClick();

        JSONObject answer = reply(home, 1);
        assertEquals(answer.toString(), 1, answer.getIntValue("type"));
        String url = answer.getJSONArray("images").getString(0);
        assertTrue(url, url.startsWith(UploadRoutes.BUCKET + ".oss-cn-hangzhou.aliyuncs.com/"));
        assertEquals(1, uploads().objectKeys().size());
        assertArrayEquals(bytes(picture("c3.jpg")), uploads().object("https://" + url));
    }

    /** J19: with tailorFlag the one picture is cropped, and the crop's file comes back at the output size. */
    @Test
    public void getPicturesCrops() throws Exception {
        putPictures();
        BridgeWebView web = window("editAct");
        run.page(web, "getPictures", "{\"maximumImagesCount\":1,\"tailorFlag\":true,\"rate\":0}");
        tap(grid(), 3, R.id.iv_thumb);
        crop(run.until(ImageCropActivity.class, 5000));

        JSONObject image = reply(web, 1).getJSONArray("images").getJSONObject(0);
        int size = ImagePicker.getInstance().getOutPutX();
        assertEquals(size, image.getIntValue("width"));
        assertEquals(size, image.getIntValue("height"));
        Bitmap cropped = BitmapFactory.decodeFile(image.getString("path"));
        assertEquals(size, cropped.getWidth());
        assertEquals(size, cropped.getHeight());
        // c2 is green all over.
        int pixel = cropped.getPixel(size / 2, size / 2);
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
    }

    /**
     * J20: with playType 1 the two pictures go through the filter chosen for all, are saved to the
     * gallery, and the saved copies come back.
     */
    @Test
    public void getPicturesThroughFilters() throws Exception {
        MediaTable media = putPictures();
        BridgeWebView web = window("editAct");
        run.page(web, "getPictures", "{\"maximumImagesCount\":9,\"playType\":1,\"rate\":0}");
        ImageGridActivity grid = grid();
        tap(grid, 2, R.id.cb_check);
        tap(grid, 3, R.id.cb_check);
        grid.findViewById(R.id.btn_ok).performClick();
        ImageEditActivity edit = run.until(ImageEditActivity.class, 5000);
        // A slow drag to the second page, released without a fling, makes it the current one.
        RecyclerView pages = edit.findViewById(R.id.img_rv);
        float[] xs = {.95f, .6f, .25f, .25f, .25f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pages.dispatchTouchEvent(MotionEvent.obtain(0, i * 500, action, pages.getWidth() * xs[i], pages.getHeight() / 2f, 0));
        }
        assertEquals("2/2", ((TextView) edit.findViewById(R.id.title_tv)).getText().toString());
        RecyclerView filters = edit.findViewById(R.id.filter_rv);
        // The second tile after the original: 褐片 (sepia), then on every page.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        edit.findViewById(R.id.use_all_tv).performClick();
        edit.findViewById(R.id.next_tv).performClick();

        JSONArray images = reply(web, 1).getJSONArray("images");
        assertEquals(2, images.size());
        assertEquals(5, media.count());
        File gallery = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media"), "Pictures/kgteacher");
        assertEquals(2, gallery.list().length);
        for (int i = 0; i < 2; i++) {
            assertEquals(gallery, new File(images.getJSONObject(i).getString("path")).getParentFile());
        }
        JSONObject image = images.getJSONObject(0);
        String path = image.getString("path");
        assertFalse(path.equals(picture("c1.jpg")));
        assertEquals(80, image.getIntValue("width"));
        // Red through sepia: about (100, 89, 69).
        int pixel = BitmapFactory.decodeFile(path).getPixel(10, 10);
        assertEquals(100, Color.red(pixel), 8);
        assertEquals(89, Color.green(pixel), 8);
        assertEquals(69, Color.blue(pixel), 8);
    }

    /**
     * J21: the head picture through the sheet, the face-mode picker's camera cell (a shot not
     * written is refused) and its crop; base64 back. The next getPictures' camera cell is the
     * system camera's again.
     */
    @Test
    public void getClipHeadPicThroughTheCamera() throws Exception {
        putPictures();
        BridgeWebView web = window("editAct");
        run.page(web, "getClipHeadPic", null);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_tv).performClick();
        tap(grid(), 0, 0);
        CameraActivity camera = run.until(CameraActivity.class, 5000);
        // A shot that cannot be written is refused with a toast; the next one goes to the crop.
        File shot = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
        shot.delete();
        assertTrue(shot.mkdirs());
        camera.findViewById(R.id.picture).performClick();
        run.until(() -> camera.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(camera, run.top());
        assertTrue(shot.delete());
        camera.findViewById(R.id.picture).performClick();
        crop(run.until(ImageCropActivity4Camera.class, 5000));

        JSONObject answer = reply(web, 1);
        assertEquals(1, answer.getIntValue("type"));
        byte[] jpeg = Base64.decode(answer.getString("base64"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));

        // The next getPictures' camera cell opens the system camera, not the head-picture one.
        run.page(web, "getPictures", "{\"maximumImagesCount\":9,\"rate\":0}");
        ImageGridActivity grid = grid();
        tap(grid, 0, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(grid).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * J11: the editor's image button inserts the uploaded picture, also after a getPictures has
     * been answered; changeEditorPic answers its URL; an ended session's pick closes the waiting dialog.
     */
    @Test
    public void editorPicturesAreUploaded() throws Exception {
        putPictures();
        BridgeWebView web = window("editAct");
        run.page(web, "getPictures", "{\"maximumImagesCount\":9,\"rate\":0}");
        pickOne(grid(), 4);
        assertEquals(1, reply(web, 1).getIntValue("type"));
        String focus = "{\"size\":\"m\",\"bold\":0,\"align\":\"left\",\"color\":\"#000000\",\"actk\":\"%s\",\"ossPath\":\"editor/\",\"admin\":0,\"imgLength\":3}";
        run.page(web, "editorFocus", String.format(focus, StubServer.TEACHER_TOKEN));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_iv).performClick();
        pickOne(grid(), 2);
        run.until(() -> called(web, "setEditor"), 10000);
        String inserted = lastCall(web, "setEditor").getJSONArray("images").getString(0);
        assertTrue(inserted, inserted.startsWith("https://edus-image.oss-cn-hangzhou.aliyuncs.com/editor/"));
        assertArrayEquals(bytes(picture("c1.jpg")), uploads().object(inserted));

        run.page(web, "changeEditorPic", null);
        pickOne(grid(), 3);
        String url = reply(web, 2).getString("imageUrl");
        assertArrayEquals(bytes(picture("c2.jpg")), uploads().object(url));

        // With an ended session nothing is uploaded, and the waiting dialog goes.
        run.page(web, "editorFocus", String.format(focus, "ended-session"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_iv).performClick();
        pickOne(grid(), 2);
        run.until(WebActivity.class, 5000);
        run.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(2, uploads().objectKeys().size());
    }

    /** J22 off Wi-Fi: after the confirm the pictures are uploaded and their addresses come back. */
    @Test
    public void startUploadImageAfterTheConfirm() throws Exception {
        putPictures();
        BridgeWebView web = window("editAct");
        run.page(web, "startUploadImage", "{\"token\":\"" + StubServer.TEACHER_TOKEN + "\",\"ossPath\":\"act/\",\"imgArr\":[\""
                + picture("c1.jpg") + "\",\"" + picture("c2.jpg") + "\",\"" + picture("c3.jpg") + "\"]}");
        confirm(run.top(), true);
        assertEquals(1, reply(web, 1).getIntValue("type"));

        JSONArray images = reply(web, 2).getJSONArray("images");
        assertEquals(3, images.size());
        for (int i = 0; i < 3; i++) {
            String entry = images.getString(i);
            assertTrue(entry, entry.startsWith(i + "_edus-image.oss-cn-hangzhou.aliyuncs.com/act/"));
            assertArrayEquals(bytes(picture("c" + (i + 1) + ".jpg")), uploads().object("https://" + entry.substring(2)));
        }
    }

    /**
     * J22 quietly on Wi-Fi, from the class-dynamics window's new-post window: progress and the
     * new post reach the class-dynamics page, the post is stored with the uploaded pictures.
     */
    @Test
    public void startUploadImageQuietlyPostsTheClassBlog() throws Exception {
        putPictures();
        wifi();
        BridgeWebView dynamics = window("classDynamic");
        run.top().findViewById(R.id.dh_iv).performClick();
        BridgeWebView post = run.until(() -> run.top().findViewById(R.id.web) != dynamics, 5000).top().findViewById(R.id.web);
        run.page(post, "startUploadImage", "{\"isQuietly\":1,\"token\":\"" + StubServer.TEACHER_TOKEN + "\",\"ossPath\":\"act/\","
                + "\"content\":\"今天\",\"classId\":\"3\",\"fakeId\":\"f1\",\"imgArr\":[\""
                + picture("c1.jpg") + "\",\"" + picture("c2.jpg") + "\",\"" + picture("c3.jpg") + "\"]}");
        assertEquals(1, reply(post, 1).getIntValue("type"));

        run.until(() -> called(dynamics, "addActSuccess"), 10000);
        JSONObject progress = lastCall(dynamics, "getProgress");
        assertEquals(3, progress.getIntValue("current"));
        assertEquals(3, progress.getIntValue("total"));
        List<JSONObject> blogs = uploads().blogs();
        assertEquals(1, blogs.size());
        JSONObject added = lastCall(dynamics, "addActSuccess");
        assertEquals("f1", added.getString("fakeId"));
        assertEquals(blogs.get(0).getString("id"), added.getString("id"));
        JSONArray images = blogs.get(0).getJSONArray("posterImages");
        assertEquals(3, images.size());
        for (int i = 0; i < 3; i++) {
            JSONObject image = images.getJSONObject(i);
            String name = image.getString("imageUrl").substring(image.getString("imageUrl").lastIndexOf('/') + 1);
            assertEquals("c" + (image.getIntValue("order") + 1) + ".jpg", name);
            assertArrayEquals(bytes(picture(name)), uploads().object(image.getString("imageUrl")));
        }
    }

    /** J24 then J23 off Wi-Fi: the clip is chosen; after the confirm it and its cover are uploaded and their addresses come back. */
    @Test
    public void uploadVideoAfterTheConfirm() throws Exception {
        BridgeWebView web = window("editAct");
        JSONObject clip = clip(web);
        run.page(web, "uploadVideo", "{\"token\":\"" + StubServer.TEACHER_TOKEN + "\",\"ossPath\":\"video/\",\"videoPath\":\""
                + clip.getString("videoPath") + "\",\"coverUrl\":\"" + clip.getString("imagePath") + "\",\"width\":72,\"height\":128}");
        confirm(run.top(), true);
        assertEquals(1, reply(web, 2).getIntValue("type"));

        JSONObject answer = reply(web, 3);
        assertEquals("http://edus-image.oss-cn-hangzhou.aliyuncs.com/video/a.mp4", answer.getString("videoUrl"));
        assertEquals(128, answer.getIntValue("height"));
        assertArrayEquals(bytes(clip.getString("videoPath")), uploads().object(answer.getString("videoUrl")));
        assertNotNull(uploads().object(answer.getString("imageUrl")));
    }

    /** A cancelled pick and a cancelled confirm answer type 0; a refused token answers type 0 with the server's message, also to a pick, whose waiting dialog goes. */
    @Test
    public void cancelsAndARefusedTokenAnswerTypeZero() throws Exception {
        putPictures();
        BridgeWebView web = window("editAct");
        run.page(web, "getPictures", "{\"maximumImagesCount\":9,\"rate\":0}");
        grid().onBackPressed();
        assertEquals(0, reply(web, 1).getIntValue("type"));

        String upload = "{\"token\":\"%s\",\"ossPath\":\"act/\",\"imgArr\":[\"" + picture("c1.jpg") + "\"]}";
        run.page(web, "startUploadImage", String.format(upload, StubServer.TEACHER_TOKEN));
        confirm(run.top(), false);
        assertEquals(0, reply(web, 2).getIntValue("type"));

        wifi();
        run.page(web, "startUploadImage", String.format(upload, "ended-session"));
        assertEquals(1, reply(web, 3).getIntValue("type"));
        assertEquals(0, reply(web, 4).getIntValue("type"));
        assertEquals(stubserver.StubExchange.SESSION_ENDED_TEXT, ShadowToast.getTextOfLatestToast());
        assertTrue(uploads().objectKeys().isEmpty());

        // A picked picture with the refused token: type 0, and the waiting dialog goes.
        run.page(web, "getPictures", "{\"maximumImagesCount\":9,\"rate\":0,\"token\":\"ended-session\"}");
        pickOne(grid(), 2);
        assertEquals(0, reply(web, 5).getIntValue("type"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A quiet upload with a picture that can't be read posts no class blog. */
    @Test
    public void aQuietUploadWithAMissingPicturePostsNothing() throws Exception {
        putPictures();
        wifi();
        BridgeWebView web = window("editAct");
        run.page(web, "startUploadImage", "{\"isQuietly\":1,\"token\":\"" + StubServer.TEACHER_TOKEN + "\",\"ossPath\":\"act/\","
                + "\"classId\":\"3\",\"fakeId\":\"f2\",\"imgArr\":[\"" + picture("c1.jpg") + "\",\"" + picture("gone.jpg")
                + "\",\"" + picture("c3.jpg") + "\"]}");
        run.until(() -> uploads().objectKeys().size() == 2 && ShadowToast.getTextOfLatestToast() != null, 10000);
        run.run(1500);
        assertTrue(uploads().blogs().isEmpty());
        assertEquals(web.getContext().getString(R.string.acs_network_error), ShadowToast.getTextOfLatestToast());
    }
}
