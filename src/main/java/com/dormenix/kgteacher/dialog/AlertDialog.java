/*
 * Shows a two-button confirmation as a frameless dialog fragment. getInstance packs the title,
 * message and button labels into the arguments. onViewCreated reads them back and falls back to
 * string resources for empty labels, and onStart sizes the window. A tap on either button
 * dismisses the dialog first, then tells the ButtonClickListener given through setCallback which
 * button it was.
 */
package com.dormenix.kgteacher.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgteacher.R;

public class AlertDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleTV;
    private TextView msgTV;
    private TextView okTV;
    private TextView cancelTV;
    private Bundle bundle;
    /**
     * Lives only in this field, not in the arguments, so it must be set on each instance; while it
     * is null the buttons only close the dialog.
     */
    private ButtonClickListener listener;

    /**
     * The texts go into the arguments, which the fragment keeps if the system re-creates it; any
     * of the four may be null or empty.
     */
    public static AlertDialog getInstance(String title, String msg, String ok, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("ok", ok);
        bundle.putString("cancel", cancel);
        AlertDialog fragment = new AlertDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.updateDialog); // 设置无标题无边框
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTV = view.findViewById(R.id.title_tv);
        msgTV = view.findViewById(R.id.message_tv);
        okTV = view.findViewById(R.id.ok_tv);
        cancelTV = view.findViewById(R.id.cancel_tv);
        okTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);

        // Kept in a field until onDestroy; with no arguments the method stops here and the views
        // keep whatever the layout gives them.
        bundle = getArguments();
        if (bundle == null)
            return ;
        String title = bundle.getString("title");
        // TextUtils.isEmpty treats null and "" alike, so both give the default tip title; the
        // message gets no such fallback.
        if (TextUtils.isEmpty(title))
            titleTV.setText(getString(R.string.tip));
        else
            titleTV.setText(title);
        msgTV.setText(bundle.getString("msg"));
        String ok = bundle.getString("ok");
        if (TextUtils.isEmpty(ok))
            okTV.setText(getString(R.string.ok));
        else
            okTV.setText(ok);
        String cancel = bundle.getString("cancel");
        if (TextUtils.isEmpty(cancel))
            cancelTV.setText(getString(R.string.cancel));
        else
            cancelTV.setText(cancel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置宽度为屏宽的70%，高度自适应。
        Dialog dialog = getDialog();    // 获取dialog，有可能为null，首先要进行null判断
        if (dialog != null && dialog.getWindow() != null) {
            // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
            // 1080 * 7 / 10 = 756 px, and the height follows the content.
            dialog.getWindow().setLayout(ScreenUtils.getWidth(getContext()) * 7 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // Dismissal comes before the callback, so a listener that opens another dialog
                // does so only after this one has been told to close.
                dismissAllowingStateLoss();
                if (listener != null)
                    listener.onOkClick();
                break;
            case R.id.cancel_tv:
                dismissAllowingStateLoss();
                if (listener != null)
                    listener.onCancelClick();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        titleTV = null;
        msgTV = null;
        okTV = null;
        if (bundle != null) {
            bundle = null;
        }
        cancelTV = null;
    }

    public void setCallback(ButtonClickListener listener) {
        this.listener = listener;
    }

    public interface ButtonClickListener {
        void onCancelClick();
        void onOkClick();
    }
}
