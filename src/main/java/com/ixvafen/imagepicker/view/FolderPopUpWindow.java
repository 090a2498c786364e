/*
 * Shows the folder list as a full-screen, focusable popup built from the pop_folder layout, with a
 * transparent window background. Taps on the masker view dismiss the popup. Taps on a list row go
 * to the listener from setOnItemClickListener, and the popup stays open unless that listener
 * closes it. Callers can scroll the list with setSelection and lift its bottom edge with
 * setMargin.
 */
package com.ixvafen.imagepicker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dormenix.kgteacher.R;

/**
 * Full-screen popup over the grid with the folder list above the footer bar; a tap on the dimmed
 * area closes it.
 */
public class FolderPopUpWindow extends PopupWindow implements View.OnClickListener {

    private final ListView listView;
    private final View masker;
    private OnItemClickListener onItemClickListener;

    public FolderPopUpWindow(Context context, BaseAdapter adapter) {
        super(context);
        // With a null root, the inflated root's own layout params are dropped. The list keeps the
        // params its parent in the layout gives it, and setMargin's cast relies on those being
        // MarginLayoutParams.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_folder, null);
        masker = view.findViewById(R.id.masker);
        masker.setOnClickListener(this);
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions. Transparent keeps the masker's look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Before a listener is set, row taps do nothing at all.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(adapterView, view, position, id);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any tap on the masker area outside the list closes the popup.
        dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Scrolls the list to the given row. */
    public void setSelection(int selection) {
        listView.setSelection(selection);
    }

    /** Keeps the list this many pixels above the bottom, clear of the footer bar. */
    public void setMargin(int margin) {
        // Throws ClassCastException if the list's parent does not hand out margin params. Setting
        // the params again makes the new margin take effect on the next layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        params.bottomMargin = margin;
        listView.setLayoutParams(params);
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }
}
