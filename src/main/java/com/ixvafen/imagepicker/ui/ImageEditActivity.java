/*
 * Lets the user page through a list of images, apply colour filters to one page or to all of them,
 * delete pages, and return the list. Images arrive as a Serializable extra and feed
 * ImageEditAdapter in a paging RecyclerView. A second list offers the original plus nineteen
 * filters through ImageFilterAdapter, which calls filterClick. mCurrentPosition, kept up to date
 * by the snap helper and the delete button, picks the page a filter goes to. Next either returns
 * at once or, when any image carries a matrix, hands those images to FileUtils.saveImageToGallery
 * and finishes only when a SaveEndEvent reaches onSaveEnd on the main thread.
 */
package com.ixvafen.imagepicker.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvafen.imagepicker.adapter.ImageEditAdapter;
import com.ixvafen.imagepicker.adapter.ImageFilterAdapter;
import com.ixvafen.imagepicker.bean.ColorFilterItem;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.event.SaveEndEvent;
import com.ixvafen.imagepicker.util.BeautyUtil;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageEditActivity extends AppCompatActivity implements ImageFilterAdapter.FilterClick, View.OnClickListener {
    /**
     * Last filter picked, kept so that switching use-all on can apply it to every image at once.
     */
    private ColorMatrix mCurrentColorMatrix;
    private ArrayList<ImageItem> mImageItems;
    private ImageEditAdapter mAdapter;
    private TextView mTitleTV;
    private int mImagesCount;
    private long mLastClickTime;
    private ImageView mDeleteIV;
    /**
     * Page that a filter or a delete applies to; it starts at 0 and is updated on each snap and
     * after each deletion.
     */
    private int mCurrentPosition;
    /**
     * Counts taps on the use-all button; an odd count means filters go to every image.
     */
    private int mUseAll;
    private ProgressDialog mProgressDialog;

    /**
     * Launches for a result; the list travels as a Serializable extra under "images", which
     * onCreate reads back.
     */
    public static void startActivity(AppCompatActivity activity, ArrayList<ImageItem> imageItems, int requestCode) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.putExtra("images", imageItems);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onSaveEnd receive SaveEndEvent, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_image_edit);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mTitleTV = findViewById(R.id.title_tv);
        RecyclerView imgRV = findViewById(R.id.img_rv);
        findViewById(R.id.next_tv).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        mDeleteIV = findViewById(R.id.delete_iv);
        mDeleteIV.setOnClickListener(this);
        findViewById(R.id.use_all_tv).setOnClickListener(this);
        imgRV.setHasFixedSize(true);
        RecyclerView filterRV = findViewById(R.id.filter_rv);
        filterRV.setHasFixedSize(true);
        filterRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 30-pixel gap (raw pixels, not dp) to the left of every filter thumbnail.
                outRect.left = 30;
            }
        });
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("images");
        mImagesCount = mImageItems.size();
        // With only one image the delete button is hidden, so deletion can never empty the list.
        if (mImagesCount == 1) {
            mDeleteIV.setVisibility(View.GONE);
        } else {
            mDeleteIV.setVisibility(View.VISIBLE);
        }
        mAdapter = new ImageEditAdapter(mImageItems, this);
        imgRV.setAdapter(mAdapter);
        List<ColorFilterItem> colorFilterItemList = new ArrayList<>();
        List<float[]> matrixList = new ArrayList<>();
        matrixList.add(BeautyUtil.colormatrix_huguang);
        matrixList.add(BeautyUtil.colormatrix_hepian);
        matrixList.add(BeautyUtil.colormatrix_landiao);
        matrixList.add(BeautyUtil.colormatrix_qingning);
        matrixList.add(BeautyUtil.colormatrix_yese);
        matrixList.add(BeautyUtil.colormatrix_fugu);
        matrixList.add(BeautyUtil.colormatrix_huan_huang);
        matrixList.add(BeautyUtil.colormatrix_jiuhong);
        matrixList.add(BeautyUtil.colormatrix_chuan_tong);
        matrixList.add(BeautyUtil.colormatrix_ruise);
        matrixList.add(BeautyUtil.colormatrix_gete);
        matrixList.add(BeautyUtil.colormatrix_menghuan);
        matrixList.add(BeautyUtil.colormatrix_langman);
        matrixList.add(BeautyUtil.colormatrix_danya);
        matrixList.add(BeautyUtil.colormatrix_jiao_pian);
        matrixList.add(BeautyUtil.colormatrix_guangyun);
        matrixList.add(BeautyUtil.colormatrix_heibai);
        matrixList.add(BeautyUtil.colormatrix_huaijiu);
        matrixList.add(BeautyUtil.colormatrix_fanse);

        // Names pair with matrixList by index, and the loop below reads both up to 19, so adding a
        // filter means extending both lists and the loop bound.
        String[] nameArr = new String[]{"湖光掠影", "褐片", "蓝调", "清宁", "夜色", "复古", "泛黄", "酒红", "传统", "锐色", "哥特", "梦幻", "浪漫", "淡雅", "胶片", "光晕", "黑白", "怀旧", "胶片2"};
        // Entry 0 gets a name but no matrix and stands for the unfiltered picture.
        ColorFilterItem originalItem = new ColorFilterItem();
        originalItem.setName("原图");
        colorFilterItemList.add(originalItem);
        for (int i = 0; i < 19; i++) {
            ColorFilterItem colorFilterItem = new ColorFilterItem();
            ColorMatrix colorMatrix = new ColorMatrix(matrixList.get(i));
            colorFilterItem.setColorMatrix(colorMatrix);
            colorFilterItem.setName(nameArr[i]);
            colorFilterItemList.add(colorFilterItem);
        }
        filterRV.setAdapter(new ImageFilterAdapter(this, colorFilterItemList, this));
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int positionIndex = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                mCurrentPosition = positionIndex;
                // The snap target can be one past the last page; only the tracked and displayed
                // position is clamped, while the raw index is returned to the snap helper.
                // Example: with 3 images, a target of 3 becomes position 2.
                if (mCurrentPosition == mImagesCount) {
                    --mCurrentPosition;
                }
                mTitleTV.setText(getString(R.string.count_format, (mCurrentPosition + 1), mImagesCount));
                return positionIndex;
            }

            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                // A drag released without a fling snaps to this view with no target query above,
                // so the page it shows becomes the current one here.
                View snapView = super.findSnapView(layoutManager);
                if (snapView != null) {
                    mCurrentPosition = layoutManager.getPosition(snapView);
                    mTitleTV.setText(getString(R.string.count_format, (mCurrentPosition + 1), mImagesCount));
                }
                return snapView;
            }
        };
        pagerSnapHelper.attachToRecyclerView(imgRV);
        // Before any snap, position 0 is shown as the first page.
        mTitleTV.setText(getString(R.string.count_format, (mCurrentPosition + 1), mImagesCount));
        mUseAll = 0;
    }

    @Override
    public void filterClick(ColorMatrix colorMatrix) {
        mCurrentColorMatrix = colorMatrix;
        // -1 is the position passed when use-all is on; otherwise only the current page gets the
        // matrix.
        if (mUseAll % 2 == 1) {
            mAdapter.setColorFilter(mCurrentColorMatrix, -1);
        } else {
            mAdapter.setColorFilter(mCurrentColorMatrix, mCurrentPosition);
        }
    }

    /**
     * Only items that already carry a matrix are saved. With none, the list goes back unchanged
     * straight away; otherwise the activity waits for onSaveEnd before finishing.
     */
    private void saveFilterBitmap() {
        List<ImageItem> imageItemList = new ArrayList<>();
        for (ImageItem imageItem : mImageItems) {
            if (null == imageItem.getColorMatrix()) {
                continue;
            }
            imageItemList.add(imageItem);
        }
        if (imageItemList.size() > 0) {
            try {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage(getString(R.string.app_progress_wait));
                }
                mProgressDialog.show();
            } catch (Exception e) {
            }
            FileUtils.saveImageToGallery(imageItemList);
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_result_items", mImageItems);
            setResult(1004, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveEnd(SaveEndEvent event) {
        // An event that arrives after the activity has started finishing is ignored.
        if (isFinishing()) {
            return;
        }
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // The saved pictures carry the filters, so every matrix is cleared before the list goes
        // into the Intent as a Serializable extra (ColorMatrix is not Serializable; the field is
        // transient).
        for (ImageItem imageItem : mImageItems) {
            if (null == imageItem.getColorMatrix()) {
                continue;
            }
            imageItem.setColorMatrix(null);
        }
        Intent intent = new Intent();
        intent.putExtra("extra_result_items", mImageItems);
        setResult(1004, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_tv:
                saveFilterBitmap();
                break;
            case R.id.delete_iv:
                long nowTime = System.currentTimeMillis();
                // Taps within 1000 ms of the last accepted one are ignored, so a double tap cannot
                // delete two images.
                if (nowTime - mLastClickTime > 1000) {
                    mLastClickTime = nowTime;
                    mAdapter.removeImage(mCurrentPosition);
                    --mImagesCount;
                    // Deleting the last page moves the position back. Example: with 3 images on
                    // page index 2, removal leaves a count of 2, equal to the position, so the
                    // position becomes 1. Deleting an earlier page keeps the index, which then
                    // points at the next image.
                    if (mCurrentPosition == mImagesCount) {
                        --mCurrentPosition;
                    }
                    mTitleTV.setText(getString(R.string.count_format, (mCurrentPosition + 1), mImagesCount));
                    // Once one image remains the button is hidden, matching the rule set in
                    // onCreate.
                    if (mImagesCount == 1) {
                        mDeleteIV.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.back_iv:
                // Goes back without setting a result here.
                onBackPressed();
                break;
            case R.id.use_all_tv:
                ++mUseAll;
                // Turning use-all on with a filter already picked applies that filter to every
                // image straight away; turning it off makes no adapter call.
                boolean useAllFlag = mUseAll % 2 == 1;
                view.setSelected(useAllFlag);
                if (useAllFlag && null != mCurrentColorMatrix) {
                    mAdapter.setColorFilter(mCurrentColorMatrix, -1);
                }
                break;
        }
    }
}
