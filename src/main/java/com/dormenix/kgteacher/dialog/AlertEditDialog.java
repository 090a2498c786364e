/*
 * Collects a reason from a radio group, where rb_3 also needs text typed into a box that only
 * shows for it, and reports it as JSON through a jsbridge CallBackFunction. The group listener
 * records the checked id in mSelected and toggles the box. onClick maps that id to an index plus
 * the typed text, dismisses, then calls the callback given by setCallback. Cancel sends {"type":0}
 * instead.
 */
package com.dormenix.kgteacher.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dormenix.kgteacher.R;

public class AlertEditDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView okTV;
    private TextView cancelTV;
    private CallBackFunction callbackContext;
    private RadioGroup mRG;
    /**
     * Checked radio-button id, 0 until the user picks one; onClick reads this rather than querying
     * the group.
     */
    private int mSelected;
    private AppCompatEditText mET;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okTV = view.findViewById(R.id.ok_tv);
        cancelTV = view.findViewById(R.id.cancel_tv);
        mRG = view.findViewById(R.id.rg);
        okTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
        mET = view.findViewById(R.id.et);
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSelected = checkedId;
                // Hiding the box does not clear it, but onClick reads the text only while rb_3 is
                // checked, so stale text is never sent.
                mET.setVisibility(checkedId == R.id.rb_3 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置宽度为屏宽的3/4，高度自适应。
        Dialog dialog = getDialog();    // 获取dialog，有可能为null，首先要进行null判断
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ScreenUtils.getWidth(getContext()) * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                String msg = "";
                // Starts at 0, so no pick at all and any button other than rb_2 or rb_3 both
                // report index 0 with an empty reason.
                int idx = 0;
                if (mSelected == R.id.rb_3) {
                    if (TextUtils.isEmpty(mET.getText())) {
                        // An empty box for rb_3 shows this toast and returns before dismissing, so
                        // the dialog stays open.
                        ToastUtils.show(getContext(), R.string.write_reason_1);
                        return;
                    }
                    idx = 2;
                    msg = mET.getText().toString();
                } else if (mSelected == R.id.rb_2)
                    idx = 1;
                dismissAllowingStateLoss();
                // For rb_2 this sends {"type":1, "index":1, "reason":""}; typed text goes through
                // JSON.toJSONString, so quotes and backslashes in it are escaped.
                if (callbackContext != null)
                    callbackContext.onCallBack("{\"type\":1, \"index\":" + idx + ", \"reason\":" + JSON.toJSONString(msg) + "}");
                break;
            case R.id.cancel_tv:
                // As with OK, the dialog closes before the callback runs.
                dismissAllowingStateLoss();
                if (callbackContext != null)
                    callbackContext.onCallBack("{\"type\":0}");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only view references are cleared; the callback field is left as set.
        okTV = null;
        cancelTV = null;
        mRG = null;
        mET = null;
    }

    public void setCallback(CallBackFunction callbackContext) {
        this.callbackContext = callbackContext;
    }
}
