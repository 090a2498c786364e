/*
 * Hosts a web page with no title bar inside a pager, with pull-to-refresh and JsBridge handlers
 * for a popup picker, new windows and refresh control. The page loads in onViewCreated when the
 * "first" argument is set, or else on the first setUserVisibleHint(true) after the view is ready,
 * guarded by mPrepared and mLoaded. EventBus events drive the page from outside: scroll-to-top and
 * scroll nudges act only while this fragment is the visible one, while data changes and likes are
 * forwarded to the page by every registered instance. onDestroy unregisters from EventBus and
 * tears down the web view.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.dialog.XiuActionDialog;
import com.dormenix.kgteacher.event.ChangeDataEvent;
import com.dormenix.kgteacher.event.LikeEvent;
import com.dormenix.kgteacher.event.ScrollByEvent;
import com.dormenix.kgteacher.event.ScrollToTop;
import com.dormenix.kgteacher.utils.WebUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragment4KJ extends Fragment {

    private BridgeWebView mWebView;
    private SwipeRefreshLayout mSRL;
    private String mUrl;
    /**
     * Set only at the end of onViewCreated when arguments exist, so an early visibility hint does
     * not reach null views.
     */
    private boolean mPrepared;
    /**
     * Marks that mUrl has started loading, which keeps it to one load per view.
     */
    private boolean mLoaded;

    /**
     * first true loads the URL as soon as the view is created; false defers the load until the
     * fragment is first shown.
     */
    public static WebFragment4KJ getInstance(String url, boolean first) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("first", first);
        WebFragment4KJ fragment = new WebFragment4KJ();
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
        return inflater.inflate(R.layout.fragment_web_notitle, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSRL = view.findViewById(R.id.srl);
        mWebView = view.findViewById(R.id.web);
        mSRL.setColorSchemeResources(R.color.theme);
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until the page answers with "endPullDown".
                mWebView.callHandler("beginPullDown", null, null);
            }
        });
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error.
                handler.cancel();
            }
        });
        // Turns off the spinner that a load or a pull-down switched on.
        mWebView.registerHandler("endPullDown", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mSRL.setRefreshing(false);
            }
        });

        Bundle bundle = getArguments();
        // With no arguments the handlers below are not registered, nothing loads and mPrepared
        // stays false.
        if (null == bundle) {
            return;
        }

        mWebView.registerHandler("showAddPopup", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens a picker and answers the page's callback with the choice: position -1
                // gives {"type":0}, and position 2 gives {"type":1,"releaseIndex":2}.
                XiuActionDialog dialog = new XiuActionDialog();
                dialog.setItemClick(new XiuActionDialog.OnItemClick() {
                    @Override
                    public void itemClick(int position) {
                        if (position == -1) {
                            function.onCallBack("{\"type\":0}");
                        } else {
                            function.onCallBack("{\"type\":1,\"releaseIndex\":" + position + "}");
                        }
                    }
                });
                // The cast needs the host to be an AppCompatActivity, since the dialog is shown
                // through its support fragment manager.
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), null);
            }
        });
        WebUtil.registHandler(getContext(), mWebView, "newWindow");

        mUrl = bundle.getString("url");
        if (bundle.getBoolean("first")) {
            mSRL.setRefreshing(true);
            mWebView.loadUrl(mUrl);
            mLoaded = true;
        } else {
            mLoaded = false;
        }

        mPrepared = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollToTop(ScrollToTop top) {
        // getUserVisibleHint limits the jump to the fragment currently shown, because every
        // instance receives the event.
        if (getUserVisibleHint() && null != mWebView) {
            mWebView.scrollTo(0, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDataEvent(ChangeDataEvent event) {
        // The JSON data names the target handler in its "call" field and is passed whole as that
        // handler's data.
        mWebView.callHandler(JSON.parseObject(event.getData()).getString("call"), event.getData(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) {
        // liked is inserted raw and index as a quoted string. For example, liked 1 at position 3
        // gives {"type":1,"liked":1,"index":"3"}.
        mWebView.callHandler("getCoursewareRefreshIndex", "{\"type\":1,\"liked\":" + event.getLiked() + ",\"index\":\"" + event.getPosition() + "\"}", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollByEvent(ScrollByEvent event) {
        // Moves the page down one pixel and back 200 ms later, leaving the position unchanged; the
        // runnable rechecks mWebView in case onDestroy ran in between.
        if (null != mWebView && getUserVisibleHint()) {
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
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // All handlers were already registered in onViewCreated, so the only step left here is to
        // start the deferred load.
        if (isVisibleToUser && mPrepared && !mLoaded) {
            mSRL.setRefreshing(true);
            mWebView.loadUrl(mUrl);
            mLoaded = true;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Handlers are dropped and the view is detached from its parent before it is stopped,
        // blanked and destroyed; the null lets a pending scroll runnable return early.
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
        mSRL = null;
    }
}
