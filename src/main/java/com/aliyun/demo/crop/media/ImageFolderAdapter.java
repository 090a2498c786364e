/*
 * Feeds a list of VideoFolder rows into an Android list view. Each row shows the folder's cover
 * thumbnail, a name-and-count label and a check mark on the selected row. The owner hands in
 * folders with refreshData and moves the check with setSelectIndex, and both redraw the rows
 * through notifyDataSetChanged. The selection is held only as a row index, so after new data
 * arrives it marks the same position, which may now hold a different folder.
 */
package com.aliyun.demo.crop.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.demo.crop.R;
import com.aliyun.video.common.utils.image.ImageLoaderImpl;
import com.aliyun.video.common.utils.image.ImageLoaderOptions;

import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

    private List<VideoFolder> imageFolders;
    private Context mContext;
    /**
     * Index of the checked row; starting at 0 marks the first row as selected before any call to
     * setSelectIndex.
     */
    private int lastSelected = 0;

    public ImageFolderAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<VideoFolder> folders) {
        imageFolders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before refreshData runs, reports zero rows, so the view draws nothing and
        // never calls getItem.
        return imageFolders == null ? 0 : imageFolders.size();
    }

    @Override
    public VideoFolder getItem(int i) {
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
            // Only a fresh view is inflated; a recycled one already carries its holder in its tag,
            // which the ViewHolder constructor set.
            view = LayoutInflater.from(mContext).inflate(R.layout.aliyun_adapter_folder_list_item,
                    viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        VideoFolder folder = getItem(i);
        // For a folder named Camera with a count of 12 the label reads Camera(12).
        holder.folderName.setText(folder.getName() + "(" + folder.getCount() + ")");
        ImageLoaderOptions.Builder loaderOptionsBuilder = new ImageLoaderOptions.Builder();
        loaderOptionsBuilder.override(180, 180);
        loaderOptionsBuilder.crossFade();
        loaderOptionsBuilder.placeholder(R.color.qupai_gray_0x4d);
        loaderOptionsBuilder.error(R.color.qupai_gray_0x4d);
        new ImageLoaderImpl().loadImage(mContext, folder.getCover().getThumbnailPath(),
                loaderOptionsBuilder.build()).into(holder.cover);
        if (lastSelected == i) {
            holder.folderCheck.setVisibility(View.VISIBLE);
        } else {
            holder.folderCheck.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setSelectIndex(int i) {
        // Selecting the row that is already checked returns early, so no redraw is requested.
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
        ImageView folderCheck;

        ViewHolder(View view) {
            cover = view.findViewById(R.id.iv_cover);
            folderName = view.findViewById(R.id.tv_folder_name);
            folderCheck = view.findViewById(R.id.iv_folder_check);
            view.setTag(this);
        }
    }
}
