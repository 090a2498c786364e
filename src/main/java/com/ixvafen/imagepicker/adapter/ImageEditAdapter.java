/*
 * Binds a list of ImageItem objects into RecyclerView rows. Each row loads the item's path into an
 * ImageView and tints it with the item's ColorMatrix, or clears the tint when there is none. The
 * filter is stored on the items themselves, so setColorFilter changes the list and then notifies
 * the RecyclerView, and the next bind picks up the new tint. The list is held by reference, so
 * removeImage and setColorFilter also change the caller's list.
 */
package com.ixvafen.imagepicker.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvafen.imagepicker.bean.ImageItem;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * 图片编辑适配器
 */
public class ImageEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ImageItem> imageItems;

    public ImageEditAdapter(ArrayList<ImageItem> imageItems, Context context) {
        this.imageItems = imageItems;
        this.context = context;
    }

    /**
     * 设置颜色效果
     *
     * @param posi        -1应用到所有图片
     */
    public void setColorFilter(ColorMatrix colorMatrix, int posi) {
        // A value of -1 gives every item the same ColorMatrix instance and refreshes all rows. Any
        // other value must be a valid index, or get throws IndexOutOfBoundsException.
        if (posi == -1) {
            for (ImageItem imageItem : imageItems) {
                imageItem.setColorMatrix(colorMatrix);
            }
            notifyDataSetChanged();
        } else {
            imageItems.get(posi).setColorMatrix(colorMatrix);
            notifyItemChanged(posi);
        }
    }

    /**
     * 删除图片
     */
    public void removeImage(int posi) {
        // The item is removed before notifyItemRemoved runs, so the count the RecyclerView reads
        // afterwards is already one smaller. An out-of-range posi throws.
        imageItems.remove(posi);
        notifyItemRemoved(posi);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new VHImage(LayoutInflater.from(context).inflate(R.layout.item_img_edit, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VHImage) {
            ImageItem imageItem = imageItems.get(position);
            ImageView iv = ((VHImage) viewHolder).iv;

            ImageLoadUtil.display(context, iv, imageItem.getPath());
            ColorMatrix colorMatrix = imageItem.getColorMatrix();
            // Holders are recycled, so the tint must be cleared here. Otherwise a view that last
            // showed a filtered image would keep that filter on an unfiltered item.
            if (colorMatrix == null) {
                iv.clearColorFilter();
            } else {
                iv.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return imageItems == null ? 0 : imageItems.size();
    }

    private class VHImage extends RecyclerView.ViewHolder {
        private ImageView iv;

        VHImage(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
        }
    }

}
