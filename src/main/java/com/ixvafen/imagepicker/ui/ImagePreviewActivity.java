/*
 * Shows images full screen in a pager, one page each, with a check box that adds the current image
 * to, or removes it from, the ImagePicker singleton's selection while keeping the selection
 * numbers in order. The paged list comes either from the Intent or from DataHolder. The check box
 * and counter follow the page through updatePage, and the done button's label follows the
 * selection count through the picker's selection callback. Done either returns the selection
 * directly or, when filtering is on, passes it through ImageEditActivity and returns that screen's
 * result; back returns the selection with a different code.
 */
package com.ixvafen.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.video.common.utils.ToastUtils;
import com.ixvafen.imagepicker.DataHolder;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * Pages through the images ImageGridActivity gives it (the current folder through DataHolder, or
 * the selection as "extra_image_items") and selects or unselects them in the picker's live list.
 * Done returns 1004 with "extra_result_items"; back returns 1005, so the grid stays open.
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener,
        ImagePicker.OnImageSelectedListener {

    private ImagePicker imagePicker;
    private ArrayList<ImageItem> mImageItems;      //预览的图片
    private ArrayList<ImageItem> selectedImages;   //已选中的图片
    private int mCurrentPosition;
    private TextView mTitleCount, mBtnOk;
    private CheckBox mCbCheck;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        imagePicker = ImagePicker.getInstance();
        imagePicker.addOnImageSelectedListener(this);
        selectedImages = imagePicker.getSelectedImages();
        // The page to open on; it must be a valid index into mImageItems, since updatePage reads
        // that element right away.
        mCurrentPosition = getIntent().getIntExtra("selected_image_position", 0);
        if (getIntent().getBooleanExtra("extra_from_items", false)) {
            // A copy of the selection, so unselecting here keeps the page; the live objects stand
            // in for the ones that came through the Intent.
            mImageItems = new ArrayList<>((ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items"));
            for (int i = 0; i < mImageItems.size(); i++) {
                // indexOf matches by ImageItem.equals, so an item deserialized from the Intent
                // finds its selected counterpart; swapping that counterpart in makes later
                // setSelectIndex calls act on the selection's own objects.
                int index = selectedImages.indexOf(mImageItems.get(i));
                if (index >= 0) {
                    mImageItems.set(i, selectedImages.get(index));
                }
            }
        } else {
            // Otherwise the whole current folder is paged, handed over through DataHolder under
            // this key rather than in the Intent.
            mImageItems = (ArrayList<ImageItem>) DataHolder.getInstance().retrieve("dh_current_image_folder_items");
        }

        findViewById(R.id.back_iv).setOnClickListener(this);
        mTitleCount = findViewById(R.id.tv_des);
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mCbCheck = findViewById(R.id.cb_check);
        mCbCheck.setOnClickListener(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PreviewAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                updatePage();
            }
        });
        // Moves to the start page without animation. For position 0 no page change occurs, so
        // onPageSelected may not fire, hence the explicit updatePage next.
        viewPager.setCurrentItem(mCurrentPosition, false);
        updatePage();
        // Called by hand with dummy arguments only to set the done button's label and enabled
        // state from the current count; the arguments are ignored.
        onImageSelected(0, null, false);
    }

    private void updatePage() {
        // contains relies on ImageItem.equals; the counter is one-based, e.g. position 2 of 12
        // images shows 3 and 12.
        mCbCheck.setChecked(selectedImages.contains(mImageItems.get(mCurrentPosition)));
        mTitleCount.setText(getString(R.string.count_format, mCurrentPosition + 1, mImageItems.size()));
    }

    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // Every callback, whatever image changed, rebuilds the label from the total count; with
        // none selected the button is disabled.
        int count = imagePicker.getSelectImageCount();
        if (count > 0) {
            mBtnOk.setText(getString(R.string.select_complete, count, imagePicker.getSelectLimit()));
        } else {
            mBtnOk.setText(getString(R.string.complete));
        }
        mBtnOk.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cb_check) {
            ImageItem item = mImageItems.get(mCurrentPosition);
            // Taken before the removal, so the subList below spans exactly the images after the
            // one removed.
            int selectCount = selectedImages.size();
            int index = selectedImages.indexOf(item);
            if (index >= 0) {
                // The images after the removed one move up by one, as in the grid.
                for (ImageItem tmp : selectedImages.subList(index + 1, selectCount)) {
                    tmp.setSelectIndex(tmp.getSelectIndex() - 1);
                }
                imagePicker.addSelectedImageItem(mCurrentPosition, item, false);
            } else if (selectCount < imagePicker.getSelectLimit()) {
                // A new image takes the next number, e.g. 3 when two are selected; the limit check
                // above keeps the count within getSelectLimit.
                item.setSelectIndex(selectCount + 1);
                imagePicker.addSelectedImageItem(mCurrentPosition, item, true);
            } else {
                // At the limit nothing changes besides the toast.
                ToastUtils.show(this, getString(R.string.select_limit_1, imagePicker.getSelectLimit()));
            }
            // A CheckBox toggles itself before onClick runs, so the box is reset from the
            // selection; this undoes the toggle when the limit refused it.
            mCbCheck.setChecked(selectedImages.contains(item));
        } else if (id == R.id.btn_ok) {
            if (imagePicker.isUseFilter()) {
                // The editor's result comes back through onActivityResult under request code
                // 10000.
                ImageEditActivity.startActivity(this, selectedImages, 10000);
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", selectedImages);
                setResult(1004, intent);
                finish();
            }
        } else if (id == R.id.back_iv) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filtered images go on to the grid.
        if (requestCode == 10000 && resultCode == 1004) {
            setResult(1004, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The selection goes back on back as well, so the caller can refresh from it; code 1005
        // tells this apart from done.
        intent.putExtra("extra_result_items", selectedImages);
        setResult(1005, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The picker instance is shared, so the listener added in onCreate is removed here to stop
        // callbacks to this finished screen.
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }

    /**
     * Builds each page as a fresh ImageView with no recycling; the view itself is the page key,
     * which isViewFromObject checks by identity and destroyItem removes.
     */
    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView iv = new ImageView(ImagePreviewActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoadUtil.display(ImagePreviewActivity.this, iv, mImageItems.get(position).getPath());
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
