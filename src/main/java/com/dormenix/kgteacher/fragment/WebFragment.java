/*
 * Hosts one tab's web page in a BridgeWebView and links native title-bar buttons, pull-to-refresh
 * and a red point to JavaScript bridge handlers. getInstance stores the arguments. onViewCreated
 * reads them to pick the page kind, then either loads the page at once or waits for
 * setUserVisibleHint; setRegist registers the page-to-native handlers only when that load starts.
 * EventBus events from other screens are passed to the page or change the title and red point. The
 * "getPictures" handler keeps the page's callback and opens the image picker; onActivityResult
 * then answers with local paths and EXIF sizes, or, when a token was given, fetches STS
 * credentials with OkHttp and uploads the first image to OSS, replying through that same callback.
 */
package com.dormenix.kgteacher.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.ui.ImageGridActivity;
import com.ixvafen.imagepicker.view.CropImageView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.activity.AllCanListActivity;
import com.dormenix.kgteacher.activity.WebActivity;
import com.dormenix.kgteacher.bean.GetPicInfo;
import com.dormenix.kgteacher.bean.NewWindowInfo;
import com.dormenix.kgteacher.bean.StsInfo;
import com.dormenix.kgteacher.dialog.ProtocolDialog;
import com.dormenix.kgteacher.event.ChangeDataEvent;
import com.dormenix.kgteacher.event.ReceivePushEvent;
import com.dormenix.kgteacher.event.RedPointChangeEvent;
import com.dormenix.kgteacher.event.TitleSetEvent;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import com.dormenix.kgteacher.utils.WebUtil;
import com.dormenix.kgteacher.widget.MySwipeRefreshLayout;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragment extends Fragment {

    /**
     * Request code for the ImageGridActivity opened by "getPictures"; onActivityResult ignores
     * results with any other code.
     */
    private static final int REQUEST_IMAGE = 1000;

    private ImageView mFunIV;
    private ImageView mLeftFunIV;
    /**
     * Pull-to-refresh container. A pull only asks the page through "beginPullDown", and only the
     * page's "endPullDown" call stops the spinner.
     */
    private MySwipeRefreshLayout mSRL;
    private TextView mTitleTV;
    private TextView mFunTV;
    private BridgeWebView mWebView;
    /**
     * URL from the arguments, loaded either in onViewCreated or on the first visible call of
     * setUserVisibleHint.
     */
    private String mUrl;
    /**
     * Set once onViewCreated has read the arguments, so setUserVisibleHint calls that arrive
     * before the views exist do not try to load.
     */
    private boolean mPrepared;
    /**
     * True once loadUrl and setRegist have run; keeps the page from being loaded and its handlers
     * registered a second time.
     */
    private boolean mLoaded;
    /**
     * Set when resId is R.drawable.icon_settings. This page keeps its own title, always hides the
     * red point and sends "hasMyRelease" after every page load.
     */
    private boolean mMine;
    /**
     * Set when resId is -1 or -2; like mMine, it makes every red point update hide the point.
     */
    private boolean mYuanZhang;
    private View mRedPointView;
    /**
     * Created lazily for the upload path and set to null after each dismissal, so the next upload
     * builds a new one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Callback of the latest "getPictures" call. Every later picker, STS or OSS outcome replies
     * through it, so a newer call replaces the reply target of an older pending one.
     */
    private CallBackFunction mCallbackFunction;
    /**
     * Set by the message button; the next onResume reads it to ask the page to refresh its message
     * point.
     */
    private boolean mRefreshRedPoint;
    /**
     * Token from the latest "getPictures" request. When empty, images are returned as local paths;
     * otherwise it is sent as the "actk" header to get upload credentials.
     */
    private String mActk;
    /**
     * Pending OSS upload, cancelled in onDestroy and by the upload callbacks.
     */
    private OSSAsyncTask mOssAsyncTask;

    /**
     * Packs the values onViewCreated reads later. resId picks the title-bar function:
     * R.drawable.icon_settings for the settings page, 0 for the message button, -2 for a text exit
     * button, -1 for no button with the red point hidden. first loads the page as soon as its view
     * is created, not on first visibility; enable turns pull-to-refresh on or off.
     */
    public static WebFragment getInstance(String title, String url, boolean enable, boolean first, int resId) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("refreshenable", enable);
        args.putBoolean("first", first);
        args.putInt("resId", resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view exists, which is why
        // some subscribers check the views for null first.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = view.findViewById(R.id.web);
        // The base BridgeWebViewClient handles the bridge traffic; both overrides only add
        // behavior, and onPageFinished calls super first.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On the settings page, every finished load tells the page whether
                // PreferenceUtil.hasKejian() is true, sending {"hasMyRelease":1} or
                // {"hasMyRelease":0}.
                if (mMine) {
                    mWebView.callHandler("hasMyRelease", "{\"hasMyRelease\":" + (PreferenceUtil.hasKejian() ? 1 : 0) + "}", null);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the request instead of proceeding, so a page with an
                // invalid certificate does not load.
                handler.cancel();
            }
        });
        mTitleTV = view.findViewById(R.id.title_tv);
        mSRL = view.findViewById(R.id.srl);
        mSRL.setColorSchemeResources(R.color.theme);
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading is left to the page; the spinner started by the pull keeps turning
                // until the page calls "endPullDown".
                mWebView.callHandler("beginPullDown", null, null);
            }
        });

        mFunIV = view.findViewById(R.id.function_iv);
        mFunTV = view.findViewById(R.id.function_tv);
        mLeftFunIV = view.findViewById(R.id.function_1_iv);
        mRedPointView = view.findViewById(R.id.red_point_view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleTV.setText(bundle.getString("title"));
            // Bundle.getInt returns 0 when "resId" is missing, which selects the message button.
            int resId = bundle.getInt("resId");
            // -1 sets mYuanZhang with no function button; the -2 branch below sets it too and adds
            // an exit text button.
            mYuanZhang = resId == -1;
            if (resId == R.drawable.icon_settings) {
                mMine = true;
                mFunIV.setImageResource(R.drawable.icon_settings);
                mFunIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mWebView.callHandler("goSettings", null, null);
                    }
                });
            } else if (resId == 0) {
                mFunIV.setImageResource(R.drawable.ic_msg);
                mFunIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mWebView.callHandler("msgCenter", null, null);
                        // onResume reads this flag, so coming back to this fragment after the
                        // click refreshes the point once.
                        mRefreshRedPoint = true;
                    }
                });
            } else if (resId == -2) {
                mYuanZhang = true;
                mFunTV.setText(R.string.exit);
                mFunTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mWebView.callHandler("adminLogout", null, null);
                    }
                });
            }
            mUrl = bundle.getString("url");
            // Defaults to enabled when "refreshenable" is absent.
            mSRL.setEnabled(bundle.getBoolean("refreshenable", true));
            // Only a fragment created with first=true loads here, with the spinner on. The others
            // wait for setUserVisibleHint(true), so a page that is never shown is never loaded.
            if (bundle.getBoolean("first")) {
                mSRL.setRefreshing(true);
                mWebView.loadUrl(mUrl);
                mLoaded = true;
                setRegist();
            } else {
                mLoaded = false;
            }
            // Set after mUrl is read, whether or not the page loaded, so the deferred load in
            // setUserVisibleHint can run. Without arguments it stays false and no load happens.
            mPrepared = true;
        }

        // Pages whose URL contains "adminIndex" or "adminEmployee" are drawn with a software layer
        // instead of the default.
        if (mUrl != null &&(mUrl.contains("adminIndex") || mUrl.contains("adminEmployee"))) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDataEvent(ChangeDataEvent event) {
        // The event data must be a JSON object whose "call" field names a page handler, and the
        // whole string is that handler's argument: data {"call":"x","id":3} calls x with that same
        // text.
        mWebView.callHandler(JSON.parseObject(event.getData()).getString("call"), event.getData(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRefreshRedPoint) {
            // Cleared before the call, so each msgCenter click causes one refresh.
            mRefreshRedPoint = false;
            mWebView.callHandler("refreshMsgPoint", null, null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Deferred first load: runs once, on the first visible call after the views exist.
            if (mPrepared && !mLoaded) {
                mLoaded = true;
                mSRL.setRefreshing(true);
                mWebView.loadUrl(mUrl);
                setRegist();
            } else {
                // Page already loaded: it scrolls one pixel down and back 200 ms later, so the
                // WebView scrolls and repaints without moving its content.
                if (mWebView != null) {
                    mWebView.scrollBy(0, 1);
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be destroyed within those 200 ms, and onDestroy
                            // sets mWebView to null.
                            if (mWebView == null) {
                                return;
                            }
                            mWebView.scrollBy(0, -1);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Registers the page-to-native handlers. It runs only with the first loadUrl, so a page that
     * never loads has none. The twelve handlers passed to WebUtil by name come first; the rest are
     * defined here because they use this fragment's views or fields.
     */
    private void setRegist() {
        WebUtil.registHandler(getContext(), mWebView, "showLoading");
        WebUtil.registHandler(getContext(), mWebView, "hideLoading");
        WebUtil.registHandler(getContext(), mWebView, "dialog");
        WebUtil.registHandler(getContext(), mWebView, "toast");
        WebUtil.registHandler(getContext(), mWebView, "actionSheet");
        WebUtil.registHandler(getContext(), mWebView, "playVideoWithID");
        WebUtil.registHandler(getContext(), mWebView, "showImages");
        WebUtil.registHandler(getContext(), mWebView, "toLogin");
        WebUtil.registHandler(getContext(), mWebView, "showKeyboard");
        WebUtil.registHandler(getContext(), mWebView, "thirdShare");
        WebUtil.registHandler(getContext(), mWebView, "newWindow");
        WebUtil.registHandler(getContext(), mWebView, "buryingPoint");

        // The only place the spinner is turned off, for both the first load and a pull-to-refresh.
        mWebView.registerHandler("endPullDown", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mSRL.setRefreshing(false);
            }
        });

        // The titles are broadcast, not set here, so every registered WebFragment, this one too,
        // gets them in onTitleSet, which uses only classTitle.
        mWebView.registerHandler("setNavTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject json = JSON.parseObject(data);
                TitleSetEvent event = new TitleSetEvent(json.getString("classTitle"), json.getString("schoolTitle"),
                        json.getString("attendenceTitle"));
                EventBus.getDefault().post(event);
            }
        });

        // Puts the birthday icon on the left button; a tap asks the page for "toBirthdayList". A
        // repeated call only replaces the same listener.
        mWebView.registerHandler("showBirthdayIcon", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mLeftFunIV.setImageResource(R.drawable.ic_birthday);
                mLeftFunIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mWebView.callHandler("toBirthdayList", null, null);
                    }
                });
            }
        });

        // Same rule as onRedPointChange. mMine and mYuanZhang pages hide the point; others show it
        // when "hasPoint" is above 0, so {"hasPoint":2} shows it, while 0 or a missing field hides
        // it.
        mWebView.registerHandler("hasMsgPoint", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mRedPointView != null) {
                    if (mMine || mYuanZhang) {
                        mRedPointView.setVisibility(View.GONE);
                    } else {
                        JSONObject json = JSON.parseObject(data);
                        mRedPointView.setVisibility(json.getIntValue("hasPoint") > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        mWebView.registerHandler("getPictures", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Stored so onActivityResult and the upload callbacks can answer this request
                // later.
                mCallbackFunction = function;
                GetPicInfo info = JSON.parseObject(data, GetPicInfo.class);
                // The picker is a shared singleton, so every call sets all its options again from
                // this request.
                ImagePicker instance = ImagePicker.getInstance();
                instance.setSaveRectangle(true);
                instance.setStyle(CropImageView.Style.RECTANGLE);
                instance.setSelectLimit(info.getMaximumImagesCount());
                instance.setCrop(info.isTailorFlag());
                instance.setUseFilter(info.getPlayType() == 1); //是否使用滤镜
                // Cropping and multi-select rule each other out: with tailorFlag one image is
                // picked and cropped, without it up to maximumImagesCount are picked.
                instance.setMultiMode(!info.isTailorFlag());

                // onActivityResult uses this token to choose between returning local paths and
                // uploading.
                mActk = info.getToken();
                //剪裁宽高
                int width = ScreenUtils.getWidth(getContext());
                double r = info.getRate();
                // rate is crop width over height. With no rate, or rate 1, the box is a square
                // three quarters of the screen width: 1080 gives 1080/4*3 = 810 by 810. Otherwise
                // it spans the full width, so rate 1.5 on 1080 gives 1080 by 720.
                if (r <= 0 || r == 1) {
                    int w = width / 4 * 3;
                    instance.setFocusWidth(w);
                    instance.setFocusHeight(w);
                    instance.setOutPutX(w);
                    instance.setOutPutY(w);
                } else {
                    int h = (int) (width / r);
                    instance.setFocusWidth(width);
                    instance.setFocusHeight(h);
                    instance.setOutPutX(width);
                    instance.setOutPutY(h);
                }

                Intent intent = new Intent(getContext(), ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

        mWebView.registerHandler("appVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with a fixed version string, flag 1 when PreferenceUtil reports a new
                // version and 2 otherwise, and type 1.
                function.onCallBack("{\"version\":\"2.8.1\",\"flag\":" + (PreferenceUtil.hasNewVerion() ? 1 : 2) + ",\"type\":1}");
            }
        });

        mWebView.registerHandler("adminBabyOnline", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens AllCanListActivity with a fixed id string and does not answer the page.
                AllCanListActivity.startActivity(getContext(), "b366323994864393a625f25161b89bac");
            }
        });

        mWebView.registerHandler("hasNewAgreement", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                // Only the first two entries of "agreementArr" are shown; any more are ignored,
                // and an empty array shows no dialog and sends no answer.
                JSONObject json = JSON.parseObject(data);
                JSONArray array = json.getJSONArray("agreementArr");
                int len = array.size();
                if (len > 0) {
                    JSONObject j = array.getJSONObject(0);
                    String name1 = j.getString("agreementName");
                    String url1 = j.getString("agreementUrl");
                    String name2 = null;
                    String url2 = null;
                    if (len > 1) {
                        j = array.getJSONObject(1);
                        name2 = j.getString("agreementName");
                        url2 = j.getString("agreementUrl");
                    }
                    ProtocolDialog dialog = ProtocolDialog.getInstance(name1, name2, url1, url2);
                    dialog.setCallback(new ProtocolDialog.ButtonClickListener() {
                        @Override
                        public void onOkClick() {
                            // Only acceptance answers the page, with type 1.
                            function.onCallBack("{\"type\":1}");
                        }

                        @Override
                        public void onCancelClick() {
                            // Declining closes the hosting activity instead of answering.
                            getActivity().finish();
                        }

                        @Override
                        public void onProtocolClick(String url) {
                            // The dialog gives "url,title"; the part before the first comma
                            // becomes the URL and the next part the title of a new WebActivity
                            // with pull-down turned off.
                            String[] split = url.split(",");
                            NewWindowInfo info = new NewWindowInfo();
                            info.setUrl(split[0]);
                            info.setTitle(split[1]);
                            info.setPullDown(false);
                            WebActivity.startActivity(getContext(), info);
                        }
                    });
                    // Back and outside touches cannot dismiss it, so the user must accept or
                    // decline.
                    dialog.setCancelable(false);
                    dialog.show(getChildFragmentManager(), null);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleSet(TitleSetEvent event) {
        // Every WebFragment gets titles from any page's setNavTitle; the settings page keeps the
        // title from its arguments.
        if (!mMine) {
            mTitleTV.setText(event.getClassTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedPointChange(RedPointChangeEvent event) {
        // Checked because events can arrive before onViewCreated. A count above 0 shows the point,
        // except on mMine and mYuanZhang pages, which always hide it.
        if (mRedPointView != null) {
            if (mMine || mYuanZhang) {
                mRedPointView.setVisibility(View.GONE);
            } else {
                mRedPointView.setVisibility(event.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePush(ReceivePushEvent event) {
        // The whole event goes to the page as JSON, once the view exists. The point is then shown
        // without a count, except on the "mine" and mYuanZhang pages.
        if (mWebView != null) {
            mWebView.callHandler("pushMessage", JSON.toJSONString(event), null);
        }
        if (mRedPointView != null) {
            if (mMine || mYuanZhang) {
                mRedPointView.setVisibility(View.GONE);
            } else {
                mRedPointView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no event handler runs against a destroyed WebView.
        EventBus.getDefault().unregister(this);
        // Cancels an upload still running once the fragment is gone.
        if (mOssAsyncTask != null) {
            mOssAsyncTask.cancel();
            mOssAsyncTask = null;
        }
        // The WebView is taken out of its parent before stopLoading, the blank load and destroy.
        // mWebView is then set to null so the delayed scroll and onReceivePush skip it.
        if (mWebView != null) {
            // Drops the bridge handlers set in setRegist.
            mWebView.unregisterHandler();
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();

        // View fields are cleared after super.onDestroy so the fragment no longer keeps the views.
        mFunIV = null;
        mLeftFunIV = null;
        mSRL = null;
        mTitleTV = null;
        mFunTV = null;
        // Dismiss can throw once the window is gone; that error is ignored.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            // A null Intent, as when the picker is left without a choice, answers {"type":0}.
            if (data == null) {
                if (mCallbackFunction != null) {
                    mCallbackFunction.onCallBack("{\"type\":0}");
                }
            } else {
                // Only result code 1004 is read for picked images.
                if (resultCode == 1004) {
                    // "extra_result_items" holds the list of picked ImageItem objects.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images == null || images.isEmpty()) {
                        if (mCallbackFunction != null) {
                            mCallbackFunction.onCallBack("{\"type\":0}");
                        }
                    } else {
                        // No token: reply at once with local paths, e.g.
                        // {"type":1,"images":[{"path":...,"thumbPath":...,"width":3000,"height":4000}]}.
                        if (TextUtils.isEmpty(mActk)) {
                            JSONArray jsonObjects = new JSONArray();
                            for (ImageItem item : images) {
                                JSONObject json = new JSONObject();
                                json.put("path", item.getPath());
                                json.put("thumbPath", item.getThumbPath());
                                //获取图片旋转角度
                                int orientation = 0;
                                int width = 0;
                                int height = 0;
                                try {
                                    // A failed EXIF read is only logged and keeps the defaults.
                                    ExifInterface exifInterface = new ExifInterface(item.getPath());
                                    orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                    width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                                    height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // EXIF width and height are stored before rotation. With
                                // ORIENTATION_ROTATE_90 or _270 they are swapped, so a stored
                                // 4000x3000 is reported as 3000x4000. If EXIF cannot be read, the
                                // values stay 0 and 0 with normal orientation.
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                                        || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                    json.put("width", height);
                                    json.put("height", width);
                                } else {
                                    json.put("width", width);
                                    json.put("height", height);
                                }
                                jsonObjects.add(json);
                            }
                            JSONObject json = new JSONObject();
                            json.put("type", 1);
                            json.put("images", jsonObjects);
                            if (mCallbackFunction != null) {
                                mCallbackFunction.onCallBack(json.toString());
                            }
                        } else {
                            try {
                                // Token present: show a wait dialog and upload only the first
                                // picked image; any others are ignored. The dialog is reused if it
                                // still exists.
                                if (mProgressDialog == null) {
                                    mProgressDialog = new ProgressDialog(getContext());
                                    mProgressDialog.setCancelable(true);
                                    mProgressDialog.setCanceledOnTouchOutside(false);
                                    mProgressDialog.setMessage(getString(R.string.app_progress_wait));
                                }
                                mProgressDialog.show();
                            } catch (Exception e) {
                            }
                            // The page's answer comes later, from the getSts or ossUpload
                            // callbacks.
                            getSts(mActk, images.get(0).getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts an empty JSON object with the token in "actk" to Constants.STS_AUTH to get temporary
     * OSS credentials. Both callbacks run on an OkHttp thread, so every page answer goes through
     * runOnUiThread, and each returns early when the activity is gone or finishing. resCode 1
     * starts ossUpload; an HTTP error, another code or a parse error answers {"type":0}, and
     * another code also shows the first server message as a toast.
     */
    private void getSts(String token, String imagePath) {
        // A new client for each call, with 30 second read and write timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("actk", token)
                .addHeader("projectCode", "edus-teacher")
                .url(Constants.STS_AUTH)
                .post(RequestBody.create(mediaType, "{}"))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception e2) {
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallbackFunction != null) {
                            mCallbackFunction.onCallBack("{\"type\":0}");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception e) {
                }
                // Read before the success check; on failure the response is closed without reading
                // it.
                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    response.close();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackFunction != null) {
                                mCallbackFunction.onCallBack("{\"type\":0}");
                            }
                        }
                    });
                } else {
                    try {
                        // body.string() reads the whole body. A malformed body, or missing resData
                        // when ossUpload's arguments are read, lands in the catch below and
                        // answers type 0.
                        final StsInfo stsInfo = JSON.parseObject(body.string(), StsInfo.class);
                        // resCode 1 means credentials were issued; only then does the upload
                        // start, still on the OkHttp thread.
                        if (stsInfo.getResCode() == 1) {
                            ossUpload(imagePath, stsInfo.getResData().getAccessKeyId(),
                                    stsInfo.getResData().getAccessKeySecret(), stsInfo.getResData().getSecurityToken(),
                                    stsInfo.getResData().getExpiration());
                        } else {
                            // error
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(getContext(), stsInfo.getResMsg().get(0).getMsgText());
                                    if (mCallbackFunction != null) {
                                        mCallbackFunction.onCallBack("{\"type\":0}");
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallbackFunction != null) {
                                    mCallbackFunction.onCallBack("{\"type\":0}");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Uploads the file to bucket "edus-image" with the STS credentials; the provider hands back
     * exactly the four values it was given. The object name is the current time in milliseconds
     * plus the extension from the last dot, so photo.jpg gives a name ending in ".jpg". Callbacks
     * run off the UI thread and reply through runOnUiThread.
     */
    private void ossUpload(String imagePath, String accessKeyId, String accessKeySecret, String securityToken,
                           String expiration) {
        String fileType = imagePath.substring(imagePath.lastIndexOf("."));
        final String fileName = System.currentTimeMillis() + fileType;
        OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
            }
        };
        // The application context is used, so the client does not keep the activity.
        OSSClient ossClient = new OSSClient(getContext().getApplicationContext(), Constants.OSS_ENDPOINT, provider);
        PutObjectRequest put = new PutObjectRequest("edus-image", fileName, imagePath);
        mOssAsyncTask = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, final PutObjectResult putObjectResult) {
                // Activity gone: the task is cancelled and nothing is sent.
                if (getActivity() == null || getActivity().isFinishing()) {
                    if (mOssAsyncTask != null) {
                        mOssAsyncTask.cancel();
                    }
                    return;
                }
                // An empty request id counts as a failed upload and answers type 0 with a failure
                // message.
                if (TextUtils.isEmpty(putObjectResult.getRequestId())) {
                    // 取消上传
                    if (mOssAsyncTask != null) {
                        mOssAsyncTask.cancel();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackFunction != null) {
                                mCallbackFunction.onCallBack("{\"type\":0,\"msg\":\"上传失败，请稍后重试\"}");
                            }
                        }
                    });
                } else {
                    // Success answers type 1 with one image address made of a fixed host prefix
                    // and fileName, without a scheme.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackFunction != null) {
                                mCallbackFunction.onCallBack("{\"type\":1,\"images\":[\"edus-image.oss-cn-hangzhou.aliyuncs.com/"
                                        + fileName + "\"]}");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                // The task is cancelled on every failure, before the activity check.
                if (mOssAsyncTask != null) {
                    mOssAsyncTask.cancel();
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A ClientException caused by SocketTimeoutException gets the network-timeout
                // message. Every other failure, service errors included, gets the message asking
                // the user to correct the phone's time.
                if (e != null && e.getCause() instanceof SocketTimeoutException) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackFunction != null) {
                                mCallbackFunction.onCallBack("{\"type\":0,\"msg\":\"网络超时，请稍后重试\"}");
                            }
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackFunction != null) {
                                mCallbackFunction.onCallBack("{\"type\":0,\"msg\":\"您的手机时间不对，请修改后重试\"}");
                            }
                        }
                    });
                }
            }
        });
    }
}
