/*
 * Shows a bottom sheet that lists the user's collect folders, fetched over HTTP, and lets the user
 * pick one or start a new folder. getInstance puts the access token and user id in the arguments
 * and hands the listener straight to the instance. onViewCreated sets up the list and starts
 * getData, which posts on OkHttp's thread and hops back to the main thread to fill the adapter,
 * show an error or close. onDestroy nulls the views, and the callbacks treat a null mLoadingPB as
 * the sign to skip all work. A folder tap goes to the listener and closes the sheet.
 */
package com.dormenix.kgteacher.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.adapter.CollectFoldAdapter;
import com.dormenix.kgteacher.bean.CollectFolderInfo;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.OnCollectFolderClickListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 收藏列表
 */
public class CollectListDialog extends BaseDialogFragment implements CollectFoldAdapter.FolderClick {

    private ProgressBar mLoadingPB;
    private RecyclerView mCollectRV;
    private CollectFoldAdapter mAdapter;
    private View mNewView;
    private Bundle bundle;
    /**
     * Shared by folder taps and the new-folder dialog. It is set directly, not saved in the
     * arguments, so a re-created instance has none.
     */
    private OnCollectFolderClickListener mItemClick;

    public static CollectListDialog getInstance(String actk, String userId, OnCollectFolderClickListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("actk", actk);
        bundle.putString("userId", userId);
        CollectListDialog listDialog = new CollectListDialog();
        listDialog.setArguments(bundle);
        listDialog.setItemClick(listener);
        return listDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom_BG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_list_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen width and a fixed 240 dp height, converted to pixels by ScreenUtils, applied
        // on each resume.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), ScreenUtils.dip2px(getContext(),240));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingPB = view.findViewById(R.id.loading_pb);
        mCollectRV = view.findViewById(R.id.collect_rv);
        mCollectRV.setHasFixedSize(true);
        mCollectRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 20 px (pixels, not dp) of space under every folder row.
                outRect.bottom = 20;
            }
        });
        // The adapter reports row taps back through folderClick on this dialog.
        mAdapter = new CollectFoldAdapter(getActivity(), this);
        mCollectRV.setAdapter(mAdapter);
        mNewView = view.findViewById(R.id.new_tv);
        mNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dialog gets the same listener as this one, then this sheet closes, so
                // only the new-folder dialog stays on screen.
                CollectNewDialog dialog = new CollectNewDialog();
                dialog.show(getFragmentManager(), null);
                dialog.setDoneClick(mItemClick);
                dismissAllowingStateLoss();
            }
        });

        // Without arguments nothing is fetched.
        bundle = getArguments();
        if (bundle != null) {
            getData(bundle.getString("actk"), bundle.getString("userId"));
        }
    }

    private void getData(String actk, String userId) {
        // A new client with 30 s read and write timeouts is built for each call.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // The body is built by string concatenation: userId 42 gives {"userId":"42",
        // "userType":"teacher"}, while actk travels as a header.
        Request request = new Request.Builder().header("Content-Type", "application/json")
                .header("Accept", "application/json").addHeader("actk", actk).addHeader("projectCode","edus-teacher")
                .addHeader("version","2.8.1").url(Constants.QUERY_COLLECT_FOLDER)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"userId\":\"" + userId + "\", \"userType\":\"teacher\"}")).build();
        // enqueue runs these callbacks on an OkHttp worker thread. That is why the success and
        // message paths post their view work through ThreadUtils.runOnUiThread, and the failures
        // through closeOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                closeOnUiThread();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // In the success path body.string() reads the body and closes it; the error path
                // below closes it explicitly.
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    try {
                        final CollectFolderInfo collectFolderInfo = JSON.parseObject(body.string(), CollectFolderInfo.class);
                        // Only resCode 1 fills the list; any other code shows the first server
                        // message and keeps the dialog open.
                        if (collectFolderInfo.getResCode() == 1) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog may have closed (a new folder tapped) before the list came.
                                    if (mLoadingPB == null) return;
                                    mLoadingPB.setVisibility(View.GONE);
                                    // Hands resData to the adapter once the loader is hidden.
                                    mAdapter.setData(collectFolderInfo.getResData());
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadingPB == null) return;
                                    // Unlike the failure paths, this leaves the loading bar as it
                                    // is.
                                    ToastUtils.show(getContext(), collectFolderInfo.getResMsg().get(0).getMsgText());
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Anything thrown while reading or parsing the body, such as malformed
                        // JSON, closes the dialog like a network failure.
                        e.printStackTrace();
                        closeOnUiThread();
                    }
                } else {
                    // A non-2xx status is handled like a network failure.
                    body.close();
                    closeOnUiThread();
                }
            }
        });
    }

    /**
     * Ends a failed load from OkHttp's thread: the views are touched on the main thread, and not
     * at all once the dialog is destroyed.
     */
    private void closeOnUiThread() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingPB == null) return;
                mLoadingPB.setVisibility(View.GONE);
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 获得dialog，底部显示。
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // 获取dialog的window参数
        Window window = mDialog.getWindow();
        // Bottom gravity plus the full width set in onResume makes the window sit along the bottom
        // edge like a sheet.
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置Dialog的对齐方式（底部显示）
        lp.gravity = Gravity.BOTTOM;
        mDialog.onWindowAttributesChanged(lp);
        // 点击Dialog外部消失
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    public void setItemClick(OnCollectFolderClickListener mItemClick) {
        this.mItemClick = mItemClick;
    }

    @Override
    public void folderClick(String folderName, String folderId, String cover) {
        // Without a listener a tap does nothing and the sheet stays open.
        if (mItemClick != null) {
            mItemClick.onItemClick(folderName, folderId, cover);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter drops the RecyclerView's link to it before both references are
        // cleared.
        mCollectRV.setAdapter(null);
        mAdapter = null;
        mCollectRV = null;
        // The main-thread runnables in getData and closeOnUiThread test this null before touching
        // any view.
        mLoadingPB = null;
        mNewView = null;
        if (bundle != null) {
            bundle = null;
        }
    }
}
