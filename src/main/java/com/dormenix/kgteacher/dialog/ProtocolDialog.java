/*
 * Centered consent prompt that shows one or two document links joined by a connector, plus OK and
 * Cancel. The factory stores each link's title and URL in the arguments. onViewCreated tags each
 * link view with "url,title" so a click can pass both to the listener in one string. OK and Cancel
 * close the dialog before notifying the listener, while link clicks leave it open. The listener is
 * attached through setCallback.
 */
package com.dormenix.kgteacher.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgteacher.R;

public class ProtocolDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView protocolTV1;
    private TextView protocolTV2;
    private TextView andTV;
    private TextView okTV;
    private TextView cancelTV;
    private Bundle bundle;
    private ButtonClickListener listener;

    /**
     * Pass an empty protocol2 to show a single link.
     */
    public static ProtocolDialog getInstance(String protocol1, String protocol2, String url1, String url2) {
        Bundle bundle = new Bundle();
        bundle.putString("protocol1", protocol1);
        bundle.putString("protocol2", protocol2);
        bundle.putString("url1", url1);
        bundle.putString("url2", url2);
        ProtocolDialog dialog = new ProtocolDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.protocal_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        protocolTV1 = view.findViewById(R.id.protocol_tv_1);
        protocolTV2 = view.findViewById(R.id.protocol_tv_2);
        andTV = view.findViewById(R.id.and_tv);
        okTV = view.findViewById(R.id.ok_tv);
        cancelTV = view.findViewById(R.id.cancel_tv);
        okTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
        bundle = getArguments();
        if (bundle == null) return;
        String protocol1 = bundle.getString("protocol1");
        protocolTV1.setText(protocol1);
        // The tag joins URL and title with a comma; url1 "a" and title "Terms" give "a,Terms", and
        // a null URL becomes "null" through string concatenation.
        protocolTV1.setTag(bundle.getString("url1") + "," + protocol1);

        String protocol2 = bundle.getString("protocol2");
        // With no second title, both the second link and the connecting text are hidden, so only
        // the first link shows.
        if (TextUtils.isEmpty(protocol2)) {
            protocolTV2.setVisibility(View.GONE);
            andTV.setVisibility(View.GONE);
        }else {
            protocolTV2.setText(protocol2);
            protocolTV2.setTag(bundle.getString("url2") + "," + protocol2);
        }

        // Both link views share this class's onClick, which tells them apart by view id.
        protocolTV2.setOnClickListener(this);
        protocolTV1.setOnClickListener(this);
        TextView messageText = view.findViewById(R.id.message_tv);
        // The message scrolls within its own view, so the buttons stay visible when the text is
        // long.
        messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window is set to four fifths of the screen width, so 1080 px gives 864; this is
            // done in onStart, once the dialog window exists.
            dialog.getWindow().setLayout(ScreenUtils.getWidth(getContext()) * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // The dialog closes before the listener runs, so the listener can open other
                // screens without this one on top.
                dismissAllowingStateLoss();
                if (listener != null) listener.onOkClick();
                break;
            case R.id.cancel_tv:
                dismissAllowingStateLoss();
                if (listener != null) listener.onCancelClick();
                break;
            case R.id.protocol_tv_1:
            case R.id.protocol_tv_2:
                // A link click passes its "url,title" tag and keeps the dialog open, so the user
                // can return and agree.
                if (listener != null) listener.onProtocolClick(v.getTag().toString());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // View references are dropped here; the listener field is left as it is.
        protocolTV1 = null;
        protocolTV2 = null;
        andTV = null;
        okTV = null;
        if (bundle != null) {
            bundle = null;
        }
        cancelTV = null;
    }

    public void setCallback(ButtonClickListener listener){
        this.listener = listener;
    }

    public interface ButtonClickListener{
        void onOkClick();
        void onCancelClick();
        void onProtocolClick(String tag);
    }
}
