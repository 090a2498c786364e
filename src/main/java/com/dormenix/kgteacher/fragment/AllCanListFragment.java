/*
 * Shows a pull-to-refresh list of cameras and plays one live stream at a time inside that list.
 * The presenter fetches the camera list into the adapter. Tapping an item hands that item's player
 * to this fragment, which asks the presenter for the lens's auth data, syncs the SDK base URL and
 * app credentials with stored preferences, and then opens the live stream. Only one controller,
 * mPlayController, is tracked together with its position mCurrentIndex, and the previous
 * controller is paused before a switch. Page 0 loads in onViewCreated and other pages load when
 * first made visible, while media callbacks drive the adapter's progress indicator and item
 * redraws.
 */
package com.dormenix.kgteacher.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.video.common.utils.ToastUtils;
import com.allcam.app.media.MediaStatus;
import com.allcam.app.media.VideoPlayController;
import com.allcam.surveillance.AllcamSdk;
import com.allcam.surveillance.media.AcVideoPlayController;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.activity.AllCanFullActivity;
import com.dormenix.kgteacher.activity.LoginActivity;
import com.dormenix.kgteacher.adapter.AllcanListAdapter;
import com.dormenix.kgteacher.bean.CameraAuthInfo;
import com.dormenix.kgteacher.bean.CameraInfo;
import com.dormenix.kgteacher.mvp.CameraInfoPresenter;
import com.dormenix.kgteacher.mvp.CameraInfoView;
import com.dormenix.kgteacher.utils.PreferenceUtil;

public class AllCanListFragment extends Fragment implements CameraInfoView, AllcanListAdapter.PlayClickListener,
        VideoPlayController.MediaEventNotify {

    private RecyclerView mRV;
    private AllcamSdk mAllCamSdk = AllcamSdk.getInstance();
    private AllcanListAdapter mAdapter;
    private boolean mPrepared, mLoaded;
    private String mSchoolId, mClassTypeId;
    private CameraInfoPresenter mPresenter;
    private AcVideoPlayController mPlayController;
    /**
     * Adapter position of the item that owns mPlayController; itemClick sets it.
     */
    private int mCurrentIndex;
    /**
     * When true, onMediaPaused skips its item redraw. itemClick, which redraws the item itself,
     * and onDestroy set it true; pauses that should trigger a redraw set it false.
     */
    private boolean mNotified;
    private SwipeRefreshLayout mSR;
    private Bundle mBundle;
    /**
     * Stream type from the last auth reply, with 2 used when the reply has none. It is passed to
     * the full-screen activity and stays 0 until the first auth reply arrives.
     */
    private int mStreamType;

    public AllCanListFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are read back in onViewCreated. An index of 0 makes the page load immediately
     * instead of waiting for a visibility hint.
     */
    public static AllCanListFragment getInstance(String schoolId, String classTypeId, int index) {
        Bundle b = new Bundle();
        b.putString("schoolId", schoolId);
        b.putString("classTypeId", classTypeId);
        b.putInt("index", index);
        AllCanListFragment fragment = new AllCanListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_allcan_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSR = view.findViewById(R.id.sr);
        mRV = view.findViewById(R.id.recycler_view);
        mRV.setHasFixedSize(true);
        mSR.setColorSchemeResources(R.color.theme);
        mSR.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes only the list data and keeps the existing adapter;
                // returnAllCameras discards the result while a stream is playing or prepared.
                getAllCameras();
            }
        });
        mPresenter = new CameraInfoPresenter();
        // Results come back through this fragment's CameraInfoView methods. onDestroy nulls the
        // presenter, so getAllCameras and itemClick stop sending requests.
        mPresenter.attach(this);
        int index = 0;
        // Without arguments, both ids stay null and index stays 0, so the page loads at once.
        mBundle = getArguments();
        if (mBundle != null) {
            mSchoolId = mBundle.getString("schoolId");
            mClassTypeId = mBundle.getString("classTypeId");
            index = mBundle.getInt("index");
        }

        // setUserVisibleHint can arrive before the views exist; this flag keeps it from using mSR
        // and mRV too early. A new view has no list yet, so the page loads again.
        mPrepared = true;
        mLoaded = false;
        // Scrolling the playing item off screen pauses it; other items leaving do not. mNotified
        // false lets onMediaPaused redraw that item.
        mRV.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (mPlayController != null && mPlayController.isMediaPlaying()
                        && mRV.getChildAdapterPosition(view) == mCurrentIndex) {
                    mNotified = false;
                    mPlayController.pause();
                }
            }
        });
        // Setting mLoaded true here stops a later visibility hint from building a second adapter
        // and fetching again.
        if (index == 0) {
            mLoaded = true;
            mSR.setRefreshing(true);
            mAdapter = new AllcanListAdapter(getContext(), this);
            mRV.setAdapter(mAdapter);
            getAllCameras();
            // Credentials are stored as "appId,appSecret", the format returnCameraAuthInfo writes.
            // For example, "a1,s1" splits into ["a1", "s1"] and is handed to the SDK before any
            // stream opens.
            String auth = PreferenceUtil.getAllCamAppIdSecret();
            if (auth != null) {
                String[] authArr = auth.split(",");
                mAllCamSdk.updateAppAuth(authArr[0], authArr[1]);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mLoaded makes this lazy load happen only once per view.
        if (isVisibleToUser && mPrepared && !mLoaded) {
            mLoaded = true;
            mSR.setRefreshing(true);
            mAdapter = new AllcanListAdapter(getContext(), this);
            mRV.setAdapter(mAdapter);
            getAllCameras();
            String auth = PreferenceUtil.getAllCamAppIdSecret();
            if (auth != null) {
                String[] authArr = auth.split(",");
                mAllCamSdk.updateAppAuth(authArr[0], authArr[1]);
            }
        }
        // Leaving the page hides the progress indicator and pauses an active stream; mNotified
        // false lets onMediaPaused redraw that item.
        if (!isVisibleToUser && mAdapter != null) {
            mAdapter.setPBGone();
            if (mPlayController != null && mPlayController.isActive() && mPlayController.isMediaPlaying()) {
                mNotified = false;
                mPlayController.pause();
            }
        }
    }

    private void getAllCameras() {
        if (mPresenter != null) {
            // The presenter answers through the CameraInfoView callbacks on this fragment.
            mPresenter.getAllCameras(mSchoolId, mClassTypeId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        if (mBundle != null) {
            mBundle.clear();
            mBundle = null;
        }
        if (mPlayController != null) {
            // Setting mNotified true stops the pause below from triggering an item redraw; the
            // controller is then stopped and uninitialised in that order.
            mNotified = true;
            mPlayController.pause();
            mPlayController.stop();
            mPlayController.unInit();
        }
    }

    @Override
    public void returnAllCameras(CameraInfo cameraInfo) {
        mSR.setRefreshing(false);
        // While a stream is playing or prepared, the refreshed list is dropped so the playing item
        // is not rebound; the spinner above has already been stopped.
        if (mPlayController != null && mPlayController.isInStatus(MediaStatus.PLAYING, MediaStatus.PREPARED)) {
            return;
        }
        // A sentinel entry is appended to the received list. It is flagged empty when the server
        // returned no cameras and flagged as a footer otherwise. For example, 3 cameras give 4
        // entries with a footer last, and 0 cameras give one empty entry.
        CameraInfo.ResData resData = new CameraInfo.ResData();
        if (cameraInfo.getResData().isEmpty()) {
            resData.setEmpty(true);
        } else {
            resData.setFoot(true);
        }
        cameraInfo.getResData().add(resData);
        mAdapter.setData(cameraInfo.getResData());
    }

    @Override
    public void returnCameraAuthInfo(CameraAuthInfo cameraAuthInfo) {
        // Either flag "0" ends the request as a failure, without opening a stream.
        if (TextUtils.equals("0", cameraAuthInfo.getResData().getExistCamera())) {//是否有摄像头，1有0无
            onFail(getString(R.string.no_camera));
            return;
        }
        if (TextUtils.equals("0", cameraAuthInfo.getResData().getCameraStatus())) {
            onFail(getString(R.string.camera_offline));
            return;
        }
        // The SDK is re-initialised only when the reply's base URL differs from the stored one,
        // and the new URL is then saved for the next comparison.
        if (!TextUtils.equals(PreferenceUtil.getAllCamBaseUrl(), cameraAuthInfo.getResData().getBaseUrl())) {
            AllcamSdk.getInstance().init(getContext().getApplicationContext(), cameraAuthInfo.getResData().getBaseUrl());
            PreferenceUtil.setAllCamBaseUrl(cameraAuthInfo.getResData().getBaseUrl());
        }

        // Credentials are pushed to the SDK and saved only when none are stored or when the app id
        // or secret differs; matching credentials skip both steps.
        String auth = PreferenceUtil.getAllCamAppIdSecret();
        if (auth == null) {
            mAllCamSdk.updateAppAuth(cameraAuthInfo.getResData().getAppId(), cameraAuthInfo.getResData().getAppSecret());
            PreferenceUtil.setAllCamAppIdSecret(cameraAuthInfo.getResData().getAppId() + "," + cameraAuthInfo.getResData().getAppSecret());
        } else {
            String[] auths = auth.split(",");
            if (!TextUtils.equals(auths[0], cameraAuthInfo.getResData().getAppId())
                    || !TextUtils.equals(auths[1], cameraAuthInfo.getResData().getAppSecret())) {
                mAllCamSdk.updateAppAuth(cameraAuthInfo.getResData().getAppId(), cameraAuthInfo.getResData().getAppSecret());
                PreferenceUtil.setAllCamAppIdSecret(cameraAuthInfo.getResData().getAppId() + "," + cameraAuthInfo.getResData().getAppSecret());
            }
        }

        // A missing stream type becomes 2, and a present one must parse as an int. openLive runs
        // on the controller chosen by the latest itemClick.
        mStreamType = cameraAuthInfo.getResData().getStreamType() == null ? 2 : Integer.parseInt(cameraAuthInfo.getResData().getStreamType());
        mPlayController.openLive(cameraAuthInfo.getResData().getLensId(), mStreamType, 1);
    }

    @Override
    public void onTokenInvalid() {
        // Stops the spinner, asks the user to log in again and opens LoginActivity with flag 1.
        mSR.setRefreshing(false);
        ToastUtils.show(getContext(), R.string.login_again);
        LoginActivity.startActivityWithFlag(getContext(), 1);
    }

    @Override
    public void onFail(String msg) {
        mSR.setRefreshing(false);
        // The no-camera and offline paths of returnCameraAuthInfo also reach here, so the item's
        // progress indicator is hidden. A null message falls back to the generic network-error
        // text.
        mAdapter.setPBGone();
        if (msg == null)
            ToastUtils.show(getContext(), R.string.acs_network_error);
        else
            ToastUtils.show(getContext(), msg);
    }

    @Override
    public void itemClick(AcVideoPlayController acVideoPlayController, String lensId, int index) {
        // The previous stream is paused and its item redrawn directly; mNotified true keeps
        // onMediaPaused from redrawing it a second time.
        if (mPlayController != null && mPlayController.isMediaPlaying()) {
            mNotified = true;
            mPlayController.pause();
            mAdapter.notifyItemChanged(mCurrentIndex);
        }
        // The new controller reports media events to this fragment, but the stream opens only
        // after returnCameraAuthInfo passes its checks.
        mPlayController = acVideoPlayController;
        mPlayController.setEventNotify(this);
        mAdapter.showPB();
        if (mPresenter != null) {
            mPresenter.getCameraAuthInfo(lensId);
        }
        // Updated last so that the redraw above still targets the item that was playing before.
        mCurrentIndex = index;
    }

    @Override
    public void fullClick(int position) {
        // The activity is told the stream was playing only when the tapped item is the current
        // one. For example, tapping position 2 while item 2 plays passes true, but passes false
        // while item 5 plays. The pause uses mNotified false, so the item is redrawn.
        boolean isPlaying = false;
        if (mPlayController != null) {
            isPlaying = mPlayController.isMediaPlaying();
            mNotified = false;
            mPlayController.pause();
        }
        AllCanFullActivity.startActivity(getContext(), position == mCurrentIndex && isPlaying,
                mAdapter.getItem(position).getLensId(), mStreamType);
    }

    @Override
    public void onMediaPlaying() {
        mAdapter.setPBGone();
    }

    @Override
    public void onMediaPositionChanged() {

    }

    @Override
    public void onMediaBuffering(float buffering) {
        // A value of 100 or more counts as ready and hides the indicator; a lower value such as
        // 42.5 shows it.
        if (buffering >= 100F) {
            mAdapter.setPBGone();
        } else {
            mAdapter.showPB();
        }
    }

    @Override
    public void onMediaStopped() {
    }

    @Override
    public void onMediaPaused() {
        if (mNotified)
            return;
        mAdapter.notifyItemChanged(mCurrentIndex);
    }

    @Override
    public void onEndReached() {
        // End of stream and play errors both rebind every item and show the network-error toast.
        mAdapter.notifyDataSetChanged();
        ToastUtils.show(getContext(), R.string.acs_network_error);
    }

    @Override
    public void onMediaPlayError(int errorCode) {
        mAdapter.notifyDataSetChanged();
        ToastUtils.show(getContext(), R.string.acs_network_error);
    }
}
