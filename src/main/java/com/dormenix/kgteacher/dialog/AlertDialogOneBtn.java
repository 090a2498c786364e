/*
 * Shows a one-button notice as a frameless dialog fragment and answers a jsbridge
 * CallBackFunction. getInstance stores the title, message and button label in the arguments.
 * onViewCreated applies them, with string-resource fallbacks for an empty title or label, and
 * onStart sets the window to 70% of the screen width. Tapping the button dismisses the dialog and,
 * if setCallback supplied a callback, sends it {"type":1}.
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
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dormenix.kgteacher.R;

public class AlertDialogOneBtn extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleTV;
    private TextView msgTV;
    private TextView okTV;
    private Bundle bundle;
    /**
     * Set through setCallback rather than the arguments, so a re-created instance has none and its
     * button only dismisses the dialog.
     */
    private CallBackFunction callbackContext;

    public static AlertDialogOneBtn getInstance(String title, String msg, String ok) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("ok", ok);
        AlertDialogOneBtn fragment = new AlertDialogOneBtn();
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
        return inflater.inflate(R.layout.dialog_alert_one_btn,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTV = view.findViewById(R.id.title_tv);
        msgTV = view.findViewById(R.id.message_tv);
        okTV = view.findViewById(R.id.ok_tv);
        okTV.setOnClickListener(this);

        // Without arguments the method stops here and the labels stay as the layout defines them.
        bundle = getArguments();
        if (bundle == null)
            return ;
        String title = bundle.getString("title");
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
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置宽度为屏宽的70%，高度自适应。
        Dialog dialog = getDialog();    // 获取dialog，有可能为null，首先要进行null判断
        if (dialog != null && dialog.getWindow() != null) {
            // Integer math with the multiply first: a 720 px wide screen gives 720 * 7 / 10 = 504
            // px, while the height wraps the content.
            dialog.getWindow().setLayout(ScreenUtils.getWidth(getContext()) * 7 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                dismissAllowingStateLoss();
                // The fixed JSON string is the only value this dialog ever sends back, and it is
                // sent after the dismiss call.
                if (callbackContext != null)
                    callbackContext.onCallBack("{\"type\":1}");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        titleTV = null;
        msgTV = null;
        okTV = null;
        // Only the view and argument references are cleared here; the callback stays set.
        if (bundle != null) {
            bundle = null;
        }
    }

    public void setCallback(CallBackFunction callbackContext) {
        this.callbackContext = callbackContext;
    }
}
