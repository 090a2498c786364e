/*
 * Shows a list of gallery entries that mixes three row kinds: a camera tile, date title rows and
 * image thumbnails. The row kind comes from flags on each ImageItem, and ImagePicker supplies the
 * multi-select mode, the selection limit and the selected-image list. Check clicks and title
 * select-all clicks both change that shared selection and keep each selected item's selectIndex as
 * its 1-based position in it. Callers must call refreshData before anything is shown, and they can
 * register listeners for thumbnail taps and for select-all changes.
 */
package com.ixvafen.imagepicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.activity.CameraActivity;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_CAMERA = 0;  //相机条目
    private static final int ITEM_TYPE_NORMAL = 1;  //普通图片条目
    private static final int ITEM_TYPE_TITLE = 2;  //时间title条目
    private ImagePicker imagePicker;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ImageItem> images;    //当前需要显示的所有的图片数据
    /**
     * Fetched once in the constructor and never replaced, so the bind code, the check clicks and
     * the select-all clicks all count, search and renumber this same list.
     */
    private ArrayList<ImageItem> mSelectedImages;   //全局保存的已经选中的图片数据
    /**
     * Holders use this as their row height, for example a 1080-pixel-wide screen gives 1080 / 4 =
     * 270.
     */
    private int mImageSize;                         //每个条目的大小

    private OnImageItemClickListener listener;   //图片被点击的监听

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the list reference and rebinds every row; the adapter keeps no copy of its own.
     */
    public void refreshData(ArrayList<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public ImageRecyclerAdapter(Context context) {
        this.mContext = context;
        mImageSize = ScreenUtils.getWidth(mContext) / 4;
        imagePicker = ImagePicker.getInstance();
        mSelectedImages = imagePicker.getSelectedImages();
        mInflater = LayoutInflater.from(mContext);
    }

    public void setImageSelect(OnImageSelect imageSelect) {
        this.mImageSelectListener = imageSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than camera or title, including ITEM_TYPE_NORMAL, gets a thumbnail
        // holder.
        if (viewType == ITEM_TYPE_CAMERA) {
            return new CameraViewHolder(mInflater.inflate(R.layout.adapter_camera_item, parent, false));
        } else if (viewType == ITEM_TYPE_TITLE) {
            return new VHTitle(mInflater.inflate(R.layout.adapter_title_item, parent, false));
        } else {
            return new ImageViewHolder(mInflater.inflate(R.layout.adapter_image_list_item, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Camera holders are skipped here because their click handler is set once when they are
        // created and they show no per-item data.
        if (holder instanceof ImageViewHolder) {
            final ImageItem imageItem = images.get(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            final ImageView ivThumb = imageViewHolder.ivThumb;
            final ImageView checkView = imageViewHolder.cbCheck;
            final View mask = imageViewHolder.mask;
            final TextView numTV = imageViewHolder.numTV;
            // Listeners are rebuilt on every bind so a recycled view acts on the item and position
            // it now shows, not the one it showed before.
            ivThumb.setOnClickListener(new ToPreview(imageItem, position));
            checkView.setOnClickListener(new CheckClick(mask, imageItem, position, numTV));
            //根据是否多选，显示或隐藏checkbox
            boolean multiMode = imagePicker.isMultiMode();
            if (multiMode) {
                checkView.setVisibility(View.VISIBLE);
                // Checked state comes from membership in the shared selection list; the number
                // shown is the index stored on the item.
                boolean checked = mSelectedImages.contains(imageItem);
                if (checked) {
                    mask.setVisibility(View.VISIBLE);
                    checkView.setSelected(true);
                    numTV.setText(String.valueOf(imageItem.getSelectIndex()));
                } else {
                    mask.setVisibility(View.GONE);
                    checkView.setSelected(false);
                    // Clearing the text on an unchecked row keeps a recycled view from showing
                    // another item's number.
                    numTV.setText(null);
                }
            } else {
                checkView.setVisibility(View.GONE);
                numTV.setText(null);
            }
            // Loads the thumbnail at the square row size so the decoded image matches the tile.
            ImageLoadUtil.display(mContext, ivThumb, imageItem.getUri(), mImageSize, mImageSize);
        } else if (holder instanceof VHTitle) {
            final ImageItem imageItem = images.get(position);
            VHTitle vhTitle = (VHTitle) holder;
            vhTitle.dateTV.setText(imageItem.getTitleStr());
            TextView selectAllTV = vhTitle.selectAllTV;
            selectAllTV.setOnClickListener(new SelectClick(imageItem));
            // The label shows the action the next click will do: the "unselect all" label when the
            // group is fully selected, otherwise the "select all" label.
            selectAllTV.setText(imageItem.isSelectAll() ? "全不选" : "全选");
        }
    }

    /**
     * 根据position返回相应的Item
     * 三种条目类型: 相机、时间title、普通图片
     */
    @Override
    public int getItemViewType(int position) {
        // The camera flag is tested first, so an item flagged as both camera and title is drawn as
        // the camera tile.
        ImageItem imageItem = images.get(position);
        if (imageItem.isCamera()) {
            return ITEM_TYPE_CAMERA;
        } else if (imageItem.isTitle()) {
            return ITEM_TYPE_TITLE;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // Before the first refreshData the list is null, so the adapter reports zero rows and
        // nothing else reads it.
        return images == null ? 0 : images.size();
    }

    public ImageItem getItem(int position) {
        return images.get(position);
    }


    private class CameraViewHolder extends RecyclerView.ViewHolder {

        CameraViewHolder(View itemView) {
            super(itemView);
            // Forces a square tile, matching the thumbnail rows' height.
            itemView.getLayoutParams().height = mImageSize;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拍照需要摄像机权限
                    if (!XXPermissions.isHasPermission(mContext, "android.permission.CAMERA")) {
                        // 申请摄像机权限
                        XXPermissions.with((Activity) mContext).permission("android.permission.CAMERA").request(new OnPermission() {

                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // The face-upload mode opens the app's own camera screen, and the
                                // other mode uses ImagePicker's capture with request code 1001.
                                if(imagePicker.isUpLoadFace()){
                                    CameraActivity.startActivity((Activity) mContext);
                                }else {
                                    imagePicker.takePicture((Activity) mContext, 1001);
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                // When the request was denied for good, the user is told and sent
                                // to the app's system settings page; a one-time denial only shows
                                // a toast.
                                if (never) {
                                    ToastUtils.show(mContext, R.string.permission_err1);
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.gotoPermissionSettings(mContext.getApplicationContext());
                                } else {
                                    ToastUtils.show(mContext, R.string.permission_err2);
                                }
                            }
                        });
                    } else {
                        if(imagePicker.isUpLoadFace()){
                            CameraActivity.startActivity((Activity) mContext);
                        }else {
                            imagePicker.takePicture((Activity) mContext, 1001);
                        }
                    }
                }
            });
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivThumb, cbCheck;
        private View mask;
        private TextView numTV;

        ImageViewHolder(View itemView) {
            super(itemView);
            // Thumbnail rows use the same height as the camera tile so the grid stays even.
            itemView.getLayoutParams().height = mImageSize;
            ivThumb = itemView.findViewById(com.aliyun.snap.R.id.iv_thumb);
            mask = itemView.findViewById(R.id.mask);
            cbCheck = itemView.findViewById(R.id.cb_check);
            numTV = itemView.findViewById(R.id.num_tv);
        }
    }

    private class ToPreview implements View.OnClickListener {
        private ImageItem imageItem;
        private int position;

        ToPreview(ImageItem imageItem, int position) {
            this.imageItem = imageItem;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap on the thumbnail only reaches the listener when one is registered, so with
            // none the tap does nothing.
            if (listener != null) listener.onImageItemClick(imageItem, position);
        }
    }

    private OnImageSelect mImageSelectListener;

    /*多选图片变化后的监听接口*/
    public interface OnImageSelect {
        /**
         * Fired only after a select-all or unselect-all click; single check clicks do not call it.
         */
        void imageSelect();
    }

    private class CheckClick implements View.OnClickListener {
        private View maskView;
        private ImageItem imageItem;
        private TextView numTV;
        private int position;

        CheckClick(View maskView, ImageItem imageItem, int position, TextView numTV) {
            this.maskView = maskView;
            this.imageItem = imageItem;
            this.position = position;
            this.numTV = numTV;
        }

        @Override
        public void onClick(View v) {
            //限制图片的选择张数
            int selectLimit = imagePicker.getSelectLimit();
            //已选图片的个数
            int selectCount = mSelectedImages.size();
            // The view's selected flag, set at bind time from list membership, decides whether
            // this click removes or adds the item.
            if (v.isSelected()) {//已经选中的状态
                v.setSelected(false);
                // Items after the removed one shift down by one. With A, B and C at indices 1, 2
                // and 3, unchecking A gives startIndex 1, so B and C become 1 and 2.
                int startIndex = mSelectedImages.indexOf(imageItem) + 1;
                if (startIndex < selectCount) {
                    for (ImageItem item : mSelectedImages.subList(startIndex, selectCount)) {
                        item.setSelectIndex(item.getSelectIndex() - 1);
                    }
                }
                // The renumbering has already read the item's place in the list, so it runs before
                // this call removes the item.
                imagePicker.addSelectedImageItem(position, imageItem, false);
                maskView.setVisibility(View.GONE);
                numTV.setText(null);
            } else {                    //未选中状态
                // Checks the count before adding: with a limit of 9 and 9 already selected, the
                // click only shows the limit toast.
                if (selectCount < selectLimit) {  //判断是否到 达最大可选图片张数
                    v.setSelected(true);
                    imagePicker.addSelectedImageItem(position, imageItem, true);
                    // The new item goes to the end of the list, so its number is the old count
                    // plus one, for example 4 when 3 were selected.
                    int selectIndex = selectCount + 1;
                    imageItem.setSelectIndex(selectIndex);
                    maskView.setVisibility(View.VISIBLE);
                    numTV.setText(String.valueOf(selectIndex));
                } else {
                    ToastUtils.show(mContext, mContext.getString(R.string.select_limit_1, selectLimit));
                }
            }
        }
    }

    public interface OnImageItemClickListener {
        void onImageItemClick(ImageItem item, int position);
    }

    /**
     * 时间条
     */
    private class VHTitle extends RecyclerView.ViewHolder {
        private TextView dateTV, selectAllTV;

        VHTitle(View itemView) {
            super(itemView);
            dateTV = itemView.findViewById(com.aliyun.snap.R.id.date_tv);
            selectAllTV = itemView.findViewById(R.id.select_all_tv);
            // Visibility is set once when the holder is created, from the multi-select mode at
            // that moment.
            selectAllTV.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 全选、全不选
     */
    private class SelectClick implements View.OnClickListener {
        private ImageItem imageItem;

        SelectClick(ImageItem imageItem) {
            this.imageItem = imageItem;
        }

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (imageItem.isSelectAll()) {// 全不选
                imageItem.setSelectAll(false);
                // Removes the whole group and then renumbers the remaining selection from 1 in
                // list order, so the numbers stay a gapless 1..n.
                mSelectedImages.removeAll(imageItem.getImageItems());
                tv.setText("全选");
                int i = 1;
                for (ImageItem item : mSelectedImages) {
                    item.setSelectIndex(i++);
                }
            } else {// 全选
                //待添加的数量
                int selectingCount = imageItem.getImageItems().size();
                // A group larger than the limit can never fit, so it is rejected before the
                // overlap is counted.
                if (selectingCount > imagePicker.getSelectLimit()) {
                    ToastUtils.show(mContext, mContext.getString(R.string.select_limit_1, imagePicker.getSelectLimit()));
                    return;
                }
                // Counts group members that are already selected, because re-adding them would not
                // raise the total.
                int shouldReduceCount = 0;
                for (ImageItem item : imageItem.getImageItems()) {
                    if (mSelectedImages.contains(item)) {
                        shouldReduceCount += 1;
                    }
                }
                // New total = group size − already selected + current count. For example, with a
                // limit of 9, a group of 5 with 2 already in, and 6 selected overall, 5 − 2 + 6 =
                // 9 passes.
                if (selectingCount - shouldReduceCount + imagePicker.getSelectImageCount() > imagePicker.getSelectLimit()) {
                    ToastUtils.show(mContext, mContext.getString(R.string.select_limit_1, imagePicker.getSelectLimit()));
                    return;
                }
                imageItem.setSelectAll(true);
                // New members are numbered on from the current list size and appended directly,
                // skipping any already present so nothing is listed twice.
                int selectIndex = mSelectedImages.size();
                for (ImageItem item : imageItem.getImageItems()) {
                    if (!mSelectedImages.contains(item)) {
                        item.setSelectIndex(++selectIndex);
                        mSelectedImages.add(item);
                    }
                }
                tv.setText("全不选");
            }
            if (mImageSelectListener != null) mImageSelectListener.imageSelect();
            // Rebinds every row so the thumbnails' masks and numbers match the changed selection.
            notifyDataSetChanged(); //更新状态
        }
    }
}
