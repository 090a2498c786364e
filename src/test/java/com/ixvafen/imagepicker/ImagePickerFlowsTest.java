/*
 * Drives the image picker's grid, preview and crop screens under Robolectric with native graphics,
 * over five images that setUp adds to a MediaStore table: three in Camera dated 10 to 30 s ago and
 * two in Download two days older. getPictures sets up the ImagePicker singleton for a limit and
 * crop choice. startGrid launches the grid and waits for it to fill, and cell lays out the
 * RecyclerView before fetching a holder. Robolectric records a started activity instead of running
 * it, so next builds it from its intent, and returnTo hands its result back; items reads the
 * picked images from a finished grid.
 */
package com.ixvafen.imagepicker;

import static com.dormenix.kgteacher.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgteacher.R;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.ui.ImageCropActivity;
import com.ixvafen.imagepicker.ui.ImageGridActivity;
import com.ixvafen.imagepicker.ui.ImagePreviewActivity;
import com.ixvafen.imagepicker.view.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The picker's jobs from ImageGridActivity, configured and started as WebActivity starts it, over
 * images put into MediaStore: today c1..c3 in Camera, two days ago d1, d2 in Download.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerFlowsTest {
    /**
     * Ids returned by MediaTable for the images whose ids the tests check.
     */
    private long c1, c2, d1, d2;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage and camera permissions before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaTable media = MediaTable.install();
        // The times are in seconds, so milliseconds are divided by 1000, and 2 * 86400 is two
        // days.
        long now = System.currentTimeMillis() / 1000;
        c1 = media.add("Camera", "c1.jpg", Color.RED, 80, 60, now - 10);
        c2 = media.add("Camera", "c2.jpg", Color.GREEN, 80, 60, now - 20);
        media.add("Camera", "c3.jpg", Color.BLUE, 80, 60, now - 30);
        d1 = media.add("Download", "d1.jpg", Color.RED, 60, 80, now - 2 * 86400);
        // d2 is 10 s older than d1, so the grid order is camera cell, today's header, c1, c2, c3,
        // the older header, d1, d2, as the first test relies on.
        d2 = media.add("Download", "d2.jpg", Color.YELLOW, 60, 80, now - 2 * 86400 - 10);
    }

    /** As WebActivity's getPictures sets the picker (rate 0: the 3/4-width square). */
    private static void getPictures(int limit, boolean tailor) {
        ImagePicker picker = ImagePicker.getInstance();
        picker.setSaveRectangle(true);
        picker.setStyle(CropImageView.Style.RECTANGLE);
        picker.setSelectLimit(limit);
        picker.setCrop(tailor);
        picker.setUseFilter(false);
        // Multi-select only when not cropping.
        picker.setMultiMode(!tailor);
        // Divides by 4 before multiplying, so integer division drops the remainder first: a width
        // of 1080 gives 270 * 3 = 810.
        int size = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 4 * 3;
        picker.setFocusWidth(size);
        picker.setFocusHeight(size);
        picker.setOutPutX(size);
        picker.setOutPutY(size);
    }

    private static ImageGridActivity startGrid() {
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)).setup().get();
        RecyclerView rv = grid.findViewById(R.id.recycler);
        // The camera cell alone is one item and one child, so more than one of each means images
        // have loaded and been laid out.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1 && rv.getChildCount() > 1, 5000);
        return grid;
    }

    private static View cell(Activity grid, int position) {
        RecyclerView rv = grid.findViewById(R.id.recycler);
        // Measures and lays out the RecyclerView at its current size so holders exist for the
        // asked position; findViewHolderForAdapterPosition returns null for a position that isn't
        // laid out, and then itemView throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the activity the given one started last, with its intent. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the intent last started for a result; the class name check fails if the screen
        // started something else.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnTo(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // Delivers the finished screen's result code and intent to the caller's onActivityResult,
        // matched by the intent the caller started.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ImageItem> items(Activity done) {
        assertEquals(1004, shadowOf(done).getResultCode());
        // The picked images come back as a serializable ArrayList under extra_result_items.
        return (ArrayList<ImageItem>) shadowOf(done).getResultIntent().getSerializableExtra("extra_result_items");
    }

    @Test
    public void multiPickWithDaySelectAllLimitFolderSwitchAndPreview() throws Exception {
        getPictures(3, false);
        ImageGridActivity grid = startGrid();
        // camera, today's header, c1 c2 c3, the older header, d1 d2
        cell(grid, 5).findViewById(R.id.select_all_tv).performClick();
        // c1 at position 2 makes three, the limit; c2 at position 3 is refused with a toast, and
        // the count stays 3.
        cell(grid, 2).findViewById(R.id.cb_check).performClick();
        cell(grid, 3).findViewById(R.id.cb_check).performClick();
        assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ImagePicker.getInstance().getSelectImageCount());
        assertEquals("完成(3/3)", ((TextView) grid.findViewById(R.id.btn_ok)).getText().toString());

        // The Download folder, then back to all images.
        for (int folder : new int[]{2, 0}) {
            grid.findViewById(R.id.btn_dir).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView list = popup.getContentView().findViewById(R.id.listView);
            list.performItemClick(list.getAdapter().getView(folder, null, list), folder, folder);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView rv = grid.findViewById(R.id.recycler);
            assertEquals(folder == 2 ? 4 : 8, rv.getAdapter().getItemCount());
            // The fully selected day (d1, d2) offers to unselect all.
            assertEquals("全不选", ((TextView) cell(grid, folder == 2 ? 1 : 5).findViewById(R.id.select_all_tv)).getText().toString());
        }
        assertEquals("全部图片", ((TextView) grid.findViewById(R.id.btn_dir)).getText().toString());

        // Previewing from a cell and going back leaves the grid open.
        cell(grid, 6).findViewById(R.id.iv_thumb).performClick();
        ImagePreviewActivity preview = next(grid, ImagePreviewActivity.class).get();
        assertEquals("4/5", ((TextView) preview.findViewById(R.id.tv_des)).getText().toString());
        // Back from the preview returns a result, and the grid stays open.
        preview.onBackPressed();
        returnTo(grid, preview);
        assertFalse(grid.isFinishing());

        // The preview button: d1 is unselected there, then done.
        grid.findViewById(R.id.btn_preview).performClick();
        preview = next(grid, ImagePreviewActivity.class).get();
        preview.findViewById(R.id.cb_check).performClick();
        preview.findViewById(R.id.btn_ok).performClick();
        returnTo(grid, preview);
        // Selection order is kept: d1 and d2 came from select all, then c1. With d1 removed, d2
        // and c1 are renumbered 1 and 2.
        ArrayList<ImageItem> result = items(grid);
        assertEquals(2, result.size());
        assertEquals(d2, result.get(0).getImageId());
        assertEquals(1, result.get(0).getSelectIndex());
        assertEquals(c1, result.get(1).getImageId());
        assertEquals(2, result.get(1).getSelectIndex());
        // An item's uri is the MediaStore content URI followed by its id.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + c1, result.get(1).getUri());
    }

    @Test
    public void imagesThePageSendsComeBackSelectedAndNumbered() throws Exception {
        getPictures(9, false);
        ArrayList<ImageItem> sent = new ArrayList<>();
        sent.add(new ImageItem(d1));
        sent.add(new ImageItem(c2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class);
        // The page's earlier picks go in as IMAGES, carrying only ids.
        intent.putExtra("IMAGES", sent);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        RecyclerView rv = grid.findViewById(R.id.recycler);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1, 5000);

        ArrayList<ImageItem> selected = ImagePicker.getInstance().getSelectedImages();
        // The sent d1 is replaced by the adapter's own item at position 6, the same object, so the
        // grid shows it selected.
        assertTrue(selected.get(0) == ((com.ixvafen.imagepicker.adapter.ImageRecyclerAdapter) rv.getAdapter()).getItem(6));
        // c2 was sent second, so it gets index 2.
        assertEquals(2, selected.get(1).getSelectIndex());
        assertEquals("完成(2/9)", ((TextView) grid.findViewById(R.id.btn_ok)).getText().toString());
        // Unchecking d1 leaves c2 first, renumbered to 1.
        cell(grid, 6).findViewById(R.id.cb_check).performClick();
        assertEquals(1, selected.get(0).getSelectIndex());
    }

    @Test
    public void leavingTheCropScreenKeepsTheGridOpen() throws Exception {
        // Limit 1 with crop on means single mode, so tapping a thumbnail opens the crop screen.
        getPictures(1, true);
        ImageGridActivity grid = startGrid();
        cell(grid, 2).findViewById(R.id.iv_thumb).performClick();
        ImageCropActivity crop = next(grid, ImageCropActivity.class).get();
        // Back on the crop screen finishes it, and its result leaves the grid open.
        crop.findViewById(R.id.btn_back).performClick();
        returnTo(grid, crop);
        assertFalse(grid.isFinishing());
    }
}
