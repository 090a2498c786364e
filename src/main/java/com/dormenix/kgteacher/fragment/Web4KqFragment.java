/*
 * Shows a web page inside a pager fragment with a title bar, pull-to-refresh and an optional
 * function icon, and talks to the page through JsBridge handlers. The page loads in onViewCreated
 * when the "first" argument is set, or else the first time setUserVisibleHint reports the fragment
 * visible, and mPrepared and mLoaded together keep that load to one. Pull-down asks the page to
 * "beginPullDown", and the page stops the spinner by calling "endPullDown". When resId matches
 * icon_his_kq the fragment is in check-in mode: it calls the page's "checkingin" handler after
 * page loads and on later shows, and takes the attendance title from TitleSetEvent. The EventBus
 * registration made in onCreate is undone in onDestroy, along with the web view.
 */
package com.dormenix.kgteacher.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.event.ChangeDataEvent;
import com.dormenix.kgteacher.event.TitleSetEvent;
import com.dormenix.kgteacher.utils.WebUtil;
import com.dormenix.kgteacher.widget.MySwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Web4KqFragment extends Fragment {

    private BridgeWebView mWebView;
    private TextView mTitleTV;
    private MySwipeRefreshLayout mSRL;
    private ImageView mFunIV;
    private Bundle bundle;
    private String mUrl;
    /**
     * True only once onViewCreated has run with arguments; setUserVisibleHint may arrive before
     * the view exists, and this flag keeps it from touching null views.
     */
    private boolean mPrepared;
    /**
     * Set when the load of mUrl starts, so the page loads at most once per view.
     */
    private boolean mLoaded;
    /**
     * Check-in mode, turned on only when resId equals icon_his_kq.
     */
    private boolean mCheckIn;

    /**
     * Packs the arguments read back in onViewCreated; resId decides check-in mode, and first
     * decides whether the page loads as soon as the view exists or waits until the fragment is
     * shown.
     */
    public static Web4KqFragment getInstance(String title, String url, int resId, boolean first) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putInt("resId", resId);
        args.putBoolean("first", first);
        Web4KqFragment fragment = new Web4KqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_4_kq, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.web);
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load, so in check-in mode each load ends by
                // calling the page's "checkingin" handler.
                if (mCheckIn) {
                    mWebView.callHandler("checkingin", null, null);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView abort the load on any certificate error.
                handler.cancel();
            }
        });
        mTitleTV = view.findViewById(R.id.title_tv);
        mSRL = view.findViewById(R.id.srl);
        mSRL.setColorSchemeResources(R.color.theme);
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only starts the refresh inside the page; the spinner stays on until the page
                // calls back "endPullDown", which setRegist registers.
                mWebView.callHandler("beginPullDown", null, null);
            }
        });
        mFunIV = view.findViewById(R.id.function_iv);

        bundle = getArguments();
        // Without arguments the views are set up but nothing loads, and mPrepared stays false, so
        // setUserVisibleHint never loads either.
        if (null == bundle) {
            return;
        }
        mTitleTV.setText(bundle.getString("title"));

        // The icon resource also acts as the mode switch: any other resId leaves the icon
        // untouched and mCheckIn false.
        if (bundle.getInt("resId") == R.drawable.icon_his_kq) {
            mCheckIn = true;
            mFunIV.setImageResource(R.drawable.icon_his_kq);
            mFunIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.callHandler("toBabyLeaveRecord", null, null);
                }
            });
        }

        mUrl = bundle.getString("url");
        if (bundle.getBoolean("first")) {
            mLoaded = true;
            mSRL.setRefreshing(true);
            mWebView.loadUrl(mUrl);
            // Handlers are registered right after the load starts, in whichever of the two places
            // starts it.
            setRegist();
        } else {
            mLoaded = false;
        }

        mPrepared = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDataEvent(ChangeDataEvent event) {
        // The event data must be a JSON object whose "call" field names the page handler, and the
        // whole string is passed as that handler's data; for example {"call":"refresh","id":5}
        // calls "refresh" with that same text.
        mWebView.callHandler(JSON.parseObject(event.getData()).getString("call"), event.getData(), null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // First show of a fragment created with first false: this starts the deferred load and
        // sets mLoaded.
        if (isVisibleToUser && mPrepared && !mLoaded) {
            mLoaded = true;
            mSRL.setRefreshing(true);
            mWebView.loadUrl(mUrl);
            setRegist();
            // The page that starts loading here checks in when it finishes, in onPageFinished.
            return;
        } else if (isVisibleToUser && null != mWebView) {
            // Already loaded: shifts the page down one pixel and back 200 ms later, so the scroll
            // position ends where it was; the runnable rechecks mWebView because onDestroy may
            // have cleared it in the meantime.
            mWebView.scrollBy(0, 1);
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null == mWebView) {
                        return;
                    }
                    mWebView.scrollBy(0, -1);
                }
            }, 200);
        }
        // Reached only when the page was already loaded, so check-in runs again on each later show
        // of this tab.
        if (mCheckIn && isVisibleToUser && mLoaded && null != mWebView) {
            mWebView.callHandler("checkingin", null, null);
        }
    }

    /**
     * Exposes the listed native actions through WebUtil, plus "endPullDown", which stops the
     * refresh spinner started by a load or a pull-down.
     */
    private void setRegist() {
        WebUtil.registHandler(getContext(), mWebView, "showLoading");
        WebUtil.registHandler(getContext(), mWebView, "hideLoading");
        WebUtil.registHandler(getContext(), mWebView, "dialog");
        WebUtil.registHandler(getContext(), mWebView, "toast");
        WebUtil.registHandler(getContext(), mWebView, "toLogin");
        WebUtil.registHandler(getContext(), mWebView, "newWindow");
        WebUtil.registHandler(getContext(), mWebView, "buryingPoint");
        WebUtil.registHandler(getContext(), mWebView, "showDatePickerView");
        WebUtil.registHandler(getContext(), mWebView, "callSomeOne");
        mWebView.registerHandler("endPullDown", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mSRL.setRefreshing(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleSet(TitleSetEvent event) {
        // Each event carries both titles, and the mode decides which one this instance shows.
        if (mCheckIn) {
            mTitleTV.setText(event.getAttendenceTitle());
        } else {
            mTitleTV.setText(event.getSchoolTitle());
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Handlers are dropped first, and the view is detached from its parent before it is
        // stopped, blanked and destroyed; nulling mWebView makes the delayed scroll runnable
        // return early.
        if (null != mWebView) {
            mWebView.unregisterHandler();
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();

        mTitleTV = null;
        mSRL = null;
        mFunIV = null;
        // Clears the arguments bundle itself, which is the same object getArguments returns.
        if (null != bundle) {
            bundle.clear();
            bundle = null;
        }
    }
}
