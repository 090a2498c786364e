/*
 * Hosts one bridged web page per screen and answers the page's native requests. onCreate reads the
 * NewWindowInfo extra, loads either an http URL or a hash route into the bundled index page,
 * builds the title-bar buttons from the tool entries and registers bridge handlers by name. Many
 * handlers park the page's CallBackFunction in mCallbackFunction and answer it later, from
 * onActivityResult, a dialog or an upload callback. Uploads first fetch temporary credentials over
 * OkHttp and then put files through an OSS client, reporting progress and new posts as EventBus
 * events that instances showing the classDynamic route forward to their pages. onDestroy
 * unregisters the instance and tears the web view down.
 */
package com.dormenix.kgteacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.aliyun.demo.crop.AliyunVideoCropActivity;
import com.aliyun.demo.crop.MediaActivity;
import com.aliyun.video.common.utils.NetUtils;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.ui.ImageGridActivity;
import com.ixvafen.imagepicker.view.CropImageView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.GetPicInfo;
import com.dormenix.kgteacher.bean.NewWindowInfo;
import com.dormenix.kgteacher.bean.StsInfo;
import com.dormenix.kgteacher.dialog.AlertDialog;
import com.dormenix.kgteacher.dialog.AlertEdit4AgreeDialog;
import com.dormenix.kgteacher.dialog.AlertEditDialog;
import com.dormenix.kgteacher.dialog.VideoBrowserFragment;
import com.dormenix.kgteacher.event.AddClassBlogEvent;
import com.dormenix.kgteacher.event.ChangeDataEvent;
import com.dormenix.kgteacher.event.FinishEvent;
import com.dormenix.kgteacher.event.ImgCountEvent;
import com.dormenix.kgteacher.event.LikeEvent;
import com.dormenix.kgteacher.event.ReceivePushEvent;
import com.dormenix.kgteacher.event.RedPointChangeEvent;
import com.dormenix.kgteacher.event.VideoPercentEvent;
import com.dormenix.kgteacher.handler.MyHandler;
import com.dormenix.kgteacher.utils.AndroidBug5497Workaround;
import com.dormenix.kgteacher.utils.CacheActivity;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.DateUtils;
import com.dormenix.kgteacher.utils.FileUtils;
import com.dormenix.kgteacher.utils.GlideApp;
import com.dormenix.kgteacher.utils.ImageLoadUtil;
import com.dormenix.kgteacher.utils.PreferenceUtil;
import com.dormenix.kgteacher.utils.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * onCreate registers each instance with EventBus before it checks the URL, but adds it to
 * CacheActivity only at the very end. An intent with no info or an empty URL therefore leaves an
 * instance that gets events but is not in the CacheActivity list. onDestroy undoes both
 * registrations either way. The widget fields below are filled in onCreate or lazily by
 * editorFocus, and set back to null in onDestroy.
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Time in milliseconds of the previous title tap. onClick compares it with the current tap to
     * spot a double tap within 800 ms.
     */
    private long lastClickTime;
    private ImageView functionRightIV, functionLeftIV;
    private TextView functionTV;
    /**
     * Click counter for the text button's two toggle modes. Its parity decides the chooseFlag sent
     * to the page. releaseShowStateCancel and collectShowStateCancel set it back to zero when the
     * page leaves choose mode by itself.
     */
    private int chooseCount;
    private ImageView headIV;
    private View mBackIV;
    /**
     * Screen description read from the intent. The EventBus subscribers read its URL to decide
     * whether to forward upload progress, and onClick builds a fresh one for the new-post screen.
     */
    private NewWindowInfo newWindowInfo;
    /**
     * Time of the last progress event. Both postMsg overloads read and write it, so image progress
     * and video progress running together throttle each other.
     */
    private long lastTime;
    /**
     * Counts this instance's finished image uploads; atomic, as the upload callbacks run on SDK
     * threads.
     */
    private final AtomicInteger uploadedCount = new AtomicInteger();
    /**
     * Set by the image addClassBlog on its first call and never cleared in this class, so that
     * method posts at most one image blog per activity instance.
     */
    private boolean mUploaded;

    /**
     * The info travels as a Serializable extra under "new_window_info", which is the key onCreate
     * reads back. Starts the activity in the caller's task.
     */
    public static void startActivity(Context context, NewWindowInfo newWindowInfo) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("new_window_info", newWindowInfo);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity, such as the application
     * context, start this screen.
     */
    public static void startActivityWithFlag(Context context, NewWindowInfo newWindowInfo) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_window_info", newWindowInfo);
        context.startActivity(intent);
    }

    /**
     * Fetched on the first showKey or hideKey call and kept afterwards.
     */
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The content is laid out behind the status bar, so the page itself has to leave room at
        // the top.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        EventBus.getDefault().register(this);
        mWebView = findViewById(R.id.web);
        // The subclass keeps BridgeWebViewClient's message handling and changes only SSL errors
        // and the end of a page load.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load. There is no path that calls proceed.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The superclass call has to stay first so the bridge's own page-finished handling
                // still runs before the spinner is touched.
                super.onPageFinished(webView, url);
                // Only http pages stop the spinner here. Pages loaded from the asset route keep it
                // spinning until the page calls endPullDown. onCreate turns the spinner on as its
                // last step.
                if (url != null && url.startsWith("http")) {
                    mSRL.setRefreshing(false);
                }
            }
        });

        mSRL = findViewById(R.id.srl);
        mSRL.setColorSchemeResources(R.color.theme);
        mBackIV = findViewById(R.id.back_iv);
        mBackIV.setOnClickListener(this);
        newWindowInfo = (NewWindowInfo) getIntent().getSerializableExtra("new_window_info");
        // With no info or an empty URL, only the web view client, the refresh colours and the back
        // button are set up. No page loads and no bridge handlers are registered.
        if (newWindowInfo == null || TextUtils.isEmpty(newWindowInfo.getUrl())) {
            return;
        }

        // Pull-to-refresh works only for screens whose info asks for it. A disabled
        // SwipeRefreshLayout can still show the spinner started at the end of onCreate.
        mSRL.setEnabled(newWindowInfo.isPullDown());

        // A value of 1 wires the title view for a double tap that scrolls to the top. Otherwise
        // titleView stays null and taps on the title do nothing.
        if (newWindowInfo.getScrollToHead() == 1) {
            titleView = findViewById(R.id.title_tv);
            titleView.setOnClickListener(this);
        }

        headIV = findViewById(R.id.head_iv);
        String pic = newWindowInfo.getHeadPic();
        // An empty head picture hides the image. The literal "default" shows the bundled avatar,
        // and any other value is loaded as a round image by ImageLoadUtil.
        if (TextUtils.isEmpty(pic)) {
            headIV.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals("default", pic)) {
                headIV.setVisibility(View.VISIBLE);
                headIV.setImageResource(R.drawable.default_person_head);
            } else {
                headIV.setVisibility(View.VISIBLE);
                ImageLoadUtil.displayRound(this, headIV, pic);
            }
        }
        // Only the classDynamic route inflates the ViewStub. That adds the dh_iv button, which
        // onClick uses to open the new-post screen.
        if (TextUtils.equals(newWindowInfo.getUrl(), "classDynamic")) {
            mDynamicAddView = ((ViewStub) findViewById(R.id.view_stub)).inflate();
            mViewStubView = mDynamicAddView.findViewById(R.id.dh_iv);
            mViewStubView.setOnClickListener(this);
        }

        // When true, onBackPressed hands the back key to the page's registerBack handler instead
        // of closing. The page can later clear it through closeWindow with step 1.
        mRegistBack = newWindowInfo.getRegisterBack() == 1;
        // A URL starting with http is loaded as it is. Any other value is treated as a hash route
        // of the bundled index.html under assets/www, so "editAct" opens that page at route
        // "#/editAct".
        if (newWindowInfo.getUrl().startsWith("http")) {
            mWebView.loadUrl(newWindowInfo.getUrl());
        } else {
            mWebView.loadUrl("file:///android_asset/www/index.html#/" + newWindowInfo.getUrl());
        }

        titleTV = findViewById(R.id.title_tv_1);
        titleTV.setText(newWindowInfo.getTitle());
        // A swipe only calls the page's beginPullDown handler. The spinner keeps turning until the
        // page calls endPullDown or an http page finishes loading.
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.callHandler("beginPullDown", null, null);
            }
        });
        functionRightIV = findViewById(R.id.function_iv_right);
        functionLeftIV = findViewById(R.id.function_iv_left);
        functionTV = findViewById(R.id.function_tv);
        // A null or empty list hides all three title controls. Otherwise the first entry's type
        // picks the mode: type 1 puts an icon on the right, and any other type shows a text
        // button.
        List<NewWindowInfo.ToolsWay> toolsWayList = newWindowInfo.getToolsWay();
        if (toolsWayList == null) {
            functionRightIV.setVisibility(View.GONE);
            functionLeftIV.setVisibility(View.GONE);
            functionTV.setVisibility(View.GONE);
        } else {
            int count = toolsWayList.size();
            if (count > 0) {
                NewWindowInfo.ToolsWay toolsWay = toolsWayList.get(0);
                if (toolsWay.getType() == 1) {
                    functionTV.setVisibility(View.GONE);
                    // Every branch below overwrites this default. A known text picks its drawable
                    // and any unknown text falls back to ic_more; for example "icon-search" gives
                    // icon_search_white and "foo" gives ic_more.
                    int id = R.drawable.ic_filter;
                    if (TextUtils.equals("newAdd", toolsWay.getText())) {
                        id = R.drawable.ic_add;
                    } else if (TextUtils.equals("screen", toolsWay.getText())) {
                        id = R.drawable.ic_filter;
                    } else if (TextUtils.equals("icon-edit", toolsWay.getText())) {
                        id = R.drawable.ic_edit;
                    } else if (TextUtils.equals("icon-advice", toolsWay.getText())) {
                        id = R.drawable.ic_ringtone;
                    } else if (TextUtils.equals("icon-search", toolsWay.getText())) {
                        id = R.drawable.icon_search_white;
                    } else if (TextUtils.equals("setting", toolsWay.getText())) {
                        id = R.drawable.icon_settings;
                    }else {
                        id = R.drawable.ic_more;
                    }

                    functionRightIV.setVisibility(View.VISIBLE);
                    functionRightIV.setImageResource(id);
                    // The tag is the name of the page handler to call. onClick passes it to
                    // callHandler with no data.
                    functionRightIV.setTag(toolsWay.getFunc());
                    functionRightIV.setOnClickListener(this);

                    // The second entry's type is not checked in icon mode, and only "newAdd" and
                    // "screen" get their own drawables here. Every other text shows ic_more on the
                    // left.
                    if (count > 1) {
                        NewWindowInfo.ToolsWay toolsWay1 = toolsWayList.get(1);
                        int id1 = R.drawable.ic_filter;
                        if (TextUtils.equals("newAdd", toolsWay1.getText())) {
                            id1 = R.drawable.ic_add;
                        } else if (TextUtils.equals("screen", toolsWay1.getText())) {
                            id1 = R.drawable.ic_filter;
                        }else {
                            id1 = R.drawable.ic_more;
                        }

                        functionLeftIV.setVisibility(View.VISIBLE);
                        functionLeftIV.setImageResource(id1);
                        functionLeftIV.setTag(toolsWay1.getFunc());
                        functionLeftIV.setOnClickListener(this);
                    } else {
                        functionLeftIV.setVisibility(View.GONE);
                    }


                } else {
                    // Text mode: both icons are hidden and the first entry's text becomes the
                    // button label.
                    functionRightIV.setVisibility(View.GONE);
                    functionLeftIV.setVisibility(View.GONE);
                    functionTV.setVisibility(View.VISIBLE);
                    functionTV.setText(toolsWay.getText());
                    // onClick treats the tags "releaseChoose" and "collectChoose" as two-state
                    // toggles. Any other tag is a plain call to the page.
                    functionTV.setTag(toolsWay.getFunc());
                    functionTV.setOnClickListener(this);

                    if (count > 1) {
                        NewWindowInfo.ToolsWay toolsWay1 = toolsWayList.get(1);
                        // With a text button first, the left icon appears only for a type 1
                        // "adminScreen" entry. Otherwise functionLeftIV keeps its layout visibility.
                        if (toolsWay1.getType() == 1 && TextUtils.equals("adminScreen", toolsWay1.getText())) {
                            functionLeftIV.setVisibility(View.VISIBLE);
                            functionLeftIV.setImageResource(R.drawable.ic_arrow_down);
                            functionLeftIV.setTag(toolsWay1.getFunc());
                            functionLeftIV.setOnClickListener(this);
                        }
                    }
                }
            } else {
                functionRightIV.setVisibility(View.GONE);
                functionLeftIV.setVisibility(View.GONE);
                functionTV.setVisibility(View.GONE);
            }
        }

        // These names are registered through WebUtil, with this activity as the context, so the
        // shared handling lives there. The handlers registered below are specific to this screen.
        WebUtil.registHandler(this, mWebView, "showLoading");
        WebUtil.registHandler(this, mWebView, "hideLoading");
        WebUtil.registHandler(this, mWebView, "dialog");
        WebUtil.registHandler(this, mWebView, "toast");
        WebUtil.registHandler(this, mWebView, "actionSheet");
        WebUtil.registHandler(this, mWebView, "playVideoWithID");
        WebUtil.registHandler(this, mWebView, "showImages");
        WebUtil.registHandler(this, mWebView, "toLogin");
        WebUtil.registHandler(this, mWebView, "showKeyboard");
        WebUtil.registHandler(this, mWebView, "thirdShare");
        WebUtil.registHandler(this, mWebView, "newWindow");
        WebUtil.registHandler(this, mWebView, "buryingPoint");
        WebUtil.registHandler(this, mWebView, "showDatePickerView");
        WebUtil.registHandler(this, mWebView, "showCollect");
        WebUtil.registHandler(this, mWebView, "callSomeOne");
        WebUtil.registHandler(this, mWebView, "commonMsg");

        // The page calls this once its own refresh is done, which is the only way to stop the
        // spinner on asset pages.
        mWebView.registerHandler("endPullDown", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mSRL.setRefreshing(false);
            }
        });

        // Keeps the page's callback and then checks storage permission. The cropped video comes
        // back through onActivityResult with REQUEST_CROP.
        mWebView.registerHandler("mediaClipping", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mCallbackFunction = function;
                cropVideo();
            }
        });

        // On Wi-Fi, {"type":1} is sent at once and the upload starts. Otherwise a dialog asks
        // first: OK continues the same way and Cancel replies {"type":0}. On the non-quiet path
        // the same function is handed on and called again with the upload result.
        mWebView.registerHandler("startUploadImage", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                if (NetUtils.isWifiConnected(WebActivity.this)) {
                    function.onCallBack("{\"type\":1}");
                    imageUpload(data, function);
                } else {
                    AlertDialog alertDialog = AlertDialog.getInstance(null,
                            getString(R.string.upload_warn),
                            getString(R.string.continue_str),
                            getString(R.string.upload_cancel));
                    alertDialog.setCallback(new AlertDialog.ButtonClickListener() {

                        @Override
                        public void onOkClick() {
                            function.onCallBack("{\"type\":1}");
                            imageUpload(data, function);
                        }

                        @Override
                        public void onCancelClick() {
                            function.onCallBack("{\"type\":0}");
                        }
                    });
                    alertDialog.show(WebActivity.this.getSupportFragmentManager(), null);
                }
            }
        });

        mWebView.registerHandler("playVideo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects "videoPath" and "imagePath" in the data and shows them in a
                // VideoBrowserFragment. The page gets no reply.
                JSONObject jsonObject = JSON.parseObject(data);
                VideoBrowserFragment fragment = VideoBrowserFragment.getInstance(jsonObject.getString("videoPath"), jsonObject.getString("imagePath"));
                fragment.show(getSupportFragmentManager(), null);
            }
        });

        // The page has left manage mode by itself. The label goes back to the manager text and the
        // counter to zero, so the next tap enters choose mode again.
        mWebView.registerHandler("releaseShowStateCancel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                functionTV.setText(getString(R.string.manager));
                chooseCount = 0;
            }
        });

        mWebView.registerHandler("collectShowStateCancel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                functionTV.setText(getString(R.string.choose));
                chooseCount = 0;
            }
        });

        // The bottom sheet offers only cancel (index -1) and gallery (index 10000). Gallery opens
        // the cropping picker, and the result comes back as base64 through REQUEST_CROP_IMAGE.
        mWebView.registerHandler("getClipHeadPic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mCallbackFunction = function;
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(WebActivity.this);
                bottomSheetDialog.setContentView(R.layout.dialog_action_tip);
                bottomSheetDialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnSheetClick(-1, bottomSheetDialog));
                bottomSheetDialog.findViewById(R.id.gallery_tv).setOnClickListener(new OnSheetClick(10000, bottomSheetDialog));
                // The sheet's container background is cleared so that only the layout's own
                // background is drawn.
                bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                bottomSheetDialog.show();
            }
        });

        // The dialog gets the callback itself and answers the page. This activity does not touch
        // the reply.
        mWebView.registerHandler("popupCancel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                AlertEditDialog editDialog = new AlertEditDialog();
                editDialog.setCallback(function);
                editDialog.show(getSupportFragmentManager(), null);
            }
        });

        mWebView.registerHandler("approvalResults", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                AlertEdit4AgreeDialog editDialog = new AlertEdit4AgreeDialog();
                editDialog.setCallback(function);
                editDialog.show(getSupportFragmentManager(), null);
            }
        });

        // A missing voiceFlag reads as 0 through getIntValue, so only an explicit 1 turns the
        // voice setting on.
        mWebView.registerHandler("changeVoiceSwitch", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                PreferenceUtil.setVoice(JSON.parseObject(data).getIntValue("voiceFlag") == 1);
            }
        });

        mWebView.registerHandler("shareOrSave", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // img is base64 image data. Type 0, including a missing type, saves it through
                // FileUtils.byte2Image once storage permission is granted. Any other type decodes
                // a bitmap and opens OnekeyShare with a single fixed platform.
                JSONObject jsonObject = JSON.parseObject(data);
                String img = jsonObject.getString("img");
                // A missing or empty image ends the call without any reply to the page.
                if (TextUtils.isEmpty(img)) {
                    return;
                }
                final byte[] imgByte = Base64.decode(img, Base64.DEFAULT);
                if (jsonObject.getIntValue("type") == 0) {
                    if (XXPermissions.isHasPermission(WebActivity.this, Permission.Group.STORAGE)) {
                        FileUtils.byte2Image(imgByte);
                    } else {
                        XXPermissions.with(WebActivity.this)
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        FileUtils.byte2Image(imgByte);
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {
                                        showPermissionError(quick);
                                    }
                                });
                    }

                } else {
                    OnekeyShare oks = new OnekeyShare();
                    oks.setImageData(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
                    oks.setPlatform(Wechat.NAME);
                    oks.show(WebActivity.this);
                }
            }
        });

        // Configures the shared ImagePicker singleton. Its settings stay in place for later picks,
        // so every other pick path in this class sets crop and select limit again before starting.
        mWebView.registerHandler("getPictures", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mCallbackFunction = function;
                GetPicInfo getPicInfo = JSON.parseObject(data, GetPicInfo.class);
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setSaveRectangle(true);
                imagePicker.setStyle(CropImageView.Style.RECTANGLE);
                imagePicker.setSelectLimit(getPicInfo.getMaximumImagesCount());
                // Cropping and multi-select exclude each other: a crop request becomes a
                // single-image pick.
                boolean crop = getPicInfo.isTailorFlag();
                imagePicker.setCrop(crop);
                imagePicker.setUseFilter(getPicInfo.getPlayType() == 1);
                imagePicker.setMultiMode(!crop);
                // Token and key are kept for onActivityResult. An empty token returns local image
                // details, and a non-empty one uploads the first picked image.
                mActk = getPicInfo.getToken();
                mOssKey = getPicInfo.getOssPath();
                int width = ScreenUtils.getWidth(WebActivity.this);
                double rate = getPicInfo.getRate();
                // rate is width divided by height. Any positive rate other than 1 uses the full
                // screen width, so width 1080 with rate 1.5 gives a 1080×720 frame. Zero, negative
                // or 1 give a square of three quarters of the width: 1080 / 4 * 3 = 810.
                if (rate > 0 && rate != 1.0) {
                    int height = (int) (width / rate);
                    imagePicker.setFocusWidth(width);
                    imagePicker.setFocusHeight(height);
                    imagePicker.setOutPutX(width);
                    imagePicker.setOutPutY(height);
                } else {
                    int size = width / 4 * 3;
                    imagePicker.setFocusWidth(size);
                    imagePicker.setFocusHeight(size);
                    imagePicker.setOutPutX(size);
                    imagePicker.setOutPutY(size);
                }
                Intent intent = new Intent(WebActivity.this, ImageGridActivity.class);
                intent.putExtra("IMAGES", getPicInfo.getImages());
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

        // Same Wi-Fi gate as startUploadImage. The non-quiet path replies twice: first {"type":1},
        // then the upload result.
        mWebView.registerHandler("uploadVideo", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                if (NetUtils.isWifiConnected(WebActivity.this)) {
                    function.onCallBack("{\"type\":1}");
                    videoUpload(data, function);
                } else {
                    AlertDialog alertDialog = AlertDialog.getInstance(null,
                            getString(R.string.upload_warn),
                            getString(R.string.continue_str),
                            getString(R.string.upload_cancel));
                    alertDialog.setCallback(new AlertDialog.ButtonClickListener() {

                        @Override
                        public void onOkClick() {
                            function.onCallBack("{\"type\":1}");
                            videoUpload(data, function);
                        }

                        @Override
                        public void onCancelClick() {
                            function.onCallBack("{\"type\":0}");
                        }
                    });
                    alertDialog.show(WebActivity.this.getSupportFragmentManager(), null);
                }
            }
        });

        mWebView.registerHandler("closeWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Step 1 clears mRegistBack first, so onBackPressed really goes back instead of
                // asking the page again. Any other step, including a missing one that reads as 0,
                // goes to CacheActivity.finishActivity.
                int step = JSON.parseObject(data).getIntValue("step");
                if (step == 1) {
                    mRegistBack = false;
                    onBackPressed();
                } else {
                    CacheActivity.finishActivity(step);
                }
            }
        });

        mWebView.registerHandler("clearCacheSize", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Deletes the cache directory contents and Glide's disk cache on a worker thread.
                // Glide requires clearDiskCache to run off the main thread. The page gets no
                // reply.
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFiles(WebActivity.this.getCacheDir());
                        GlideApp.get(WebActivity.this).clearDiskCache();
                    }
                });
            }
        });

        mWebView.registerHandler("cacheSize", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The folder size is computed on the calling thread and sent as a formatted string
                // together with "type":1.
                function.onCallBack("{\"cacheSize\":\"" + FileUtils.formatFileSize(FileUtils.getFolderSize(WebActivity.this.getCacheDir())) + "\",\"type\":1}");
            }
        });

        mWebView.registerHandler("checkUpdate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ToastUtils.show(WebActivity.this, "此功能暂未开放！");
            }
        });

        // Changes a process-wide flag. From then on, notifyDisable in any instance answers
        // {"type":0}.
        mWebView.registerHandler("closeNotify", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Constants.SHOW_NOTI_SWITCH = false;
            }
        });

        mWebView.registerHandler("openNotify", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The flag makes onResume report the notification state when the user comes back
                // from the system's app details settings.
                mGoSettings = true;
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });

        mWebView.registerHandler("notifyDisable", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When the switch is on, the reply carries notifyDisable 1 if notifications are
                // enabled and 0 if not.
                if (Constants.SHOW_NOTI_SWITCH) {
                    function.onCallBack("{\"notifyDisable\":" + (NotificationManagerCompat.from(WebActivity.this).areNotificationsEnabled() ? 1 : 0) + ",\"type\":1}");
                } else {
                    function.onCallBack("{\"type\":0}");
                }
            }
        });

        mWebView.registerHandler("hasMsgPoint", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = JSON.parseObject(data);
                // A missing hasPoint reads as 0. The event goes to every EventBus subscriber of
                // RedPointChangeEvent.
                EventBus.getDefault().post(new RedPointChangeEvent(jsonObject.getIntValue("hasPoint")));
            }
        });

        mWebView.registerHandler("msgCenterShowNickName", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = JSON.parseObject(data);
                // The title and head image are replaced with the page's values. The head image is
                // made visible even if onCreate hid it.
                titleTV.setText(jsonObject.getString("nickName"));
                String pic = jsonObject.getString("headPic");
                headIV.setVisibility(View.VISIBLE);
                if (TextUtils.equals("default", pic)) {
                    headIV.setImageResource(R.drawable.default_person_head);
                } else {
                    ImageLoadUtil.displayRound(WebActivity.this, headIV, pic);
                }
            }
        });

        mWebView.registerHandler("popupKindred", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The seven relation rows reply with their index, 0 to 6, as {"type":1,"index":n}.
                // Cancelling the sheet by other means sends no reply.
                mCallbackFunction = function;
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(WebActivity.this);
                bottomSheetDialog.setContentView(R.layout.relation_layout);
                bottomSheetDialog.findViewById(R.id.father_tv).setOnClickListener(new OnSheetClick(0, bottomSheetDialog));
                bottomSheetDialog.findViewById(R.id.mother_tv).setOnClickListener(new OnSheetClick(1, bottomSheetDialog));
                bottomSheetDialog.findViewById(R.id.grand_pa_tv).setOnClickListener(new OnSheetClick(2, bottomSheetDialog));
                bottomSheetDialog.findViewById(R.id.grand_ma_tv).setOnClickListener(new OnSheetClick(3, bottomSheetDialog));
                bottomSheetDialog.findViewById(R.id.grand_pa_1_tv).setOnClickListener(new OnSheetClick(4, bottomSheetDialog));
                bottomSheetDialog.findViewById(R.id.grand_ma_1_tv).setOnClickListener(new OnSheetClick(5, bottomSheetDialog));
                bottomSheetDialog.findViewById(R.id.other_tv).setOnClickListener(new OnSheetClick(6, bottomSheetDialog));
                bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                bottomSheetDialog.show();
            }
        });

        mWebView.registerHandler("editorBlur", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Nothing is done unless the editor popup exists and is showing.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    return;
                }

                // Puts the toolbar back into keyboard mode before dismissing, so the next
                // editorFocus finds the font button enabled and the pane hidden.
                if (mFontIV != null && mPane != null) {
                    mFontIV.clearColorFilter();
                    mFontIV.setEnabled(true);
                    mPane.setVisibility(View.GONE);
                    if (mBugWorkaround != null) {
                        mBugWorkaround.setPanShow(false);
                    }
                }
                mPopupWindow.dismiss();
            }
        });

        mWebView.registerHandler("editorFocus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page sends the current selection's format (size, bold, align, color) with
                // the token, key and admin flag. The token, key and flag are stored for uploads of
                // editor images through getSts(String).
                JSONObject jsonObject = JSON.parseObject(data);
                String size = jsonObject.getString("size");
                int bold = jsonObject.getIntValue("bold");
                String align = jsonObject.getString("align");
                String color = jsonObject.getString("color");
                mActk = jsonObject.getString("actk");
                mOssKey = jsonObject.getString("ossPath");
                mAdmin = jsonObject.getIntValue("admin") == 1;
                final int imgLength = jsonObject.getIntValue("imgLength");

                // The popup and its views are built on the first focus and reused afterwards.
                // Later calls only refresh which options are highlighted.
                if (mPopupWindow == null) {
                    View view = getLayoutInflater().inflate(R.layout.input_layout, null);
                    mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setContentView(view);
                    // The popup stays above the soft keyboard, and its window resizes with the
                    // keyboard.
                    mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    mPane = view.findViewById(R.id.pane_cl);
                    mFontIV = view.findViewById(R.id.font_iv);
                    mSmallTV = view.findViewById(R.id.small_tv);
                    mMiddleTV = view.findViewById(R.id.middle_tv);
                    mLargeTV = view.findViewById(R.id.large_tv);
                    mNormalTV = view.findViewById(R.id.normal_tv);
                    mBoldTV = view.findViewById(R.id.bold_tv);
                    mLeftIV = view.findViewById(R.id.align_left_iv);
                    mCenterIV = view.findViewById(R.id.align_middle_iv);
                    mRightIV = view.findViewById(R.id.align_right_iv);
                    mSelectIV = view.findViewById(R.id.selected_iv);
                    mBlackIV = view.findViewById(R.id.color_1_iv);
                    mOrangeIV = view.findViewById(R.id.color_2_iv);
                    mBlueIV = view.findViewById(R.id.color_3_iv);
                    mRedIV = view.findViewById(R.id.color_4_iv);
                    mGreenIV = view.findViewById(R.id.color_5_iv);

                    mGreenIV.setOnClickListener(new KeyClick());
                    mBlueIV.setOnClickListener(new KeyClick());
                    mBlackIV.setOnClickListener(new KeyClick());
                    mRedIV.setOnClickListener(new KeyClick());
                    mOrangeIV.setOnClickListener(new KeyClick());
                    mSmallTV.setOnClickListener(new KeyClick());
                    mMiddleTV.setOnClickListener(new KeyClick());
                    mLargeTV.setOnClickListener(new KeyClick());
                    mNormalTV.setOnClickListener(new KeyClick());
                    mBoldTV.setOnClickListener(new KeyClick());
                    mLeftIV.setOnClickListener(new KeyClick());
                    mCenterIV.setOnClickListener(new KeyClick());
                    mRightIV.setOnClickListener(new KeyClick());
                    // Both colours are resolved once here and reused by KeyClick and the highlight
                    // code below.
                    mSelectedColor = ContextCompat.getColor(WebActivity.this, R.color.theme);
                    mUnselectedColor = ContextCompat.getColor(WebActivity.this, android.R.color.darker_gray);
                    mFontIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switching to the format pane hides the keyboard first when
                            // isSoftShowing reports it open. The font button is then disabled and
                            // tinted until key_iv or a blur switches back.
                            if (isSoftShowing()) {
                                hideKey();
                            }
                            mPane.setVisibility(View.VISIBLE);
                            if (mBugWorkaround != null) {
                                mBugWorkaround.setPanShow(true);
                            }
                            view.setEnabled(false);
                            mFontIV.setColorFilter(mSelectedColor);
                        }
                    });

                    // Reverses the font button: hides the pane, brings the keyboard back and
                    // re-enables and untints the font button.
                    view.findViewById(R.id.key_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPane.setVisibility(View.GONE);
                            if (mBugWorkaround != null) {
                                mBugWorkaround.setPanShow(false);
                            }
                            showKey();
                            mFontIV.clearColorFilter();
                            mFontIV.setEnabled(true);
                        }
                    });

                    view.findViewById(R.id.img_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the pending callback makes getSts(String) insert the
                            // uploaded image into the editor through setEditor rather than answer
                            // an earlier page request. Request code 101 sends the result there.
                            mCallbackFunction = null;
                            ImagePicker imagePicker = ImagePicker.getInstance();
                            imagePicker.setCrop(false);
                            imagePicker.setSelectLimit(imgLength);
                            startActivityForResult(new Intent(WebActivity.this, ImageGridActivity.class), 101);
                        }
                    });
                    view.findViewById(R.id.word_iv).setOnClickListener(new KeyClick());
                    // Created once, together with the popup. setPanShow tells it whether the
                    // format pane is open.
                    mBugWorkaround = new AndroidBug5497Workaround(WebActivity.this);
                }

                // Only "s", "m" and "l" change the size highlight. Any other value leaves the
                // previous highlight.
                if (TextUtils.equals("s", size)) {
                    mSmallTV.setTextColor(mSelectedColor);
                    mMiddleTV.setTextColor(mUnselectedColor);
                    mLargeTV.setTextColor(mUnselectedColor);
                } else if (TextUtils.equals("m", size)) {
                    mMiddleTV.setTextColor(mSelectedColor);
                    mSmallTV.setTextColor(mUnselectedColor);
                    mLargeTV.setTextColor(mUnselectedColor);
                } else if (TextUtils.equals("l", size)) {
                    mLargeTV.setTextColor(mSelectedColor);
                    mMiddleTV.setTextColor(mUnselectedColor);
                    mSmallTV.setTextColor(mUnselectedColor);
                }

                // Any bold value other than 0, including 2, highlights Bold.
                if (bold == 0) {
                    mNormalTV.setTextColor(mSelectedColor);
                    mBoldTV.setTextColor(mUnselectedColor);
                } else {
                    mBoldTV.setTextColor(mSelectedColor);
                    mNormalTV.setTextColor(mUnselectedColor);
                }

                if (TextUtils.equals(align, "left")) {
                    mLeftIV.setColorFilter(mSelectedColor);
                    mCenterIV.clearColorFilter();
                    mRightIV.clearColorFilter();
                } else if (TextUtils.equals(align, "center")) {
                    mCenterIV.setColorFilter(mSelectedColor);
                    mLeftIV.clearColorFilter();
                    mRightIV.clearColorFilter();
                } else if (TextUtils.equals(align, "right")) {
                    mRightIV.setColorFilter(mSelectedColor);
                    mLeftIV.clearColorFilter();
                    mCenterIV.clearColorFilter();
                }

                // color must be a string Color.parseColor accepts, such as "#000000"; anything
                // else throws. Only the five palette values move the check mark. Other valid
                // colours tint the preview and leave the marks as they were.
                mSelectIV.setColorFilter(Color.parseColor(color));
                if (TextUtils.equals(color, "#000000")) {
                    mBlackIV.setImageResource(R.drawable.ic_selected_1);
                    mOrangeIV.setImageDrawable(null);
                    mBlueIV.setImageDrawable(null);
                    mRedIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                } else if (TextUtils.equals(color, "#FFB001")) {
                    mOrangeIV.setImageResource(R.drawable.ic_selected_1);
                    mBlackIV.setImageDrawable(null);
                    mBlueIV.setImageDrawable(null);
                    mRedIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                } else if (TextUtils.equals(color, "#43C1FC")) {
                    mBlueIV.setImageResource(R.drawable.ic_selected_1);
                    mOrangeIV.setImageDrawable(null);
                    mBlackIV.setImageDrawable(null);
                    mRedIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                } else if (TextUtils.equals(color, "#FE3928")) {
                    mRedIV.setImageResource(R.drawable.ic_selected_1);
                    mOrangeIV.setImageDrawable(null);
                    mBlueIV.setImageDrawable(null);
                    mBlackIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                } else if (TextUtils.equals(color, "#64CEA0")) {
                    mGreenIV.setImageResource(R.drawable.ic_selected_1);
                    mOrangeIV.setImageDrawable(null);
                    mBlueIV.setImageDrawable(null);
                    mRedIV.setImageDrawable(null);
                    mBlackIV.setImageDrawable(null);
                }

                // A focus while the popup is already showing resets it to keyboard mode. Otherwise
                // the popup is shown at the bottom of the web view.
                if (mPopupWindow.isShowing()) {
                    mPane.setVisibility(View.GONE);
                    if (mBugWorkaround != null) {
                        mBugWorkaround.setPanShow(false);
                    }
                    mFontIV.clearColorFilter();
                    mFontIV.setEnabled(true);
                } else {
                    mPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        mWebView.registerHandler("changeEditorPic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Keeps the callback so getSts(String) answers it with the new imageUrl. The pick
                // is limited to one image without cropping and returns through request code 101.
                mCallbackFunction = function;
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setCrop(false);
                imagePicker.setSelectLimit(1);
                startActivityForResult(new Intent(WebActivity.this, ImageGridActivity.class), 101);
            }
        });

        mWebView.registerHandler("monthPick", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Both values are expected as year-month strings "YYYY-MM…": characters 0–3 are
                // the year and 5–6 the month. A month "04" drops its leading zero, parses to 4,
                // and is passed as 3 because Calendar months count from 0.
                JSONObject jsonObject = JSON.parseObject(data);
                String currentMonth = jsonObject.getString("currentMonth");
                String maxMonth = jsonObject.getString("maxMonth");

                String currentMonthZero = currentMonth.substring(5, 7);
                int currentMonthInt = 0;
                if (currentMonthZero.startsWith("0")) {
                    currentMonthInt = Integer.parseInt(currentMonthZero.substring(1));
                } else {
                    currentMonthInt = Integer.parseInt(currentMonthZero);
                }

                String maxMonthZero = maxMonth.substring(5, 7);
                int maxMonthInt = 0;
                if (maxMonthZero.startsWith("0")) {
                    maxMonthInt = Integer.parseInt(maxMonthZero.substring(1));
                } else {
                    maxMonthInt = Integer.parseInt(maxMonthZero);
                }

                mCallbackFunction = function;
                // Arguments are in the order maxYear, maxMonth, currentYear, currentMonth, with
                // both months already zero-based.
                showPickView(Integer.parseInt(maxMonth.substring(0, 4)), maxMonthInt - 1, Integer.parseInt(currentMonth.substring(0, 4)), currentMonthInt - 1);
            }
        });
        // Added last, after every handler is registered. CacheActivity.finishActivity uses this
        // list for closeWindow steps other than 1.
        CacheActivity.addActivity(this);
        // The spinner starts on. An http page's onPageFinished or the page's endPullDown stops it.
        mSRL.setRefreshing(true);
    }

    /**
     * isQuietly 1 chooses the background path: the retry state is reset, every image is uploaded,
     * and a class blog is posted without any reply to function. Any other value uploads with
     * progress replies through function.
     */
    private void imageUpload(String data, CallBackFunction function) {
        JSONObject jsonObject = JSON.parseObject(data);
        int isQuietly = jsonObject.getIntValue("isQuietly");
        if (isQuietly == 1) {
            mReConnectCount = 0;
            mLoadOK = false;
            getSts(jsonObject.getString("token"), jsonObject.getJSONArray("imgArr"), jsonObject.getString("ossPath"), jsonObject.getString("content"), jsonObject.getString("classId"), jsonObject.getString("fakeId"));
        } else {
            imageUpload(jsonObject.getString("token"), jsonObject.getJSONArray("imgArr"), jsonObject.getString("ossPath"), jsonObject.getIntValue("admin") == 1, function);
        }
    }

    /**
     * Leaves the layout workaround with the pane marked hidden and asks it to resize the content
     * again, so coming back does not keep a pane-sized layout.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBugWorkaround != null) {
            mBugWorkaround.setPanShow(false);
            mBugWorkaround.possiblyResizeChildOfContent();
        }
    }

    /**
     * Same split as the image version. The quiet path posts a video blog, and the other path
     * replies with the uploaded URLs.
     */
    private void videoUpload(String data, CallBackFunction function) {
        JSONObject jsonObject = JSON.parseObject(data);
        int isQuietly = jsonObject.getIntValue("isQuietly");
        if (isQuietly == 1) {
            mReConnectCount = 0;
            mLoadOK = false;
            getSts(jsonObject.getString("token"), jsonObject.getString("videoPath"), jsonObject.getString("coverUrl"), jsonObject.getString("ossPath"), jsonObject.getString("content"), jsonObject.getString("classId"), jsonObject.getString("fakeId"));
        } else {
            videoUpload(jsonObject.getString("token"), jsonObject.getString("videoPath"), jsonObject.getString("coverUrl"), jsonObject.getIntValue("width"), jsonObject.getIntValue("height"), jsonObject.getString("ossPath"), function);
        }
    }

    /**
     * The index is sent as a quoted string and liked as a raw value, for example
     * {"type":1,"liked":1,"index":"3"}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent likeEvent) {
        mWebView.callHandler("getCoursewareRefreshIndex", "{\"type\":1,\"liked\":" + likeEvent.getLiked() + ",\"index\":\"" + likeEvent.getPosition() + "\"}", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostImgCount(ImgCountEvent countEvent) {
        // Only screens on the classDynamic route forward progress. A payload looks like
        // {"fakeId":id,"current":3,"total":5}.
        if (TextUtils.equals("classDynamic", newWindowInfo.getUrl())) {
            JSONObject map = new JSONObject();
            map.put("fakeId", countEvent.getId());
            map.put("current", countEvent.getCount());
            map.put("total", countEvent.getTotal());
            mWebView.callHandler("getProgress", map.toJSONString(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPercent(VideoPercentEvent percentEvent) {
        // Same filter. The payload carries the formatted percentage text from postMsg, for example
        // "33.33%".
        if (TextUtils.equals("classDynamic", newWindowInfo.getUrl())) {
            JSONObject map = new JSONObject();
            map.put("fakeId", percentEvent.getId());
            map.put("percent", percentEvent.getPercent());
            mWebView.callHandler("getProgress", map.toJSONString(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostAddSuccess(AddClassBlogEvent addClassBlogEvent) {
        // A null video URL marks an image post and sends the image list. Otherwise the page gets a
        // localPosterVideo object with the video and cover URLs.
        if (TextUtils.equals("classDynamic", newWindowInfo.getUrl())) {
            JSONObject map = new JSONObject();
            map.put("fakeId", addClassBlogEvent.getUploadId());
            map.put("id", addClassBlogEvent.getTopicId());
            if (addClassBlogEvent.getVideoUrl() == null) {
                map.put("localPosterImages", addClassBlogEvent.getImages());
            } else {
                JSONObject posterVideo = new JSONObject();
                posterVideo.put("videoUrl", addClassBlogEvent.getVideoUrl());
                posterVideo.put("coverUrl", addClassBlogEvent.getCoverUrl());
                map.put("localPosterVideo", posterVideo);
            }

            mWebView.callHandler("addActSuccess", map.toJSONString(), null);
        }

    }

    private boolean mGoSettings;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only once per openNotify call, because the flag is cleared here. The page's
        // getNotify handler receives 1 if notifications are now enabled and 0 if not.
        if (mGoSettings) {
            mGoSettings = false;
            mWebView.callHandler("getNotify", "{\"notifyDisable\":" + (NotificationManagerCompat.from(WebActivity.this).areNotificationsEnabled() ? 1 : 0) + "}", null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent e) {
        // Every registered instance finishes, so one FinishEvent closes all open web screens.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDataEvent(ChangeDataEvent e) {
        // The event data must be JSON with a "call" field that names the page handler. The whole
        // data string is passed to that handler.
        mWebView.callHandler(JSON.parseObject(e.getData()).getString("call"), e.getData(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePush(ReceivePushEvent e) {
        // The whole event object is serialized with fastjson and passed to the page's pushMessage
        // handler.
        mWebView.callHandler("pushMessage", JSON.toJSONString(e), null);
    }

    private boolean mRegistBack;

    @Override
    public void onBackPressed() {
        // When the page asked for back handling, the back key only notifies it. The page closes
        // the screen through closeWindow. The popup is dismissed only on a real back.
        if (mRegistBack) {
            mWebView.callHandler("registerBack", null, null);
        } else {
            super.onBackPressed();
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        CacheActivity.removeActivity(this);
        // Bridge handlers are unregistered first and the view is detached from its parent before
        // destroy, because a WebView still attached to the view hierarchy should not be destroyed.
        // Loading about:blank clears the page before the view is released.
        if (mWebView != null) {
            mWebView.unregisterHandler();
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
        // The remaining fields are cleared after super.onDestroy. hideDialog runs last and
        // dismisses a progress dialog that is still open.
        super.onDestroy();
        functionRightIV = null;
        mSRL = null;
        functionLeftIV = null;
        functionTV = null;
        headIV = null;
        mBackIV = null;
        newWindowInfo = null;
        mViewStubView = null;
        mDynamicAddView = null;
        titleView = null;
        titleTV = null;
        mOss = null;
        mPane = null;
        mFontIV = null;
        mSelectIV = null;
        mLeftIV = null;
        mMiddleTV = null;
        mRightIV = null;
        mSmallTV = null;
        mLargeTV = null;
        mNormalTV = null;
        mBoldTV = null;
        mBlueIV = null;
        mBlackIV = null;
        mRedIV = null;
        mGreenIV = null;
        mOrangeIV = null;
        mCenterIV = null;
        mBugWorkaround = null;
        hideDialog();
    }

    //----------------------------上传图片----------------------------------
    private void imageUpload(final String actk, final JSONArray images, final String key, final boolean admin, final CallBackFunction function) {
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            getSts(actk, images, false, null, null, 0, 0, key, admin, function);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            getSts(actk, images, false, null, null, 0, 0, key, admin, function);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            showPermissionError(quick);
                        }
                    });
        }
    }

    private void addClassBlog(final String actk, final String content, final String path, final String cover, final String classId, final String id) {
        // The body has the form
        // {"content":…,"classId":…,"posterVideo":{"videoUrl":…,"coverUrl":…}}.
        JSONObject map = new JSONObject();
        map.put("content", content);
        map.put("classId", classId);
        JSONObject posterVideo = new JSONObject();
        posterVideo.put("videoUrl", path);
        posterVideo.put("coverUrl", cover);
        map.put("posterVideo", posterVideo);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), map.toString());
        Request postRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("actk", actk)
                .addHeader("projectCode", "edus-teacher")
                .addHeader("version", "2.8.1")
                .url(Constants.ADD_CLASS_BLOG)
                .post(body)
                .build();
        // A network failure, a resCode other than 1 or an unreadable body ends with no event and
        // no message. Only a successful post raises AddClassBlogEvent and a toast.
        httpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    try {
                        JSONObject result = JSON.parseObject(body.string());
                        if (result.getIntValue("resCode") == 1) {
                            JSONObject data = result.getJSONObject("resData");
                            AddClassBlogEvent postAddEvent = new AddClassBlogEvent(id, data.getString("id"));
                            postAddEvent.setCoverUrl(cover);
                            postAddEvent.setVideoUrl(path);
                            EventBus.getDefault().post(postAddEvent);
                            showSendOk();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    response.close();
                }
            }
        });
    }

    private void addClassBlog(final String actk, final String content, final JSONArray images, final String classId, final String id) {
        // The flag is set before the request is sent, so a failed request is not repeated by a
        // later call.
        if (mUploaded) {
            return;
        }
        mUploaded = true;

        JSONObject map = new JSONObject();
        map.put("content", content);
        map.put("classId", classId);
        JSONArray array = new JSONArray();
        // Each entry is an uploaded URL with "_index" appended, split at the last underscore.
        // "<url>/a.jpg_2" becomes imageUrl "<url>/a.jpg" and order "2", kept as a string.
        for (int i = 0, len = images.size(); i < len; i++) {
            JSONObject image = new JSONObject();
            String url = images.getString(i);
            String imageUrl = url.substring(0, url.lastIndexOf("_"));
            String order = url.substring(url.lastIndexOf("_") + 1);
            image.put("imageUrl", imageUrl);
            image.put("order", order);
            array.add(image);
        }
        map.put("posterImages", array);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), map.toString());
        Request postRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("actk", actk)
                .addHeader("projectCode", "edus-teacher")
                .addHeader("version", "2.8.1")
                .url(Constants.ADD_CLASS_BLOG)
                .post(body)
                .build();
        httpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    try {
                        JSONObject result = JSON.parseObject(body.string());
                        if (result.getIntValue("resCode") == 1) {
                            JSONObject data = result.getJSONObject("resData");
                            AddClassBlogEvent postAddEvent = new AddClassBlogEvent(id, data.getString("id"));
                            // The event carries the same array sent to the server, so the page
                            // gets image URLs already paired with their order.
                            postAddEvent.setImages(array);
                            EventBus.getDefault().post(postAddEvent);

                            showSendOk();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Callers run on OkHttp threads, so the toast is posted to the UI thread.
     */
    private void showSendOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(WebActivity.this, R.string.send_ok);
            }
        });
    }

    private void postMsg(JSONArray images, int total, String id) {
        long time = System.currentTimeMillis();
        int count = images.size();
        // A progress event is posted at most every 500 ms, except that the final count, where
        // count equals total, is always posted. With 5 images, the fifth always reaches the page.
        if (time - lastTime > 500 || count == total) {
            lastTime = time;
            EventBus.getDefault().post(new ImgCountEvent(count, total, id));
        }
    }

    private void postMsg(long percent, long total, String id) {
        long time = System.currentTimeMillis();
        // The "#.##%" format multiplies by 100: 512 of 1024 bytes gives "50%" and 1 of 3 gives
        // "33.33%". The last callback, where current equals total, is always posted.
        if (time - lastTime > 500 || percent == total) {
            lastTime = time;
            EventBus.getDefault().post(new VideoPercentEvent(new DecimalFormat("#.##%").format(percent * 1.0 / total), id));
        }
    }

    private void videoUpload(final String actk, final String videoPath, final String coverPath, final int videoWidth, final int videoHeight, final String key, final CallBackFunction function) {
        // Both the video and the cover are required. If either is missing, {"type":0} is sent at
        // once and nothing is uploaded.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(coverPath)) {
            function.onCallBack("{\"type\":0}");
        } else {
            if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
                getSts(actk, null, true, videoPath, coverPath, videoWidth, videoHeight, key, false, function);
            } else {
                XXPermissions.with(this)
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                getSts(actk, null, true, videoPath, coverPath, videoWidth, videoHeight, key, false, function);
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                showPermissionError(quick);
                            }
                        });
            }
        }
    }

    /**
     * Reply-path credential request. admin selects the admin endpoint with an mtk header;
     * otherwise the standard endpoint gets actk and the project header. The POST body is always
     * "{}". A success starts the upload, and every failure hides the progress dialog and sends
     * {"type":0} on the UI thread.
     */
    private void getSts(final String actk, final JSONArray images, final boolean upVideo, final String videoPath, final String coverPath, final int videoWidth, final int videoHeight, final String key, final boolean admin, final CallBackFunction function) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
        Request postRequest;
        if (admin) {
            postRequest = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .addHeader("mtk", actk)
                    .url(Constants.ADMIN_STS_AUTH)
                    .post(body)
                    .build();
        } else {
            postRequest = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .addHeader("actk", actk)
                    .addHeader("projectCode", "edus-teacher")
                    .url(Constants.STS_AUTH)
                    .post(body)
                    .build();
        }

        httpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A callback that arrives after the activity started finishing does nothing at
                // all, including hiding the dialog.
                if (isFinishing()) {
                    return;
                }

                hideDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (function != null) {
                            function.onCallBack("{\"type\":0}");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isFinishing()) {
                    return;
                }
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    try {
                        // The credential provider returns a token built from this one response
                        // each time it is asked. No new credentials are fetched for the client's
                        // lifetime.
                        final StsInfo stsInfo = JSON.parseObject(body.string(), StsInfo.class);
                        if (stsInfo.getResCode() == 1) {
                            if (upVideo) {
                                mOss = new OSSClient(getApplicationContext(), Constants.OSS_ENDPOINT, new OSSFederationCredentialProvider() {
                                    @Override
                                    public OSSFederationToken getFederationToken() {
                                        return new OSSFederationToken(stsInfo.getResData().getAccessKeyId(), stsInfo.getResData().getAccessKeySecret(), stsInfo.getResData().getSecurityToken(), stsInfo.getResData().getExpiration());
                                    }
                                });
                                // The video's object name is the last segment of its path.
                                // ossUpload adds the key prefix and also uploads the cover.
                                ossUpload(null, 0, videoPath, videoPath.substring(videoPath.lastIndexOf("/") + 1), true, coverPath, videoWidth, videoHeight, key, function, mOss);
                            } else {
                                int size = images.size();
                                ClientConfiguration conf = null;
                                if (size > 5) {//超过五张时提高并发请求数
                                    // For example, 8 images set a limit of 8 concurrent requests.
                                    // For five or fewer images, conf stays null and is passed to
                                    // the client as null.
                                    conf = new ClientConfiguration();
                                    conf.setMaxConcurrentRequest(size);
                                }

                                mOss = new OSSClient(getApplicationContext(), Constants.OSS_ENDPOINT, new OSSFederationCredentialProvider() {
                                    @Override
                                    public OSSFederationToken getFederationToken() {
                                        return new OSSFederationToken(stsInfo.getResData().getAccessKeyId(), stsInfo.getResData().getAccessKeySecret(), stsInfo.getResData().getSecurityToken(), stsInfo.getResData().getExpiration());
                                    }
                                }, conf);

                                JSONArray array = new JSONArray();
                                for (int i = 0; i < size; i++) {
                                    String path = images.getString(i);
                                    // The extension is taken from the last dot. A path without a
                                    // dot throws here, and the catch below replies {type:0}. The
                                    // index keeps names of one batch (same millisecond) apart.
                                    String ext = path.substring(path.lastIndexOf("."));
                                    String imageName = System.currentTimeMillis() + "_" + i + ext;
                                    if (!TextUtils.isEmpty(key)) {
                                        imageName = key + imageName;
                                    }

                                    // The entry reported to the page is the index, an underscore,
                                    // the bucket host and the object name, e.g. "0_<bucket
                                    // host>/act/<millis>_0.jpg". The page reads the position from
                                    // the prefix because uploads finish out of order.
                                    array.add(i + "_edus-image.oss-cn-hangzhou.aliyuncs.com/" + imageName);
                                    // Each upload gets the same array that the loop is still
                                    // filling. An entry is added before its upload starts, so the
                                    // last success sees all size entries.
                                    ossUpload(array, size, path, imageName, false, null, 0, 0, null, function, mOss);
                                }
                            }
                        } else {
                            // A resCode other than 1 shows the first server message as a toast and
                            // sends {"type":0}.
                            hideDialog();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(WebActivity.this, stsInfo.getResMsg().get(0).getMsgText());
                                    if (function != null) {
                                        function.onCallBack("{\"type\":0}");
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        hideDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (function != null) {
                                    function.onCallBack("{\"type\":0}");
                                }
                            }
                        });
                    }
                } else {
                    hideDialog();
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (function != null) {
                                function.onCallBack("{\"type\":0}");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by both quiet getSts loops: the number of retries made, and whether any response has
     * arrived. imageUpload and videoUpload reset both before a quiet run.
     */
    private int mReConnectCount;
    private boolean mLoadOK;

    /**
     * Quiet image path. The credentials are fetched, retried on network failure; each file is then
     * read and uploaded on its own worker thread, and after the last upload the class blog is
     * posted. No reply goes to the page.
     */
    private void getSts(final String actk, final JSONArray images, final String key, final String content, final String classId, final String id) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
        Request postRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("actk", actk)
                .addHeader("projectCode", "edus-teacher")
                .url(Constants.STS_AUTH)
                .post(body)
                .build();

        httpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // There are at most 11 retries, each after a longer wait: the first after 2 s, the
                // second after 4 s, and the eleventh after 22 s. A twelfth failure ends the loop
                // silently.
                if (mReConnectCount > 10) {
                    return;
                }
                mReConnectCount++;
                // This runs on an OkHttp worker thread, which is handed back to the pool; the
                // delayed retry runs on the main looper.
                new MyHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadOK) {
                            return;
                        }

                        getSts(actk, images, key, content, classId, id);
                    }
                }, mReConnectCount * 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response, even an HTTP error, sets the flag, which cancels retries still
                // waiting. An error response or a resCode other than 1 ends the run without a
                // message.
                mLoadOK = true;
                if (response.isSuccessful()) {
                    final StsInfo stsInfo = JSON.parseObject(response.body().string(), StsInfo.class);
                    if (stsInfo.getResCode() == 1) {
                        OSS oss = new OSSClient(getApplicationContext(), Constants.OSS_ENDPOINT, new OSSFederationCredentialProvider() {
                            @Override
                            public OSSFederationToken getFederationToken() {
                                return new OSSFederationToken(stsInfo.getResData().getAccessKeyId(), stsInfo.getResData().getAccessKeySecret(), stsInfo.getResData().getSecurityToken(), stsInfo.getResData().getExpiration());
                            }
                        });
                        final int size = images.size();
                        final JSONArray urls = new JSONArray();
                        for (int i = 0; i < size; i++) {
                            // Each picked file path gets its index appended after an underscore
                            // before the upload threads start. The threads finish in any order, so
                            // the position in urls no longer matches the pick order. For a path
                            // ending in "/a.jpg" with index 2, path ends in "/a.jpg_2", filePath is
                            // the file path and idx is "_2".
                            final String path = images.getString(i) + "_" + i;
                            ThreadUtils.runOnSubThread(new Runnable() {
                                @Override
                                public void run() {
                                    String filePath = path.substring(0, path.lastIndexOf("_"));
                                    String idx = path.substring(path.lastIndexOf("_"));
                                    // The object name is the ossPath prefix, then the current time
                                    // in milliseconds, then the file's last path segment including
                                    // its leading slash. With key "act/" and segment "/a.jpg" this
                                    // gives "act/<millis>/a.jpg".
                                    String fileName = key + System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf("/"));
                                    // The whole file is read into memory in 8 KB steps and then
                                    // uploaded with a blocking putObject on this worker thread.
                                    try (InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(new File(filePath)))) {
                                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                        byte[] buffer = new byte[8192];
                                        int len;
                                        while (-1 != (len = inputStream.read(buffer))) {
                                            outStream.write(buffer, 0, len);
                                        }
                                        PutObjectRequest put = new PutObjectRequest("edus-image", fileName, outStream.toByteArray());

                                        // A failed put throws into the catch below, which shows a
                                        // toast and returns without adding a URL. urls then never
                                        // reaches size and no blog is posted.
                                        oss.putObject(put);
                                        inputStream.close();
                                        outStream.flush();
                                        outStream.close();
                                    } catch (Exception e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(WebActivity.this, R.string.acs_network_error);
                                            }
                                        });
                                        return;
                                    }
                                    // The index suffix stays on the uploaded URL so addClassBlog
                                    // can split it off again at the last underscore. The URL is
                                    // added once its upload has ended, under the list's lock, so
                                    // the blog is posted by the last upload only.
                                    synchronized (urls) {
                                        urls.add("https://edus-image.oss-cn-hangzhou.aliyuncs.com/" + fileName + idx);
                                        postMsg(urls, size, id);
                                        if (urls.size() == size) {
                                            addClassBlog(actk, content, urls, classId, id);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * URL of the last successful cover upload from ossUpload. Video results use it when it is set,
     * and fall back to an OSS snapshot of the video at 1000 ms when it is still null.
     */
    private String mVideoCover;

    /**
     * Quiet video path. It uses the same retry loop as the image version, reads the whole video
     * into memory, uploads it asynchronously with progress events, and then posts the video blog
     * and removes a temporary crop file.
     */
    private void getSts(final String actk, final String videoPath, final String coverUrl, final String key, final String content, final String classId, final String id) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
        Request postRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("actk", actk)
                .addHeader("projectCode", "edus-teacher")
                .url(Constants.STS_AUTH)
                .post(body)
                .build();

        httpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mReConnectCount > 10) {
                    return;
                }
                mReConnectCount++;
                new MyHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadOK) {
                            return;
                        }

                        getSts(actk, videoPath, coverUrl, key, content, classId, id);
                    }
                }, mReConnectCount * 2000);
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mLoadOK = true;
                if (response.isSuccessful()) {
                    final StsInfo stsInfo = JSON.parseObject(response.body().string(), StsInfo.class);
                    if (stsInfo.getResCode() == 1) {
                        // The object name is the video's last path segment with ".mp4" appended
                        // and the key as a prefix: key "act/" and segment "clip" give
                        // "act/clip.mp4".
                        String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1) + ".mp4";
                        if (!TextUtils.isEmpty(key)) {
                            videoName = key + videoName;
                        }

                        try (InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(new File(videoPath)))) {
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024 * 1024];
                            int len;
                            while (-1 != (len = inputStream.read(buffer))) {
                                outStream.write(buffer, 0, len);
                            }
                            PutObjectRequest put = new PutObjectRequest("edus-image", videoName, outStream.toByteArray());
                            // Each progress callback goes through the throttled postMsg, which
                            // sends VideoPercentEvent.
                            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                                @Override
                                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                    postMsg(currentSize, totalSize, id);
                                }
                            });
                            final String finalVideoName = videoName;
                            OSS oss = new OSSClient(getApplicationContext(), Constants.OSS_ENDPOINT, new OSSFederationCredentialProvider() {
                                @Override
                                public OSSFederationToken getFederationToken() {
                                    return new OSSFederationToken(stsInfo.getResData().getAccessKeyId(), stsInfo.getResData().getAccessKeySecret(), stsInfo.getResData().getSecurityToken(), stsInfo.getResData().getExpiration());
                                }
                            });
                            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    // An empty request id counts as no success, so no blog is
                                    // posted and no message is shown.
                                    if (!TextUtils.isEmpty(result.getRequestId())) {
                                        String path = "https://edus-image.oss-cn-hangzhou.aliyuncs.com/" + finalVideoName;
                                        addClassBlog(actk, content, path, mVideoCover == null ? path + "?x-oss-process=video/snapshot,t_1000,f_jpg,w_0,h_0,m_fast" : mVideoCover, classId, id);
                                        // The temporary file is removed right after the blog
                                        // request is queued, whatever the outcome of that request.
                                        deleteTempVideo(videoPath);
                                    }
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(WebActivity.this, R.string.acs_network_error);
                                        }
                                    });
                                }
                            });

                            // The bytes were already copied into the request, so the streams can
                            // be closed while the asynchronous put is still running.
                            inputStream.close();
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(WebActivity.this, R.string.acs_network_error);
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Client built by the last reply-path credential response. It is replaced on each such upload
     * and cleared in onDestroy.
     */
    private OSS mOss;

    private void deleteTempVideo(String videoPath) {
        // Only paths containing "crop_" or "videocp" are deleted. Any other video file stays on
        // the device. Deletion runs on the AsyncTask thread pool.
        if (videoPath.contains("crop_") || videoPath.contains("videocp")) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    com.aliyun.common.utils.FileUtils.deleteFile(videoPath);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Asynchronous upload of the video file by path. On success the reply is
     * {"imageUrl","videoUrl","width","height","type":1}, where imageUrl is the uploaded cover if
     * it has finished by then and the snapshot URL if not.
     */
    private void videoUpload(String path, String videoName, final int videoWidth, final int videoHeight, final CallBackFunction function, OSS oss) {
        PutObjectRequest put = new PutObjectRequest("edus-image", videoName, path);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (isFinishing()) {
                    return;
                }
                // The dialog is hidden before the request id is checked, so both outcomes close
                // it.
                hideDialog();

                if (TextUtils.isEmpty(result.getRequestId())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (function != null) {
                                function.onCallBack("{\"type\":0,\"msg\":\"上传失败，请稍后重试\"}");
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (function != null) {
                                JSONObject reply = new JSONObject();
                                String videoUrl = "http://edus-image.oss-cn-hangzhou.aliyuncs.com/" + videoName;
                                reply.put("imageUrl", mVideoCover == null ? videoUrl + "?x-oss-process=video/snapshot,t_1000,f_jpg,w_0,h_0,m_fast" : mVideoCover);
                                reply.put("videoUrl", videoUrl);
                                reply.put("width", videoWidth);
                                reply.put("height", videoHeight);
                                reply.put("type", 1);
                                function.onCallBack(reply.toString());
                                // The temporary file is deleted only when a callback exists to
                                // receive the reply.
                                deleteTempVideo(path);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (function != null) {
                            function.onCallBack("{\"type\":0,\"msg\":\"网络异常，稍后重试\"}");
                        }
                    }
                });
            }
        });
    }

    /**
     * With isVideo, the video and its cover are uploaded at the same time. Otherwise one image is
     * uploaded and counted toward the batch of size count, whose last success sends the whole urls
     * array.
     */
    private void ossUpload(JSONArray urls, int count, String path, String imageName, boolean isVideo, String coverPath, int width, int height, String key, final CallBackFunction function, OSS oss) {
        if (isVideo) {
            // Cleared first, so a cover from an earlier upload cannot stand in for this video's
            // cover.
            mVideoCover = null;
            // An empty or null key leaves the name unchanged; key "act/" turns "v.mp4" into
            // "act/v.mp4".
            final String fileName = !TextUtils.isEmpty(key) ? key + imageName : imageName;
            videoUpload(path, fileName, width, height, function, oss);

            String name = coverPath.substring(coverPath.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(key)) {
                name = key + name;
            }
            final String finalName = name;
            PutObjectRequest coverPut = new PutObjectRequest("edus-image", finalName, coverPath);
            oss.asyncPutObject(coverPut, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    if (isFinishing()) {
                        return;
                    }

                    if (!TextUtils.isEmpty(result.getRequestId())) {
                        // The cover URL is stored only on success. A failed cover upload is
                        // silent, and the video reply then falls back to the snapshot URL.
                        mVideoCover = "http://edus-image.oss-cn-hangzhou.aliyuncs.com/" + finalName;
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                }
            });
        } else {
            PutObjectRequest put = new PutObjectRequest("edus-image", imageName, path);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    if (isFinishing()) {
                        return;
                    }

                    // An empty request id counts as a failure: the dialog closes, the batch
                    // counter goes back to zero and the page gets a failure message.
                    if (TextUtils.isEmpty(result.getRequestId())) {
                        hideDialog();
                        uploadedCount.set(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (function != null) {
                                    function.onCallBack("{\"type\":0,\"msg\":\"上传失败，请稍后重试\"}");
                                }
                            }
                        });
                    } else {
                        // uploadedCount counts successful image PUTs across the ossUpload calls of
                        // one batch. When it reaches count, the full urls array is returned once
                        // and the counter goes back to zero.
                        if (uploadedCount.incrementAndGet() >= count) {
                            hideDialog();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (function != null) {
                                        JSONObject reply = new JSONObject();
                                        reply.put("type", 1);
                                        reply.put("images", urls);
                                        function.onCallBack(reply.toString());
                                    }
                                }
                            });
                            uploadedCount.set(0);
                        }
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // The counter is reset even when the activity is finishing, so a later batch
                    // starts from zero.
                    uploadedCount.set(0);
                    if (isFinishing()) {
                        return;
                    }
                    hideDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (function != null) {
                                function.onCallBack("{\"type\":0,\"msg\":\"网络异常，稍后重试\"}");
                            }
                        }
                    });
                }
            });
        }
    }

    private void cropVideo() {
        // With storage permission the crop screen opens at once. Otherwise it opens after a grant,
        // and a denial shows the permission message with no reply to the page.
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            startCropVideo();
        } else {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            startCropVideo();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            showPermissionError(quick);
                        }
                    });
        }
    }

    private static final int REQUEST_CROP = 1002;

    private void startCropVideo() {
        // The result comes back in onActivityResult under REQUEST_CROP.
        AliyunVideoCropActivity.startCropForResult(this, REQUEST_CROP);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CROP answers mediaClipping. A result other than OK, missing data, or a
        // result_type other than the crop type or 4002 ends without a reply.
        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int type = data.getIntExtra("result_type", 0);
                String outputPath = null;
                if (type == MediaActivity.RESULT_TYPE_CROP) {
                    outputPath = data.getStringExtra("crop_path");
                } else if (type == 4002) {
                    outputPath = data.getStringExtra("output_path");
                }

                if (outputPath == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("videoPath", outputPath);

                // The thumbnail helper returns "path,width,height". For "/x/t.jpg,720,1280" the
                // reply gets imagePath "/x/t.jpg", width 720 and height 1280. An empty result
                // leaves these fields out.
                String thumbnail = FileUtils.getVideoThumbnailWithWH(outputPath);
                if (!TextUtils.isEmpty(thumbnail)) {
                    String[] fields = thumbnail.split(",");
                    jsonObject.put("imagePath", fields[0]);
                    jsonObject.put("width", Integer.parseInt(fields[1]));
                    jsonObject.put("height", Integer.parseInt(fields[2]));
                }

                jsonObject.put("type", 1);
                if (mCallbackFunction != null) {
                    mCallbackFunction.onCallBack(jsonObject.toString());
                }
            }
        } else if (requestCode == REQUEST_IMAGE) {
            // Backing out of the picker gives null data and a {"type":0} reply. Data with a result
            // code other than 1004 gets no reply.
            if (data == null) {
                if (mCallbackFunction != null) {
                    mCallbackFunction.onCallBack("{\"type\":0}");
                }
            } else {
                if (resultCode == 1004) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images == null || images.isEmpty()) {
                        if (mCallbackFunction != null) {
                            mCallbackFunction.onCallBack("{\"type\":0}");
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(mActk)) {//未携带token时直接返回本地图片信息
                        JSONArray array = new JSONArray();
                        for (ImageItem imageItem : images) {
                            JSONObject image = new JSONObject();
                            image.put("path", imageItem.getPath());
                            image.put("thumbPath", imageItem.getThumbPath());
                            image.put("imageId", imageItem.getImageId());
                            int orientation = ExifInterface.ORIENTATION_NORMAL;
                            int width = 0;
                            int height = 0;
                            try {
                                // An unreadable file leaves orientation normal and both sizes at
                                // 0, so the entry still goes out, with 0×0.
                                ExifInterface exif = new ExifInterface(imageItem.getPath());
                                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);
                                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                                height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // ORIENTATION_ROTATE_90 and _270 swap width and height; every other
                            // orientation reports the stored size.
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90//相机拍照向右旋转的那种
                                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                image.put("width", height);
                                image.put("height", width);
                            } else {
                                image.put("width", width);
                                image.put("height", height);
                            }
                            array.add(image);
                        }

                        JSONObject reply = new JSONObject();
                        reply.put("type", 1);
                        reply.put("images", array);
                        if (mCallbackFunction != null) {
                            mCallbackFunction.onCallBack(reply.toString());
                        }
                    } else {//携带token时上传第一张图片
                        try {
                            // The dialog is created on demand. hideDialog both dismisses it and
                            // sets the field to null, so each upload builds a fresh one.
                            if (mProgressDialog == null) {
                                mProgressDialog = new ProgressDialog(this);
                                mProgressDialog.setCancelable(true);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.setMessage(getString(R.string.app_progress_wait));
                            }
                            mProgressDialog.show();
                        } catch (Exception e) {
                        }
                        JSONArray array = new JSONArray();
                        // Only the first picked image is uploaded, even in multi mode. It uses the
                        // key from getPictures and the non-admin endpoint.
                        ImageItem imageItem = images.get(0);
                        array.add(imageItem.getPath());
                        getSts(mActk, array, false, null, null, 0, 0, mOssKey, false, mCallbackFunction);
                    }
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // A 1004 result with items sends the first file as base64 without compression. An OK
            // result compresses image_path with Luban before encoding, and any other result
            // replies {"type":0}.
            if (resultCode == 1004) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null || images.size() == 0) {
                    if (mCallbackFunction != null) {
                        mCallbackFunction.onCallBack("{\"type\":0}");
                    }
                } else {
                    ImageItem imageItem = images.get(0);
                    sendBase64(imageItem.getPath());
                }
            } else if (resultCode == Activity.RESULT_OK) {
                compressWithLuban(data.getStringExtra("image_path"));
            } else {
                if (mCallbackFunction != null) {
                    mCallbackFunction.onCallBack("{\"type\":0}");
                }
            }
        } else if (requestCode == 101) {
            // Request 101 covers both the editor image button and changeEditorPic. Only the first
            // item is uploaded, and other result codes are ignored.
            if (resultCode == 1004) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                getSts(images.get(0).getPath());
            }
        }
    }

    /**
     * Replies with the file encoded as base64, as it is; nothing is compressed here.
     */
    private void sendBase64(String path) {
        JSONObject reply = new JSONObject();
        reply.put("type", 1);
        reply.put("base64", FileUtils.imageToBase64(path));
        if (mCallbackFunction != null) {
            mCallbackFunction.onCallBack(reply.toString());
        }
    }

    /**
     * Luban writes a compressed copy, which onSuccess encodes to base64 for the pending callback.
     * A failed compression sends no reply.
     */
    private void compressWithLuban(String path) {
        Luban.with(getApplicationContext())
                .load(path)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        JSONObject reply = new JSONObject();
                        reply.put("type", 1);
                        reply.put("base64", FileUtils.imageToBase64(file.getPath()));
                        if (mCallbackFunction != null) {
                            mCallbackFunction.onCallBack(reply.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                })
                .launch();
    }

    private void getSts(final String imagePath) {
        // Without a token from editorFocus there is no upload and no dialog.
        if (mActk == null) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getString(R.string.app_progress_wait));
        }
        mProgressDialog.show();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
        Request postRequest;
        // The admin flag is used once: it is cleared here, so the next editor upload uses the
        // standard endpoint unless another editorFocus sets it again.
        if (mAdmin) {
            mAdmin = false;
            postRequest = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .addHeader("mtk", mActk)
                    .url(Constants.ADMIN_STS_AUTH)
                    .post(body)
                    .build();
        } else {
            postRequest = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .addHeader("actk", mActk)
                    .addHeader("projectCode", "edus-teacher")
                    .url(Constants.STS_AUTH)
                    .post(body)
                    .build();
        }

        httpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isFinishing()) {
                    return;
                }
                hideDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isFinishing()) {
                    return;
                }
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    try {
                        final StsInfo stsInfo = JSON.parseObject(body.string(), StsInfo.class);
                        if (stsInfo.getResCode() == 1) {
                            mOss = new OSSClient(getApplicationContext(), Constants.OSS_ENDPOINT, new OSSFederationCredentialProvider() {
                                @Override
                                public OSSFederationToken getFederationToken() {
                                    return new OSSFederationToken(stsInfo.getResData().getAccessKeyId(), stsInfo.getResData().getAccessKeySecret(), stsInfo.getResData().getSecurityToken(), stsInfo.getResData().getExpiration());
                                }
                            });

                            // The name is the current time in milliseconds plus the source
                            // extension, with the key as a prefix: key "act/" and "/x/a.png" give
                            // "act/<millis>.png".
                            String imageName = System.currentTimeMillis() + imagePath.substring(imagePath.lastIndexOf("."));
                            if (!TextUtils.isEmpty(mOssKey)) {
                                imageName = mOssKey + imageName;
                            }

                            final String finalImageName = imageName;
                            PutObjectRequest put = new PutObjectRequest("edus-image", imageName, imagePath);
                            mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    hideDialog();
                                    if (!TextUtils.isEmpty(result.getRequestId())) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // changeEditorPic leaves a pending callback, which
                                                // is answered once and then cleared. Without one
                                                // (the image button's pick starts with none), the
                                                // image is inserted into the editor through
                                                // setEditor.
                                                if (mCallbackFunction != null) {
                                                    mCallbackFunction.onCallBack("{\"imageUrl\":\"https://edus-image.oss-cn-hangzhou.aliyuncs.com/" + finalImageName + "\",\"type\":1}");
                                                    mCallbackFunction = null;
                                                } else {
                                                    mWebView.callHandler("setEditor", "{\"images\":[\"https://edus-image.oss-cn-hangzhou.aliyuncs.com/" + finalImageName + "\"]}", null);
                                                }
                                            }
                                        });
                                    }
                                }

                                // A failed put only closes the dialog. A waiting page callback
                                // gets no reply and stays pending.
                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    hideDialog();
                                }
                            });
                        } else {
                            hideDialog();
                        }
                    } catch (Exception e) {
                        hideDialog();
                    }
                } else {
                    hideDialog();
                    response.close();
                }
            }
        });
    }

    /**
     * Exceptions from dismiss are swallowed. The field is set to null so the next upload creates a
     * new dialog.
     */
    private void hideDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    //------------------------------- 点击监听 ------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.dh_iv:
                // Builds the new-post screen: the editAct route, pull-down off, back handling
                // given to the page, and one text tool of type 2 that calls "actSend".
                NewWindowInfo newWindowInfo = new NewWindowInfo();
                newWindowInfo.setUrl("editAct");
                newWindowInfo.setTitle("新增班级动态");
                newWindowInfo.setPullDown(false);
                newWindowInfo.setRegisterBack(1);
                NewWindowInfo.ToolsWay toolsWay = new NewWindowInfo.ToolsWay();
                toolsWay.setFunc("actSend");
                toolsWay.setText("发表");
                toolsWay.setType(2);
                List<NewWindowInfo.ToolsWay> list = new ArrayList<>();
                list.add(toolsWay);
                newWindowInfo.setToolsWay(list);
                WebActivity.startActivity(WebActivity.this, newWindowInfo);
                break;
            case R.id.function_iv_right:
            case R.id.function_iv_left:
                // The icon's tag is the tool's func name, and the page handler of that name is
                // called with no data.
                mWebView.callHandler(v.getTag().toString(), null, null);
                break;
            case R.id.function_tv:
                String tag = v.getTag().toString();
                // Two-state toggle. With label "manager" and count 0, a tap makes the count 1, so
                // chooseFlag is 1, the label becomes cancel and the page gets {"chooseFlag":1}.
                // The next tap makes it 2, giving flag 0 and the manager label. If the label
                // already reads cancel while the count is 0, the extra step makes the first tap
                // send 0.
                if (TextUtils.equals("releaseChoose", tag)) {
                    TextView tv = (TextView) v;
                    if (TextUtils.equals(tv.getText().toString(), getString(R.string.cancel))) {
                        if (chooseCount == 0) {
                            chooseCount++;
                        }
                    }
                    chooseCount++;
                    int chooseFlag = chooseCount % 2;
                    if (chooseFlag == 1) {
                        tv.setText(R.string.cancel);
                    } else {
                        tv.setText(R.string.manager);
                    }
                    mWebView.callHandler(tag, "{\"chooseFlag\":" + chooseFlag + "}", null);
                } else {
                    // Same toggle as releaseChoose, except that the off label is the "choose"
                    // string.
                    if (TextUtils.equals("collectChoose", tag)) {
                        TextView tv = (TextView) v;
                        if (TextUtils.equals(tv.getText().toString(), getString(R.string.cancel))) {
                            if (chooseCount == 0) {
                                chooseCount++;
                            }
                        }
                        chooseCount++;
                        int chooseFlag = chooseCount % 2;
                        if (chooseFlag == 1) {
                            tv.setText(R.string.cancel);
                        } else {
                            tv.setText(R.string.choose);
                        }
                        mWebView.callHandler(tag, "{\"chooseFlag\":" + chooseFlag + "}", null);
                    } else {
                        // Any other tag calls the page handler of that name with no data.
                        mWebView.callHandler(tag, null, null);
                    }
                }
                break;
            case R.id.title_tv:
                // Two taps less than 800 ms apart scroll the web view to the top. The time is
                // saved on every tap, so three quick taps scroll twice.
                long time = System.currentTimeMillis();
                if (time - lastClickTime < 800) {//双击
                    if (mWebView != null) {
                        mWebView.scrollTo(0, 0);
                    }
                }
                lastClickTime = time;
                break;
        }
    }

    private void showPermissionError(boolean quick) {
        // When quick is true, the toast is followed by opening the app's permission settings.
        // Otherwise only the second message is shown.
        if (quick) {
            ToastUtils.show(this, R.string.permission_err1);
            XXPermissions.gotoPermissionSettings(getApplicationContext());
        } else {
            ToastUtils.show(this, R.string.permission_err2);
        }
    }

    /**
     * Request codes for onActivityResult: 1000 for the getPictures picker and 100 for the cropping
     * head-picture picker. The editor picks use the literal 101, and video crops use REQUEST_CROP,
     * 1002.
     */
    private static final int REQUEST_IMAGE = 1000;
    private static final int REQUEST_CROP_IMAGE = 100;

    /**
     * The cancel entry, index -1, only dismisses the sheet. Index 10000 opens the cropping
     * gallery, and any other index is sent to the pending callback as {"type":1,"index":n}.
     */
    private class OnSheetClick implements View.OnClickListener {
        private int index;
        private BottomSheetDialog bottomSheetDialog;

        OnSheetClick(int index, BottomSheetDialog bottomSheetDialog) {
            this.index = index;
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            bottomSheetDialog.dismiss();
            if (index == 10000) {
                openGallery();
            } else if (index != -1) {
                if (mCallbackFunction != null) {
                    mCallbackFunction.onCallBack("{\"type\":1,\"index\":" + index + "}");
                }
            }
        }
    }

    /**
     * A single slot shared by many handlers. Each new request overwrites a pending one, so only
     * the latest page request gets the later result. Some paths clear it after answering.
     */
    private CallBackFunction mCallbackFunction;

    /**
     * A single cropped pick with a square frame three quarters of the screen wide (810 for a 1080
     * screen). The result returns under REQUEST_CROP_IMAGE and is answered as base64.
     */
    private void openGallery() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setCrop(true);//开启裁剪功能
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        int size = ScreenUtils.getWidth(this) / 4 * 3;
        imagePicker.setFocusWidth(size);
        imagePicker.setFocusHeight(size);
        imagePicker.setOutPutX(size);
        imagePicker.setOutPutY(size);
        imagePicker.setMultiMode(false);
        imagePicker.setUpLoadFace(true);
        Intent intent = new Intent(WebActivity.this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }


    private BridgeWebView mWebView;
    private TimePickerView mPvTime;

    //----------------------------日历选择----------------------------------
    private void showPickView(int maxYear, int maxMonth, int currentYear, int currentMonth) {
        if (mPvTime == null) {
            // Calendar.getInstance starts from now, so only the year and month are changed and the
            // day and time of now are kept.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.YEAR, maxYear);
            selectedDate.set(Calendar.MONTH, maxMonth);

            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, 2010);
            startDate.set(Calendar.MONTH, Calendar.JANUARY);

            mPvTime = new TimePickerBuilder(WebActivity.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    if (mCallbackFunction != null) {
                        // The callback is answered once and then cleared, so a second selection
                        // without a new monthPick request sends nothing.
                        mCallbackFunction.onCallBack("{\"month\":\"" + DateUtils.formatMonth(date) + "\",\"type\":1}");
                        mCallbackFunction = null;
                    }
                }
            }).setType(new boolean[]{true, true, false, false, false, false})
                    .isDialog(true)
                    .setItemVisibleCount(5)
                    .setLineSpacingMultiplier(2F)
                    .isAlphaGradient(true)
                    .setRangDate(startDate, selectedDate)
                    .setCancelColor(ContextCompat.getColor(WebActivity.this, android.R.color.darker_gray))
                    .setSubmitColor(ContextCompat.getColor(WebActivity.this, R.color.theme)).build();
            Dialog dialog = mPvTime.getDialog();
            if (dialog != null) {

                // The picker's container fills the width and sits at the bottom, and the window
                // below matches that with bottom gravity and a light dim.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                mPvTime.getDialogContainerLayout().setLayoutParams(params);

                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                    dialogWindow.setDimAmount(0.3f);
                }
            }
        }

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, currentYear);
        selectedDate.set(Calendar.MONTH, currentMonth);
        mPvTime.setDate(selectedDate);
        mPvTime.show();
    }

    private boolean isSoftShowing() {
        //获取当前屏幕的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as open when the visible frame ends above two thirds of the window
        // height. With a height of 1920, a bottom of 1100 is less than 1280, so the result is
        // true.
        if (screenHeight * 2 / 3 > rect.bottom) {
            return true;
        }
        return false;
    }

    private void showKey() {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputMethodManager == null) {
            return;
        }
        // toggleSoftInput flips the keyboard's state, so this shows it only when it is hidden. It
        // is called from key_iv after the pane is closed.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKey() {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputMethodManager == null) {
            return;
        }
        // It makes the same toggle call as showKey. The font button calls it only after
        // isSoftShowing reports the keyboard open, so here the toggle closes it.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private SwipeRefreshLayout mSRL;
    private TextView titleTV;
    private ProgressDialog mProgressDialog;
    /**
     * Token from getPictures or editorFocus. When it is empty, REQUEST_IMAGE returns local image
     * details; when it is null, getSts(String) does nothing.
     */
    private String mActk;
    /**
     * Object-name prefix for uploads started from onActivityResult. An empty value leaves names
     * unprefixed.
     */
    private String mOssKey;
    /**
     * Rich-text toolbar popup, built by the first editorFocus and dismissed on blur, on back or
     * when a new focus finds it already showing.
     */
    private PopupWindow mPopupWindow;
    /**
     * Format pane inside the popup. It is shown only while the font button is active.
     */
    private View mPane;
    private ImageView mFontIV;
    private ImageView mSelectIV;

    private AndroidBug5497Workaround mBugWorkaround;

    /**
     * Every toolbar control updates its own highlight and sends one setting to the page's
     * setEditor, for example {"size":"s"} or {"align":"center"}. word_iv only sends {"list":1} and
     * changes no highlight.
     */
    private class KeyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String args = null;
            switch (v.getId()) {
                case R.id.small_tv:
                    mSmallTV.setTextColor(mSelectedColor);
                    mMiddleTV.setTextColor(mUnselectedColor);
                    mLargeTV.setTextColor(mUnselectedColor);
                    args = "{\"size\":\"s\"}";
                    break;
                case R.id.middle_tv:
                    mSmallTV.setTextColor(mUnselectedColor);
                    mMiddleTV.setTextColor(mSelectedColor);
                    mLargeTV.setTextColor(mUnselectedColor);
                    args = "{\"size\":\"m\"}";
                    break;
                case R.id.large_tv:
                    mSmallTV.setTextColor(mUnselectedColor);
                    mMiddleTV.setTextColor(mUnselectedColor);
                    mLargeTV.setTextColor(mSelectedColor);
                    args = "{\"size\":\"l\"}";
                    break;
                case R.id.normal_tv:
                    mNormalTV.setTextColor(mSelectedColor);
                    mBoldTV.setTextColor(mUnselectedColor);
                    args = "{\"bold\":0}";
                    break;
                case R.id.bold_tv:
                    mNormalTV.setTextColor(mUnselectedColor);
                    mBoldTV.setTextColor(mSelectedColor);
                    args = "{\"bold\":1}";
                    break;
                case R.id.word_iv:
                    args = "{\"list\":1}";
                    break;
                case R.id.align_left_iv:
                    mLeftIV.setColorFilter(mSelectedColor);
                    mCenterIV.clearColorFilter();
                    mRightIV.clearColorFilter();
                    args = "{\"align\":\"left\"}";
                    break;
                case R.id.align_middle_iv:
                    mLeftIV.clearColorFilter();
                    mCenterIV.setColorFilter(mSelectedColor);
                    mRightIV.clearColorFilter();
                    args = "{\"align\":\"center\"}";
                    break;
                case R.id.align_right_iv:
                    mLeftIV.clearColorFilter();
                    mCenterIV.clearColorFilter();
                    mRightIV.setColorFilter(mSelectedColor);
                    args = "{\"align\":\"right\"}";
                    break;
                case R.id.color_1_iv:
                    mBlackIV.setImageResource(R.drawable.ic_selected_1);
                    mOrangeIV.setImageDrawable(null);
                    mBlueIV.setImageDrawable(null);
                    mRedIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                    mSelectIV.setColorFilter(Color.parseColor("#000000"));
                    args = "{\"color\":\"#000000\"}";
                    break;
                case R.id.color_2_iv:
                    mBlackIV.setImageDrawable(null);
                    mOrangeIV.setImageResource(R.drawable.ic_selected_1);
                    mBlueIV.setImageDrawable(null);
                    mRedIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                    mSelectIV.setColorFilter(Color.parseColor("#FFB001"));
                    args = "{\"color\":\"#FFB001\"}";
                    break;
                case R.id.color_3_iv:
                    mBlackIV.setImageDrawable(null);
                    mOrangeIV.setImageDrawable(null);
                    mBlueIV.setImageResource(R.drawable.ic_selected_1);
                    mRedIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                    mSelectIV.setColorFilter(Color.parseColor("#43C1FC"));
                    args = "{\"color\":\"#43C1FC\"}";
                    break;
                case R.id.color_4_iv:
                    mBlackIV.setImageDrawable(null);
                    mOrangeIV.setImageDrawable(null);
                    mBlueIV.setImageDrawable(null);
                    mRedIV.setImageResource(R.drawable.ic_selected_1);
                    mGreenIV.setImageDrawable(null);
                    mSelectIV.setColorFilter(Color.parseColor("#FE3928"));
                    args = "{\"color\":\"#FE3928\"}";
                    break;
                case R.id.color_5_iv:
                    mBlackIV.setImageDrawable(null);
                    mOrangeIV.setImageDrawable(null);
                    mBlueIV.setImageDrawable(null);
                    mRedIV.setImageDrawable(null);
                    mGreenIV.setImageDrawable(null);
                    mGreenIV.setImageResource(R.drawable.ic_selected_1);
                    mSelectIV.setColorFilter(Color.parseColor("#64CEA0"));
                    args = "{\"color\":\"#64CEA0\"}";
                    break;
            }

            // Every view given a KeyClick has a case above, so args is set whenever this runs.
            mWebView.callHandler("setEditor", args, null);
        }
    }

    private TextView mSmallTV;
    private TextView mMiddleTV;
    private TextView mLargeTV;
    private TextView mNormalTV;
    private TextView mBoldTV;
    private ImageView mLeftIV;
    private ImageView mCenterIV;
    private ImageView mRightIV;
    private ImageView mBlackIV;
    private ImageView mOrangeIV;
    private ImageView mBlueIV;
    private ImageView mRedIV;
    private ImageView mGreenIV;

    /**
     * Highlight colours, resolved when the popup is built: the theme colour for the active option
     * and darker grey for the others.
     */
    private int mSelectedColor;
    private int mUnselectedColor;
    /**
     * Set by editorFocus when admin is 1, and cleared by the next getSts(String) after it picks
     * the admin endpoint.
     */
    private boolean mAdmin;
    /**
     * The dh_iv button inside the inflated stub. It stays null on screens other than classDynamic.
     */
    private View mViewStubView;
    private View mDynamicAddView;
    /**
     * Title view wired for the double tap. It stays null unless scrollToHead is 1.
     */
    private View titleView;
}
