/*
 * Shows a list of filter presets. Each row has the preset's name, a preview image tinted with its
 * ColorMatrix, and a marker that is visible only on the selected row. The selection is a single
 * index that starts at 0. Tapping a row stores that row's index and rebinds every row, so exactly
 * one marker shows. It then passes the row's ColorMatrix to the FilterClick callback, which gets
 * null for a preset without a matrix.
 */
package com.ixvafen.imagepicker.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvafen.imagepicker.bean.ColorFilterItem;
import com.dormenix.kgteacher.R;

import java.util.List;

/**
 * 滤镜样式
 */
public class ImageFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ColorFilterItem> colorFilterItems;
    /**
     * Index of the row whose select view is shown. It starts at 0, so the first preset is marked
     * before any tap.
     */
    private int selectedPosi;
    private FilterClick filterClick;

    /**
     * Receives the tapped preset's ColorMatrix, which may be null when that preset has none.
     */
    public interface FilterClick {
        void filterClick(ColorMatrix colorMatrix);
    }

    public ImageFilterAdapter(Context context, List<ColorFilterItem> colorFilterItems, FilterClick filterClick) {
        this.context = context;
        this.colorFilterItems = colorFilterItems;
        this.filterClick = filterClick;
        selectedPosi = 0;
    }

    /**
     * Rebinds every row rather than one, so the old row's marker is hidden and the new row's
     * marker is shown in the same pass.
     */
    private void setSelected(int posi) {
        selectedPosi = posi;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new VHFilter(LayoutInflater.from(context).inflate(R.layout.item_filter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VHFilter) {
            ColorFilterItem colorFilterItem = colorFilterItems.get(position);
            VHFilter vhFilter = ((VHFilter) viewHolder);
            vhFilter.tv.setText(colorFilterItem.getName());
            ColorMatrix colorMatrix = colorFilterItem.getColorMatrix();
            // A new listener is set on each bind and holds the position given at that bind. A
            // recycled view therefore reports the row it currently shows, not an earlier one.
            viewHolder.itemView.setOnClickListener(new ItemClick(colorMatrix,position));
            // Clearing is needed because a recycled preview would otherwise keep the tint of the
            // preset it showed before.
            if (colorMatrix == null) {
                vhFilter.imageView.clearColorFilter();
            } else {
                vhFilter.imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
            // GONE takes the marker out of the layout on rows that are not selected, instead of
            // only hiding it.
            vhFilter.selectView.setVisibility(selectedPosi==position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return colorFilterItems == null ? 0 : colorFilterItems.size();
    }

    private class VHFilter extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View selectView;
        private TextView tv;

        public VHFilter(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.filter_iv);
            selectView = itemView.findViewById(R.id.select_view);
            tv = itemView.findViewById(R.id.name_tv);
        }
    }

    private class ItemClick implements View.OnClickListener {
        private ColorMatrix colorMatrix;
        private int posi;

        public ItemClick(ColorMatrix colorMatrix, int posi) {
            this.colorMatrix = colorMatrix;
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            // The selection is updated before the callback, so the tapped row is marked even when
            // filterClick is null.
            setSelected(posi);
            if (filterClick!=null){
                filterClick.filterClick(colorMatrix);
            }
        }
    }

}
