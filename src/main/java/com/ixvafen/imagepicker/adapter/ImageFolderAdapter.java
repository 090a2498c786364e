/*
 * Feeds a list of image folders to a list view: one row per folder with its cover thumbnail, name
 * and image count, and a check mark on the row whose position equals lastSelected. refreshData
 * swaps in a new list and setSelectIndex moves the mark; both redraw through notifyDataSetChanged.
 * getView reuses rows through a holder kept in each row's tag.
 */
package com.ixvafen.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.video.common.utils.ScreenUtils;
import com.ixvafen.imagepicker.bean.ImageFolder;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.List;

/**
 * The folder list of the picker's popup: cover, name, count and a check on the selected row.
 */
public class ImageFolderAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mImageSize;
    private List<ImageFolder> imageFolders;
    /** Row 0, "all images", starts selected. */
    private int lastSelected = 0;

    public ImageFolderAdapter(Context context) {
        mContext = context;
        // Thumbnails are requested square, at 60 dp converted to pixels.
        mImageSize = ScreenUtils.dip2px(context, 60);
    }

    public void refreshData(List<ImageFolder> folders) {
        imageFolders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before the first refreshData, counts as empty, so the list view asks for no
        // rows.
        return imageFolders == null ? 0 : imageFolders.size();
    }

    @Override
    public ImageFolder getItem(int i) {
        return imageFolders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_folder_list_item, viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            // A recycled row already carries its holder, which the ViewHolder constructor set as
            // its tag.
            holder = (ViewHolder) view.getTag();
        }
        ImageFolder folder = getItem(i);
        holder.folderName.setText(folder.getName());
        holder.imageCount.setText(mContext.getString(R.string.folder_image_count, folder.getCount()));
        ImageLoadUtil.display(mContext, holder.cover, folder.getCover().getUri(), mImageSize, mImageSize);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is checked.
        holder.folderCheck.setVisibility(lastSelected == i ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    public void setSelectIndex(int i) {
        // Selecting the row that is already selected skips the redraw.
        if (lastSelected == i) {
            return;
        }
        lastSelected = i;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return lastSelected;
    }

    private class ViewHolder {
        ImageView cover;
        TextView folderName;
        TextView imageCount;
        ImageView folderCheck;

        ViewHolder(View view) {
            cover = view.findViewById(R.id.iv_cover);
            folderName = view.findViewById(R.id.tv_folder_name);
            imageCount = view.findViewById(R.id.tv_image_count);
            folderCheck = view.findViewById(R.id.iv_folder_check);
            // Tagging the row with its holder is what lets getView find these views again without
            // searching the row.
            view.setTag(this);
        }
    }
}
