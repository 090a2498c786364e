/*
 * Bottom-anchored dialog that asks for a folder name and passes the trimmed name to a listener.
 * With no starting name the field starts blank; with one, the field is prefilled and the title
 * switches to a rename label. The factory puts the starting name in the arguments, while the
 * listener lives only in a field, so a fragment re-created from its arguments has no listener
 * until setDoneClick is called again. onCreateDialog pins the window to the bottom, onViewCreated
 * wires the input and buttons, and onResume sizes the window. Only a non-empty trimmed name
 * reaches the listener, and the dialog then closes.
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
import com.dormenix.kgteacher.utils.OnCollectFolderClickListener;

public class CollectNewDialog extends BaseDialogFragment {
    private TextView mOkTV;
    private EditText mNameET;
    private View mCancelView;
    private TextView titleTV;
    private Bundle bundle;
    private OnCollectFolderClickListener mDoneClick;

    /**
     * Pass an empty or null originName for create mode, or any non-empty name for rename mode.
     */
    public static CollectNewDialog getInstance(String originName, OnCollectFolderClickListener click){
        Bundle bundle = new Bundle();
        bundle.putString("origin_name", originName);
        CollectNewDialog dialog = new CollectNewDialog();
        dialog.setArguments(bundle);
        dialog.setDoneClick(click);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom_BG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_new_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is redone on every resume: full screen width and a fixed 240 dp height converted
        // to pixels.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), ScreenUtils.dip2px(getContext(), 240));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNameET = view.findViewById(R.id.name_et);
        // The field takes focus and the window forces the soft keyboard up, so the user can type
        // as soon as the dialog opens.
        mNameET.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mOkTV = view.findViewById(R.id.ok_tv);
        mCancelView = view.findViewById(R.id.cancel_tv);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        mNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK turns on for any character, even spaces alone; the click handler trims and
                // rejects whitespace-only names.
                mOkTV.setEnabled(s.length() > 0);
            }
        });
        mOkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or whitespace-only name shows a toast and keeps the dialog open, so the
                // user can correct it.
                if (mNameET.getText() == null) {
                    ToastUtils.show(getContext(), R.string.collect_name_empty);
                    return;
                }
                // Surrounding spaces are dropped, so "  Math  " is passed on as "Math".
                String name = mNameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getContext(), R.string.collect_name_empty);
                    return;
                }
                // Only the name carries data here; the other two arguments are always an empty
                // string and null. The dialog closes whether or not a listener is set.
                if (null != mDoneClick) mDoneClick.onItemClick(name, "", null);
                dismissAllowingStateLoss();
            }
        });

        bundle = getArguments();
        if (bundle != null){
            String originName = bundle.getString("origin_name");
            // Without a starting name the dialog stays in create mode, keeping the layout's own
            // title and hint.
            if (TextUtils.isEmpty(originName)) return;
            else{
                // Setting the text fires the watcher above, so OK is already enabled when a rename
                // dialog opens.
                mNameET.setText(originName);
                mNameET.setHint(getString(R.string.collect_edit));
                titleTV = view.findViewById(R.id.new_tv);
                titleTV.setText("重命名");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // Bottom gravity plus closing on an outside touch give this dialog its bottom-sheet
        // behaviour.
        attr.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(attr);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setDoneClick(OnCollectFolderClickListener click) {
        this.mDoneClick = click;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // View references are dropped so the destroyed fragment no longer holds its views.
        mCancelView = null;
        titleTV = null;
        mNameET = null;
        mOkTV = null;
        // This is the same object getArguments returns, so only the field is dropped: a re-created
        // dialog reads the name from those arguments again.
        if (bundle != null){
            bundle = null;
        }
    }
}
