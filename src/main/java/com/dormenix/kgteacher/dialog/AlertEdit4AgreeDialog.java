/*
 * Takes a choice from the rg_1 group and, when rb_2_1 is picked, a reason from the rg group, where
 * rb_3 also needs typed text. It reports the result as JSON to a jsbridge CallBackFunction. The
 * two radio-group listeners keep mCheckId and mSelected current and toggle which controls are
 * visible. onClick then reads only those two fields and the text box to build the answer. Cancel
 * sends {"type":0}, and both buttons dismiss before calling back.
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

public class AlertEdit4AgreeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView okTV;
    private TextView cancelTV;
    private CallBackFunction callbackContext;
    private RadioGroup mRG, mRG1;
    /**
     * Both hold a checked radio-button id, or 0 before any choice; Android resource ids are never
     * 0, so 0 matches no button and onClick falls into its defaults.
     */
    private int mSelected, mCheckId;
    private AppCompatEditText mET;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert_edit_1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okTV = view.findViewById(R.id.ok_tv);
        cancelTV = view.findViewById(R.id.cancel_tv);
        mRG = view.findViewById(R.id.rg);
        mRG1 = view.findViewById(R.id.rg_1);
        okTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
        mET = view.findViewById(R.id.et);
        // 拒绝理由
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking rb_3 shows the text box and any other reason hides it; hiding does not
                // clear text already typed.
                mSelected = checkedId;
                mET.setVisibility(checkedId == R.id.rb_3 ? View.VISIBLE : View.GONE);
            }
        });
        // YES or No
        mRG1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCheckId = checkedId;
                // The reason group shows only for rb_2_1. Switching to rb_1_1 hides the box, and
                // switching back shows it again only if rb_3 was the last reason picked.
                mRG.setVisibility(checkedId == R.id.rb_2_1 ? View.VISIBLE : View.GONE);
                if (checkedId == R.id.rb_1_1)
                    mET.setVisibility(View.GONE);
                else if (mSelected == R.id.rb_3)
                    mET.setVisibility(View.VISIBLE);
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
                // -1 means no reason applies: any rg_1 choice other than rb_2_1, or none at all,
                // sends index -1 with an empty reason.
                int idx = -1;
                // Inside this branch, rb_3 gives 2 with the typed text, rb_2 gives 1, and any
                // other reason, including none picked yet (mSelected still 0), gives 0.
                if (mCheckId == R.id.rb_2_1) {
                    if (mSelected == R.id.rb_3) {
                        if (TextUtils.isEmpty(mET.getText())) {
                            // Returning here skips the dismiss, so the dialog stays open for the
                            // user to type the reason.
                            ToastUtils.show(getContext(), R.string.write_reason_1);
                            return;
                        }
                        idx = 2;
                        msg = mET.getText().toString();
                    } else if (mSelected == R.id.rb_2)
                        idx = 1;
                    else
                        idx = 0;
                }
                dismissAllowingStateLoss();
                // JSON.toJSONString adds the quotes and escapes the text, so a typed reason say
                // "no" arrives as "say \"no\"". A full answer looks like {"type":1, "index":2,
                // "reason":"..."}.
                if (callbackContext != null)
                    callbackContext.onCallBack("{\"type\":1, \"index\":" + idx + ", \"reason\":" + JSON.toJSONString(msg) + "}");
                break;
            case R.id.cancel_tv:
                dismissAllowingStateLoss();
                if (callbackContext != null)
                    callbackContext.onCallBack("{\"type\":0}");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        okTV = null;
        cancelTV = null;
        mRG = null;
        mET = null;
        mRG1 = null;
    }

    public void setCallback(CallBackFunction callbackContext) {
        this.callbackContext = callbackContext;
    }
}
