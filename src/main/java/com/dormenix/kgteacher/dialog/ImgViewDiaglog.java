/*
 * Full-screen image viewer that pages horizontally through a list of image URLs, shows an optional
 * caption and a position counter, and closes on a tap. The factory stores the URLs, caption and
 * start index in the arguments. onViewCreated loads them into an ImgAdapter on a RecyclerView and,
 * for more than one image, attaches a page-snap helper that updates the counter. A long press
 * opens a reused bottom sheet that saves the pressed image, asking for storage permission first
 * when it is not yet granted.
 */
package com.dormenix.kgteacher.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.adapter.ImgAdapter;
import com.dormenix.kgteacher.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgViewDiaglog extends BaseDialogFragment implements ImgAdapter.OnImgClickListener, ImgAdapter.OnImgLongClickListener {
    private TextView mContentTV;
    private TextView mCountTV;
    private RecyclerView mRV;
    private PagerSnapHelper mPagerSnapHelper;
    private View mSaveView;
    private View mCancelView;
    private ImgAdapter mAdapter;
    private int mCurrentPosition;
    private int mImagesCount;
    private BottomSheetDialog mBottomSheetDialog;
    private Bundle bundle;

    /**
     * The list, caption and start index go into the arguments; the start index should lie within
     * the list.
     */
    public static ImgViewDiaglog getInstance(ArrayList<String> stringUrls, String content, int currentPosition){
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_urls", stringUrls);
        bundle.putString("content", content);
        bundle.putInt("position", currentPosition);
        ImgViewDiaglog dialog = new ImgViewDiaglog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_img, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentTV = view.findViewById(R.id.content_tv);
        mCountTV = view.findViewById(R.id.counter_tv);
        mRV = view.findViewById(R.id.rv);
        // A fixed size lets the RecyclerView skip relayout when the adapter content changes.
        mRV.setHasFixedSize(true);
        mRV.setItemAnimator(new DefaultItemAnimator());
        // The fragment serves as both the tap and the long-press listener, so taps close the
        // viewer and long presses open the save sheet.
        mAdapter = new ImgAdapter(getActivity(), this, this);
        mRV.setAdapter(mAdapter);

        bundle = getArguments();
        if (bundle == null) return;
        List<String> stringUrls = bundle.getStringArrayList("img_urls");
        // Without a URL list the adapter stays empty and the caption and counter are left as the
        // layout defines them.
        if (stringUrls == null) return;

        mImagesCount = stringUrls.size();
        mAdapter.setData(stringUrls);
        // The index defaults to 0, and scrollToPosition jumps straight to that page without
        // animating.
        mCurrentPosition = bundle.getInt("position", 0);
        mRV.scrollToPosition(mCurrentPosition);

        String content = bundle.getString("content");
        if (TextUtils.isEmpty(content)) {
            mContentTV.setVisibility(View.GONE);
        }else {
            mContentTV.setVisibility(View.VISIBLE);
            mContentTV.setText(content);
        }
        // A long caption scrolls inside its own text view instead of pushing the images aside.
        mContentTV.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A single image needs no counter or paging, so the snap helper is only built for other
        // counts.
        if (mImagesCount == 1) {
            mCountTV.setVisibility(View.GONE);
        }else {
            // The override leaves the snap target unchanged and only uses it to keep
            // mCurrentPosition and the counter in step with the page being flung to.
            mPagerSnapHelper = new PagerSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    int targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    mCurrentPosition = targetPosition;
                    // A target equal to the count is clamped for display only; with 5 images a
                    // target of 5 shows (5, 5), while the unclamped 5 is still returned.
                    if (mCurrentPosition == mImagesCount) mCurrentPosition = mCurrentPosition - 1;
                    mCountTV.setText(getString(R.string.count_format, (mCurrentPosition + 1), mImagesCount));
                    return targetPosition;
                }
            };
            mPagerSnapHelper.attachToRecyclerView(mRV);
            // The counter is 1-based, so a start index of 2 among 5 images shows (3, 5).
            mCountTV.setText(getString(R.string.count_format, (mCurrentPosition + 1), mImagesCount));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.BottomDialogAnimation); //添加动画
        // Immersive mode hides the navigation bar so the images use the whole screen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // From Android P on, the window may also draw into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBottomSheetDialog = null;
        mPagerSnapHelper = null;
        // The adapter is detached from the RecyclerView before the references are dropped.
        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        mContentTV = null;
        mCountTV = null;
        mSaveView = null;
        mCancelView = null;
        if (bundle != null){
            bundle = null;
        }
    }

    @Override
    public void onImgClick() {
        dismissAllowingStateLoss();
    }

    /**
     * The sheet is built once and reused; its click handlers are bound again on each long press so
     * Save acts on the URL just pressed.
     */
    @Override
    public void onLongClick(String imgUrl) {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(getActivity());
            mBottomSheetDialog.setContentView(R.layout.dialog_action_without_del_coll);
            // Clearing the sheet container's background lets the layout's own rounded or
            // transparent background show.
            mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }

        mSaveView = mBottomSheetDialog.findViewById(R.id.save_tv);
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first; with the storage group already granted the image is
                // saved at once, otherwise the request below runs first.
                mBottomSheetDialog.dismiss();
                if (XXPermissions.isHasPermission(getActivity(), Permission.Group.STORAGE)) {
                    FileUtils.saveBitmapFromWeb(getActivity(), imgUrl);
                    return;
                }
                XXPermissions.with(getActivity())
                        // 申请多个权限
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // The save runs even when isAll is false, that is, when only part
                                // of the group was granted.
                                FileUtils.saveBitmapFromWeb(getActivity(), imgUrl);
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // When the library reports quick, a toast is shown and the app's
                                // permission settings are opened; otherwise only a different toast
                                // appears.
                                if (quick) {
                                    ToastUtils.show(getContext(), R.string.permission_err1);
                                    XXPermissions.gotoPermissionSettings(getContext().getApplicationContext());
                                } else {
                                    ToastUtils.show(getContext(), R.string.permission_err2);
                                }
                            }
                    });
            }
        });

        mCancelView = mBottomSheetDialog.findViewById(R.id.cancel_tv);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }
}
