/*
 * Shows a bottom-anchored action sheet with three choices and a cancel button, which slide up and
 * fade in one after another once the view is created. Each tap reports a fixed index to the
 * registered OnItemClick: -1 for cancel and 0, 1 or 2 for the three rows, then closes the dialog.
 */
package com.dormenix.kgteacher.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgteacher.R;

public class XiuActionDialog extends BaseDialogFragment implements View.OnClickListener {


    private View chuangshe;
    private View cancel;
    private View shougong;
    private View jiaoan;

    /**
     * May be left null; taps then only close the dialog.
     */
    public void setItemClick(OnItemClick mItemClick) {
        this.mItemClick = mItemClick;
    }

    private OnItemClick mItemClick;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_xiu_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen width and a fixed height of 240 dp converted to pixels, set on each resume
        // once the window exists.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()),
                ScreenUtils.dip2px(getContext(), 240f));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chuangshe = view.findViewById(R.id.chuangshe_ll);
        chuangshe.setOnClickListener(this);
        shougong = view.findViewById(R.id.shougong_ll);
        shougong.setOnClickListener(this);
        jiaoan = view.findViewById(R.id.jiaoan_ll);
        jiaoan.setOnClickListener(this);
        cancel = view.findViewById(R.id.iv_cancel);
        cancel.setOnClickListener(this);

        // The order here sets the animation order, so the cancel button appears last.
        View views[] = new View[]{chuangshe, shougong, jiaoan, cancel};
        AnimatorSet animatorSet;
        for (int i = 0, length = views.length; i < length; i++) {
            animatorSet = new AnimatorSet();
            View itemView = views[i];

            // Each view starts 300 px below its place and fully transparent; the set's 500 ms
            // duration also applies to the alpha animator, overriding its 300 ms.
            ObjectAnimator animatoY = ObjectAnimator.ofFloat(itemView, "translationY", 300, 0);
            ObjectAnimator animatoA = ObjectAnimator.ofFloat(itemView, "alpha", 0, 1).setDuration(300);
            animatorSet.playTogether(animatoY, animatoA);
            // The overshoot interpolator carries each view a little past its final place before it
            // settles.
            animatorSet.setInterpolator(new OvershootInterpolator());
            // Staggered starts of 200, 400, 600 and 800 ms for the four views.
            animatorSet.setDuration(500).setStartDelay((i + 1) * 200);
            animatorSet.start();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Each branch first reports its index, if a listener is set, then closes with state loss
        // allowed, so a tap after state is saved does not throw.
        switch (v.getId()) {
            case R.id.iv_cancel:
                if (null != mItemClick) {
                    mItemClick.itemClick(-1);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.chuangshe_ll:
                if (null != mItemClick) {
                    mItemClick.itemClick(0);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.shougong_ll:
                if (null != mItemClick) {
                    mItemClick.itemClick(1);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.jiaoan_ll:
                if (null != mItemClick) {
                    mItemClick.itemClick(2);
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Clears the view fields after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        chuangshe = null;
        cancel = null;
        shougong = null;
        jiaoan = null;
    }

    /**
     * The action index passed in is -1 for cancel, or 0 to 2 for the three rows in layout order.
     */
    public interface OnItemClick {
        void itemClick(int actionID);
    }
}
