/*
 * Stand-in for the Aliyun short-video SDK's HorizontalListView, written for this app: a row of the
 * adapter's views that scrolls sideways and reports how far it was scrolled and which item is at
 * its left edge.
 */
package com.aliyun.svideo.base.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnScrollCallBack scrollCallBack;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillRow();
    }

    public void setOnScrollCallBack(OnScrollCallBack callBack) {
        scrollCallBack = callBack;
    }

    private void fillRow() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallBack == null) {
            return;
        }
        int position = 0;
        while (position < row.getChildCount() - 1 && row.getChildAt(position).getRight() <= l) {
            position++;
        }
        scrollCallBack.onScrollDistance((long) l, position);
    }

    public interface OnScrollCallBack {
        /** The row is scrolled disX pixels from its start; position is the item at the left edge. */
        void onScrollDistance(Long disX, int position);
    }
}
