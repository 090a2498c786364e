/*
 * Shows one image folder in a grid grouped by day and keeps the picked images in the shared
 * ImagePicker until they are returned to the caller. onCreate seeds the selection from the intent,
 * then checks or requests storage permission and starts an ImageDataSource, which calls back
 * onImagesLoaded. That callback builds the grid list: a camera cell at position 0, then the images
 * with a header item inserted before the first image of each date. The folder popup rebuilds the
 * same layout for another folder. Selection changes come back through onImageSelected from the
 * picker and through imageSelect from the adapter, and both refresh the footer buttons, while a
 * scroll listener keeps the floating date bar and its select-all toggle in step with the first
 * visible cell.
 */
package com.ixvafen.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ToastUtils;
import com.ixvafen.imagepicker.DataHolder;
import com.ixvafen.imagepicker.ImageDataSource;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.adapter.ImageFolderAdapter;
import com.ixvafen.imagepicker.adapter.ImageRecyclerAdapter;
import com.ixvafen.imagepicker.bean.ImageFolder;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.view.FolderPopUpWindow;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.DateUtils;
import com.dormenix.kgteacher.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择主界面
 */
public class ImageGridActivity extends AppCompatActivity
        implements ImageDataSource.OnImagesLoadedListener, ImageRecyclerAdapter.OnImageItemClickListener,
        ImagePicker.OnImageSelectedListener, View.OnClickListener, ImageRecyclerAdapter.OnImageSelect {

    /**
     * Intent extra holding a serializable ArrayList of ImageItem to preselect; each entry gets a
     * 1-based select index in list order.
     */
    public static final String EXTRAS_IMAGES = "IMAGES";

    /**
     * Shared picker singleton that holds the selection, limit, modes and folders; this activity is
     * added as its listener in onCreate and removed in onDestroy.
     */
    private ImagePicker imagePicker;

    private ImageRecyclerAdapter mRecyclerAdapter;
    private ImageFolderAdapter mImageFolderAdapter;    //图片文件夹的适配器
    private FolderPopUpWindow mFolderPopupWindow;  //ImageSet的PopupWindow
    private List<ImageFolder> mImageFolders;             //所有的图片文件夹

    private FrameLayout mSuspensionFL;
    private TextView mDateTV, mSelectAllTV;

    private RecyclerView mRecyclerView;

    /**
     * One header item per distinct formatted take date of the shown folder, each carrying its
     * day's images via setImageItems; rebuilt on load and on every folder switch, and searched by
     * the scroll listener and onImageSelected.
     */
    private ArrayList<ImageItem> mTitleImageItems; //按日期分组的标题条目
    /**
     * Header whose day the floating bar shows; only the scroll listener assigns it, and the
     * select-all click reads it.
     */
    private ImageItem mCurrentImageItem; //当前悬浮显示的标题条目

    private TextView mBtnOk, mBtnDir, mBtnPre;  //确定，切换图片文件夹，预览

    private View mFooterBar;      //底部栏


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        imagePicker = ImagePicker.getInstance();
        imagePicker.clear();
        imagePicker.addOnImageSelectedListener(this);

        Intent data = getIntent();
        int size = 0;
        if (data != null && data.getExtras() != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(
                    EXTRAS_IMAGES);
            size = images == null ? 0 : images.size();
            if (size > 0) {
                // Numbering starts at 1 in extra order, so three images get badges 1, 2 and 3, the
                // same scheme select-all uses.
                int i = 1;
                for (ImageItem imageItem : images) {
                    imageItem.setSelectIndex(i++);
                }
                // Stored before any folder is loaded; onImagesLoaded later swaps these entries for
                // the matching instances from the first folder.
                imagePicker.setSelectedImages(images);
            }
        }

        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);

        findViewById(R.id.back_iv).setOnClickListener(this);       //关闭Activity
        mBtnOk = findViewById(R.id.btn_ok);  //确定按钮
        mBtnOk.setOnClickListener(this);
        mBtnDir = findViewById(R.id.btn_dir);
        mBtnDir.setOnClickListener(this);
        mBtnPre = findViewById(R.id.btn_preview);
        mBtnPre.setOnClickListener(this);

        mSuspensionFL = findViewById(R.id.title_fl);
        mDateTV = findViewById(com.aliyun.snap.R.id.date_tv);
        mSelectAllTV = findViewById(R.id.select_all_tv);
        mSelectAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentImageItem.isSelectAll()) {
                    mCurrentImageItem.setSelectAll(false);
                    mSelectAllTV.setText("全选");
                    // Removing the day's images leaves gaps in the badge numbers, so the rest are
                    // renumbered from 1: selected A1, B2, C3 with B removed become A1, C2.
                    imagePicker.getSelectedImages().removeAll(mCurrentImageItem.getImageItems());

                    int i = 1;
                    for (ImageItem tmp : imagePicker.getSelectedImages()) {
                        tmp.setSelectIndex(i++);
                    }

                } else {
                    int count = mCurrentImageItem.getImageItems().size();
                    // A day larger than the whole limit can never be selected at once, whatever is
                    // already picked.
                    if (count > imagePicker.getSelectLimit()) {
                        ToastUtils.show(ImageGridActivity.this,
                                getString(R.string.select_limit_1, imagePicker.getSelectLimit()));
                        return;
                    }

                    // Members already picked are not added again, so they must not count against
                    // the limit twice.
                    int total = 0;
                    for (ImageItem tmp : mCurrentImageItem.getImageItems()) {
                        if (imagePicker.getSelectedImages().contains(tmp)) {
                            total++;
                        }
                    }

                    // Example: the day has 5 images, 2 already picked, 7 picked in total, limit 9:
                    // 5 - 2 + 7 = 10 > 9, so a toast shows and nothing changes.
                    if (count - total + imagePicker.getSelectImageCount() > imagePicker.getSelectLimit()) {
                        ToastUtils.show(ImageGridActivity.this,
                                getString(R.string.select_limit_1, imagePicker.getSelectLimit()));
                        return;
                    }

                    mCurrentImageItem.setSelectAll(true);
                    mSelectAllTV.setText("全不选");
                    // New members are numbered after the current selection while already picked
                    // members keep their badge: with 4 picked and 3 new, they get 5, 6 and 7.
                    int i = imagePicker.getSelectedImages().size();
                    for (ImageItem tmp : mCurrentImageItem.getImageItems()) {
                        if (!imagePicker.getSelectedImages().contains(tmp)) {
                            ++i;
                            tmp.setSelectIndex(i);
                            imagePicker.getSelectedImages().add(tmp);
                        }
                    }
                }

                // The selection list was edited directly here, so the footer and the grid's
                // checkmarks are refreshed by hand.
                ImageGridActivity.this.imageSelect();

                mRecyclerAdapter.notifyDataSetChanged();

            }
        });

        mFooterBar = findViewById(R.id.footer_bar);

        // In single mode a tap on an image ends the pick in onImageItemClick, so confirm and
        // preview are hidden.
        if (imagePicker.isMultiMode()) {
            mBtnOk.setVisibility(View.VISIBLE);
            mBtnPre.setVisibility(View.VISIBLE);
        } else {
            mBtnOk.setVisibility(View.GONE);
            mBtnPre.setVisibility(View.GONE);
        }

        // Both adapters must exist before loading starts, because onImagesLoaded and the folder
        // popup use them.
        mImageFolderAdapter = new ImageFolderAdapter(this);
        mRecyclerAdapter = new ImageRecyclerAdapter(this);
        mRecyclerAdapter.setImageSelect(this);
        //权限判断
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            // The data source is not kept; it reports back only through onImagesLoaded with this
            // activity as listener.
            new ImageDataSource(this, ImageGridActivity.this);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            new ImageDataSource(ImageGridActivity.this, ImageGridActivity.this);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // On a denial no data source is started, so the grid gets no adapter;
                            // a quick denial also opens the app's permission settings.
                            if (quick) {
                                ToastUtils.show(ImageGridActivity.this,
                                        R.string.permission_err1);
                                XXPermissions.gotoPermissionSettings(getApplicationContext());
                            } else {
                                ToastUtils.show(ImageGridActivity.this,
                                        R.string.permission_err2);
                            }
                        }
                    });
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible cell picks the bar's state: the camera cell hides the bar, a
                // header becomes current directly, and an image selects the header whose group
                // contains it by a linear search.
                GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
                int first = glm.findFirstVisibleItemPosition();

                ImageItem item = mRecyclerAdapter.getItem(first);
                if (item.isCamera()) {
                    mSuspensionFL.setVisibility(View.GONE);
                } else {
                    mSuspensionFL.setVisibility(View.VISIBLE);

                    if (item.isTitle()) {
                        mCurrentImageItem = item;
                        mDateTV.setText(item.getTitleStr());
                        mSelectAllTV.setText(item.isSelectAll() ? "全不选" : "全选");
                    } else {
                        for (ImageItem imageItem : mTitleImageItems) {
                            if (imageItem.getImageItems().contains(item)) {
                                mCurrentImageItem = imageItem;
                                mDateTV.setText(imageItem.getTitleStr());
                                mSelectAllTV.setText(imageItem.isSelectAll() ? "全不选" : "全选");
                                break;
                            }
                        }
                    }
                }
            }
        });

        // With preselected images the footer counts are shown at once instead of waiting for a
        // selection event.
        if (size > 0) {
            imageSelect();
        }
    }

    @Override
    protected void onDestroy() {
        imagePicker.removeOnImageSelectedListener(this);
        // Face mode (openGallery) ends with its pick; a recreation restores it from the state.
        if (isFinishing()) {
            imagePicker.setUpLoadFace(false);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_ok) { //点击确定，按钮
            // With the filter on, the selection goes to the edit screen under request 10000,
            // handled in onActivityResult; otherwise it is returned with result code 1004.
            if (imagePicker.isUseFilter()) {
                ImageEditActivity.startActivity(this, imagePicker.getSelectedImages(),
                        10000);
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                setResult(1004, intent);   //返回数据
                finish();
            }
        } else if (id == R.id.btn_dir) { //点击文件夹按钮
            if (mImageFolders == null || mImageFolders.size() == 0) {
                return;
            }
            createPopupFolderList();
            mImageFolderAdapter.refreshData(mImageFolders);  //刷新数据
            if (mFolderPopupWindow.isShowing()) {
                mFolderPopupWindow.dismiss();
            } else {
                mFolderPopupWindow.showAtLocation(mFooterBar, Gravity.NO_GRAVITY, 0, 0);
                //默认选择当前选择的上一个，当目录很多时，直接定位到已选中的条目
                int index = mImageFolderAdapter.getSelectIndex();
                // The list is positioned one row above the current folder so it shows with a row
                // of context: index 3 scrolls to 2, index 0 stays 0.
                index = index == 0 ? index : index - 1;
                mFolderPopupWindow.setSelection(index);
            }
        } else if (id == R.id.btn_preview) { //点击预览按钮
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            // Preview opens at position 0 with only the selected images.
            intent.putExtra("selected_image_position", 0);
            intent.putExtra("extra_image_items", imagePicker.getSelectedImages());
            intent.putExtra("extra_from_items", true);
            startActivityForResult(intent, 1003);  //进入预览界面
        } else if (id == R.id.back_iv) {
            onBackPressed();
        }
    }

    private void createPopupFolderList() {
        // A new popup is built on every folder click around the shared folder adapter and given
        // the footer bar's height as its margin.
        mFolderPopupWindow = new FolderPopUpWindow(this, mImageFolderAdapter);
        mFolderPopupWindow.setOnItemClickListener(new FolderPopUpWindow.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mFolderPopupWindow.dismiss();
                // Tapping the folder already shown only closes the popup.
                if (imagePicker.getCurrentImageFolderPosition()
                        == position) return;  //相同文件夹不处理
                mImageFolderAdapter.setSelectIndex(
                        position);                    //更新当前选中的position
                imagePicker.setCurrentImageFolderPosition(position);  //设置当前选中的文件夹位置
                ImageFolder imageFolder =
                        (ImageFolder) adapterView.getAdapter().getItem(position);  //获取该文件夹
                if (imageFolder != null) {
                    // A copy, so the header and camera items added below stay out of the folder's
                    // own list.
                    ArrayList<ImageItem> images = new ArrayList<>(imageFolder.getImages());
                    ImageItem item = new ImageItem();
                    item.setCamera(true);

                    ArrayMap<String, ArrayList<ImageItem>> arrayMap = new ArrayMap<>();
                    List<String> dates = new ArrayList<>();
                    // Groups by formatted take date; the ArrayMap holds each day's images and
                    // dates keeps first-seen order, so dates D1, D1, D2, D1 give [D1, D2] with
                    // three images under D1.
                    for (ImageItem tmp : images) {
                        String time = DateUtils.formatDate(tmp.getTakeTime());
                        if (arrayMap.get(time) == null) {
                            dates.add(time);
                            arrayMap.put(time, new ArrayList<ImageItem>());
                        }
                        arrayMap.get(time).add(tmp);
                    }

                    if (mTitleImageItems != null) {
                        mTitleImageItems.clear();
                    } else {
                        mTitleImageItems = new ArrayList<>();
                    }
                    for (String date : dates) {
                        ImageItem tmp = new ImageItem();
                        tmp.setTitleStr(date);
                        tmp.setTitle(true);

                        mTitleImageItems.add(tmp);
                        ArrayList<ImageItem> items = arrayMap.get(date);
                        tmp.setImageItems(items);
                        // As on the first load, a day whose items are all selected offers to unselect all.
                        tmp.setSelectAll(imagePicker.getSelectedImages().containsAll(items));

                        // Each header goes in front of its day's first image in the growing list:
                        // a, b on day 1 and c on day 2 become H1, a, b, H2, c.
                        images.add(images.indexOf(items.get(0)), tmp);
                    }
                    // The camera cell is added last at position 0, so it cannot shift the header
                    // positions found above.
                    images.add(0, item);
                    mRecyclerAdapter.refreshData(images);  //刷新
                    //标题条目占满一行
                    GridLayoutManager glm = (GridLayoutManager) mRecyclerView.getLayoutManager();
                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The lookup indexes this same list given to the adapter, so adapter
                            // positions and span sizes stay aligned; headers take 4 spans and
                            // every other cell 1.
                            return images.get(position).isTitle() ? 4 : 1;
                        }
                    });

                    mBtnDir.setText(imageFolder.getName());
                }
            }
        });
        mFolderPopupWindow.setMargin(mFooterBar.getHeight());
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // The folders are also handed to the picker, and the first folder is the one shown
        // initially.
        this.mImageFolders = imageFolders;
        imagePicker.setImageFolders(imageFolders);
        mRecyclerAdapter.setOnImageItemClickListener(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mImageFolderAdapter.refreshData(imageFolders);
        ImageItem item = new ImageItem();
        item.setCamera(true);
        ArrayList<ImageItem> images;
        // With no folders only the camera cell is shown and the header list is left as it was.
        if (imageFolders.isEmpty()) {
            images = new ArrayList<>();
            images.add(item);
        } else {
            for (ImageFolder folder : imageFolders) {
                folder.setCount(folder.getImages().size());
            }
            // A copy, so the headers and camera cell stay out of the folder (as on a folder switch).
            images = new ArrayList<>(imageFolders.get(0).getImages());
            // Each preselected entry found in the folder is replaced in the selection by the
            // folder's own instance, keeping its badge number, so later contains checks on grid
            // items see that instance; entries with image id 0 first take the first image's id.
            ArrayList<ImageItem> selectedImages = imagePicker.getSelectedImages();
            int size = selectedImages.size();
            if (size > 0) {
                long imageId = images.get(0).getImageId();
                for (int i = 0; i < size; i++) {
                    ImageItem tmp = selectedImages.get(i);
                    if (tmp.getImageId() == 0) {
                        tmp.setImageId(imageId);
                    }
                    int index = images.indexOf(tmp);
                    if (index >= 0) {
                        ImageItem imageItem = images.get(index);
                        imageItem.setSelectIndex(tmp.getSelectIndex());
                        selectedImages.set(i, imageItem);
                    }
                }
            }
            ArrayMap<String, ArrayList<ImageItem>> arrayMap = new ArrayMap<>();
            List<String> dates = new ArrayList<>();
            for (ImageItem tmp : images) {
                String time = DateUtils.formatDate(tmp.getTakeTime());
                if (arrayMap.get(time) == null) {
                    dates.add(time);
                    arrayMap.put(time, new ArrayList<ImageItem>());
                }
                arrayMap.get(time).add(tmp);
            }

            mTitleImageItems = new ArrayList<>();
            for (String date : dates) {
                ImageItem tmp = new ImageItem();
                tmp.setTitleStr(date);
                tmp.setTitle(true);

                mTitleImageItems.add(tmp);
                ArrayList<ImageItem> items = arrayMap.get(date);

                // A day starts as select-all only when the selection is non-empty and contains
                // every image of that day.
                tmp.setSelectAll(
                        selectedImages.size() > 0
                                && items != null && items.size() > 0
                                && selectedImages.containsAll(items));

                tmp.setImageItems(items);

                images.add(images.indexOf(items.get(0)), tmp);
            }

            images.add(0, item);

            FileUtils.cacheBitmap(images);
        }
        mRecyclerAdapter.refreshData(images);

        //标题条目占满一行
        GridLayoutManager glm = (GridLayoutManager) mRecyclerView.getLayoutManager();
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return images.get(position).isTitle() ? 4 : 1;
            }
        });
    }

    @Override
    public void onImageItemClick(ImageItem item, int position) {
        if (imagePicker.isMultiMode()) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            // Headers and camera cells are filtered out so the start position counts images only;
            // the list travels through DataHolder under a key rather than in the intent.
            ArrayList<ImageItem> currentImageFolderItems = imagePicker.getCurrentImageFolderItems();
            ArrayList<ImageItem> imageItems = new ArrayList<>();
            for (ImageItem tmp : currentImageFolderItems) {
                if (!tmp.isTitle() && !tmp.isCamera()) {
                    imageItems.add(tmp);
                }
            }
            intent.putExtra("selected_image_position", imageItems.indexOf(item));
            DataHolder.getInstance().save("dh_current_image_folder_items", imageItems);
            startActivityForResult(intent, 1003);  //如果是多选，点击图片进入预览界面
        } else {
            // Single mode replaces the selection with the tapped image, then either crops under
            // request 1002 or returns it at once with result code 1004.
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(position, item, true);
            if (imagePicker.isCrop()) {
                Intent intent = new Intent(ImageGridActivity.this, ImageCropActivity.class);
                startActivityForResult(intent, 1002);
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items",
                        imagePicker.getSelectedImages());
                setResult(1004, intent);   //单选不需要裁剪，返回数据
                finish();
            }
        }
    }

    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        //同步所在日期分组的全选状态
        if (mTitleImageItems != null && mTitleImageItems.size() > 0) {
            // Only the group containing the changed item has its select-all flag and, if it is the
            // bar's current day, the bar text updated.
            for (ImageItem imageItem : mTitleImageItems) {
                if (imageItem.getImageItems().contains(item)) {
                    if (isAdd) {
                        // If fewer images are selected overall than the group holds, the group
                        // cannot be full, so the search stops with its flag untouched: a group of
                        // 6 with 4 selected overall.
                        if (imagePicker.getSelectImageCount() < imageItem.getImageItems().size()) {
                            break;
                        }
                        boolean allSelected = true;
                        for (ImageItem tmp : imageItem.getImageItems()) {
                            if (!imagePicker.getSelectedImages().contains(tmp)) {
                                allSelected = false;
                                break;
                            }
                        }
                        imageItem.setSelectAll(allSelected);
                        if (mCurrentImageItem != null && TextUtils.equals(mCurrentImageItem.getTitleStr(), imageItem.getTitleStr())) {
                            if (allSelected) {
                                mSelectAllTV.setText("全不选");
                            } else {
                                mSelectAllTV.setText("全选");
                            }
                        }
                    } else {
                        // Removing one image clears a full group's flag; a group not flagged needs
                        // no change.
                        if (imageItem.isSelectAll()) {
                            imageItem.setSelectAll(false);
                            if (mCurrentImageItem != null && TextUtils.equals(mCurrentImageItem.getTitleStr(), imageItem.getTitleStr())) {
                                mSelectAllTV.setText("全选");
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Same footer update as imageSelect, followed by a grid redraw for the changed checkmark.
        if (imagePicker.getSelectImageCount() > 0) {
            mBtnOk.setText(getString(R.string.select_complete, imagePicker.getSelectImageCount(),
                    imagePicker.getSelectLimit()));
            mBtnOk.setEnabled(true);
            mBtnPre.setEnabled(true);
        } else {
            mBtnOk.setText(getString(R.string.complete));
            mBtnOk.setEnabled(false);
            mBtnPre.setEnabled(false);
        }
        mBtnPre.setText(
                getResources().getString(R.string.preview_count, imagePicker.getSelectImageCount()));

        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1000 with RESULT_OK and result 10000 with 1004 are passed straight to the caller;
        // any other result carrying extras, except result code 1005, closes the grid and forwards
        // the data as 1004 only when it holds extra_result_items.
        if (data != null && data.getExtras() != null) {
            if (requestCode == 1000 && resultCode
                    == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 10000
                    && resultCode == 1004) {
                setResult(1004, data);
                finish();
            } else if (resultCode != 1005) {
                if (data.getSerializableExtra("extra_result_items") != null) {
                    setResult(1004, data);   //返回数据
                }
                finish();
            }
        } else {
            //拍照后的回调
            if (resultCode == RESULT_OK && requestCode == 1001) {
                //扫描图片
                ImagePicker.galleryAddPic(this, imagePicker.getTakeImageFile());

                // The captured file's path serves as both path and thumbnail of the new item.
                String path = imagePicker.getTakeImageFile().getAbsolutePath();
                //构建ImageItem
                ImageItem item = new ImageItem();
                item.setPath(path);
                item.setThumbPath(path);
                //添加到已经选中的图片中
                imagePicker.addSelectedImageItem(0, item, true);
                if (imagePicker.isCrop()) {
                    Intent intent = new Intent(ImageGridActivity.this, ImageCropActivity.class);
                    startActivityForResult(intent, 1002);
                } else if (imagePicker.isUseFilter()) {
                    ImageEditActivity.startActivity(this, imagePicker.getSelectedImages(),
                            10000);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_result_items",
                            imagePicker.getSelectedImages());
                    setResult(1004, intent);   //返回数据
                    finish();
                }
            }
        }
    }

    @Override
    public void imageSelect() {
        if (imagePicker.getSelectImageCount() > 0) {
            mBtnOk.setText(getString(R.string.select_complete, imagePicker.getSelectImageCount(),
                    imagePicker.getSelectLimit()));
            mBtnOk.setEnabled(true);
            mBtnPre.setEnabled(true);
        } else {
            mBtnOk.setText(getString(R.string.complete));
            mBtnOk.setEnabled(false);
            mBtnPre.setEnabled(false);
        }
        mBtnPre.setText(
                getResources().getString(R.string.preview_count, imagePicker.getSelectImageCount()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Picker state is restored alongside the activity state it was saved with in
        // onSaveInstanceState.
        ImagePicker.getInstance().restoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImagePicker.getInstance().saveInstanceState(outState);
    }
}
