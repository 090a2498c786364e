/*
 * Bottom-anchored one-line input dialog that shows a caller-supplied hint, forces the keyboard up
 * and hands the trimmed text to an OnSendClickListener before closing. The factory stores only the
 * hint in the arguments; the listener is attached afterwards through setSendClick and kept in a
 * field. onViewCreated reads the hint and wires the send button, which stays tied to the text
 * length, and onResume stretches the window to full width.
 */
package com.dormenix.kgteacher.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgteacher.R;

public class EditDialog extends BaseDialogFragment {
    private EditText mReplyET;
    private TextView mSendTV;
    private Bundle bundle;
    private OnSendClickListener mSendClick;

    /**
     * The hint travels in the arguments; the send listener must be set separately on the returned
     * instance.
     */
    public static EditDialog getInstance(String hintMsg){
        Bundle bundle = new Bundle();
        bundle.putString("hint_msg", hintMsg);
        EditDialog dialog = new EditDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full width with content height, so the window matches the height of the input layout.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mReplyET = view.findViewById(R.id.reply_et);
        mReplyET.requestFocus();
        // Forcing the keyboard visible together with the focus request lets the user type at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mSendTV = view.findViewById(R.id.send_tv);

        bundle = getArguments();
        // Returning here also skips the watcher and send handler below, so both depend on the
        // arguments being present.
        if (bundle == null) return;
        String hintMsg = bundle.getString("hint_msg");
        mReplyET.setHint(hintMsg);

        mReplyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send turns on for any character, spaces included; the click handler trims and
                // filters those out.
                mSendTV.setEnabled(s.length() > 0);
            }
        });
        mSendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is trimmed before checking, so "  hi " is sent as "hi", while spaces alone
                // show a toast and keep the dialog open.
                String msg = mReplyET.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(getContext(), R.string.msg_empty);
                    return;
                }
                // The listener is called before dismissing, and the dialog closes even when no
                // listener is set.
                if (mSendClick != null) mSendClick.onSendClick(msg);
                dismissAllowingStateLoss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(attr);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setSendClick(OnSendClickListener sendClick) {
        this.mSendClick = sendClick;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mReplyET = null;
        mSendTV = null;
        // Only the field is dropped: it is the fragment's own arguments, which a re-created dialog reads.
        if (bundle != null) {
            bundle = null;
        }
    }

    /**
     * The callback gets the trimmed, non-empty text.
     */
    public interface OnSendClickListener {
        void onSendClick(String msg);
    }
}
