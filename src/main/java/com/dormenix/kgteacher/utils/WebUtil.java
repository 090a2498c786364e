/*
 * Bridges JavaScript calls from BridgeWebView pages to native Android dialogs, screens and events.
 * registHandler binds one handler name to a web view, and the BridgeHandler it registers compares
 * that fixed name against the string constants to pick one branch. Each branch parses the page's
 * payload with fastjson and answers through the CallBackFunction with small JSON strings. The
 * loading dialog is the only state kept across calls and across web views, held in a static field.
 * Video playback goes through videoPlay, which checks or requests storage permission first, and
 * action sheet buttons report their index through OnSheetClick.
 */
package com.dormenix.kgteacher.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.video.common.utils.ToastUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.miniv.hook.MinivHook;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.activity.LoginActivity;
import com.dormenix.kgteacher.activity.VideoActivity;
import com.dormenix.kgteacher.activity.Web4SearchActivity;
import com.dormenix.kgteacher.activity.WebActivity;
import com.dormenix.kgteacher.bean.ActionSheetInfo;
import com.dormenix.kgteacher.bean.DialogInfo;
import com.dormenix.kgteacher.bean.NewWindowInfo;
import com.dormenix.kgteacher.dialog.AlertDialog;
import com.dormenix.kgteacher.dialog.AlertDialogOneBtn;
import com.dormenix.kgteacher.dialog.CollectListDialog;
import com.dormenix.kgteacher.dialog.CollectNewDialog;
import com.dormenix.kgteacher.dialog.EditDialog;
import com.dormenix.kgteacher.dialog.ImgViewDiaglog;
import com.dormenix.kgteacher.dialog.ShareDialog;
import com.dormenix.kgteacher.dialog.VideoBrowserFragment;
import com.dormenix.kgteacher.event.ChangeDataEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * All members are static, so the class is used without an instance, and the loading dialog field
 * is shared by every web view in the process.
 */
public class WebUtil {

    /**
     * 自定义的handler，业务自己处理区分，且要与js端保持一致
     */
    public static final String ACTION_SHEET = "actionSheet", DIALOG = "dialog", SHOW_KEYBOARD = "showKeyboard",
            SHOW_DATEPICKER_VIEW = "showDatePickerView", VIDEO_PLAY_WITH_ID = "playVideoWithID", SHOW_LOADING = "showLoading", HIDE_LOADING = "hideLoading",
            SHOW_IMAGES = "showImages", TOAST = "toast", SHOW_COLLECT = "showCollect", NEW_WINDOW = "newWindow",
            THIRD_SHARE = "thirdShare", BURYINGPOINT = "buryingPoint", CALLSOMEONE = "callSomeOne",
            TO_LOGIN = "toLogin", COMMONMSG = "commonMsg";
    /**
     * One loading dialog is shared by every registered web view. It is built with the context of
     * the SHOW_LOADING call that created it and is reused until HIDE_LOADING clears it or its
     * screen finishes or is destroyed. The next show then builds a new one for the current context.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Registers one bridge handler under handlerName. Because the branch is chosen by comparing
     * handlerName, not the data, callers must call this once for each name the page will invoke. A
     * name that matches no constant registers a handler that does nothing when called. The context
     * must be an Activity for SHOW_LOADING and an AppCompatActivity for every branch that shows a
     * fragment dialog, because those branches cast it.
     */
    public static void registHandler(Context context, BridgeWebView webview, final String handlerName) {
        webview.registerHandler(handlerName, new BridgeHandler() {
            // Runs each time the page calls this handler name. data is the raw payload string from
            // the page and callbackContext sends a reply back to it.
            @Override
            public void handler(String data, CallBackFunction callbackContext) {
                if (TextUtils.equals(handlerName, SHOW_LOADING)) { //显示loading
                    try {
                        // A new dialog is built when none exists or when its owner screen is
                        // finishing or destroyed. Without that check a dialog tied to a dead
                        // screen would be shown. Any exception here is swallowed, so a failed show
                        // leaves the page without a loading indicator instead of crashing.
                        if (mProgressDialog == null || mProgressDialog.getOwnerActivity().isFinishing()
                                || mProgressDialog.getOwnerActivity().isDestroyed()) {
                            mProgressDialog = new ProgressDialog(context);
                            // The owner activity is recorded so the next SHOW_LOADING can test
                            // whether this dialog's screen is still alive.
                            mProgressDialog.setOwnerActivity((Activity) context);
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setMessage(context.getString(R.string.app_progress_wait));
                        }
                        // Showing an already visible dialog again keeps a single indicator, so
                        // repeated SHOW_LOADING calls do not stack dialogs.
                        mProgressDialog.show();
                    } catch (Exception e) {
                    }
                } else if (TextUtils.equals(handlerName, HIDE_LOADING)) { //隐藏loading
                    try {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            // Clearing the field makes the next SHOW_LOADING build a fresh dialog
                            // for whatever context calls it.
                            mProgressDialog = null;
                        }
                    } catch (Exception e) {
                    }
                } else if (TextUtils.equals(handlerName, DIALOG)) { //弹窗显示
                    // type 0 gives a two-button dialog and type 1 a one-button dialog. Any other
                    // type shows nothing and never answers the page.
                    DialogInfo dialogInfo = JSON.parseObject(data, DialogInfo.class);
                    if (dialogInfo.getType() == 0) {
                        AlertDialog alertDialog = AlertDialog.getInstance(dialogInfo.getTitle(), dialogInfo.getMessage(),
                                dialogInfo.getComfirmBtn(), dialogInfo.getCancelBtn());
                        alertDialog.setCallback(new AlertDialog.ButtonClickListener() {
                            @Override
                            public void onOkClick() {
                                // The page gets {"type":1} for confirm and {"type":0} for cancel,
                                // so it can branch on a single field.
                                callbackContext.onCallBack("{\"type\":1}");
                            }

                            @Override
                            public void onCancelClick() {
                                callbackContext.onCallBack("{\"type\":0}");
                            }
                        });
                        alertDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);

                    } else if (dialogInfo.getType() == 1) {
                        AlertDialogOneBtn alertDialog = AlertDialogOneBtn.getInstance(dialogInfo.getTitle(), dialogInfo.getMessage(),
                                dialogInfo.getComfirmBtn());
                        // The callback goes straight to the one-button dialog, so what it reports
                        // to the page depends on that class.
                        alertDialog.setCallback(callbackContext);
                        // The dialog can be dismissed from outside only when cancelable is 0. For
                        // example, cancelable 1 gives setCancelable(false).
                        alertDialog.setCancelable(dialogInfo.getCancelable() == 0);
                        alertDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    }

                } else if (TextUtils.equals(handlerName, TOAST)) { //土司展示
                    // The whole payload string is shown as the toast text, with no JSON parsing.
                    ToastUtils.show(context, data);
                } else if (TextUtils.equals(handlerName, ACTION_SHEET)) { //浮层展示
                    ActionSheetInfo actionSheetInfo = JSON.parseObject(data, ActionSheetInfo.class);
                    List<String> titles = actionSheetInfo.getBtns();

                    // The sheet is built before the count is checked. For an unsupported count the
                    // default case returns before show, so that instance is never displayed.
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    // The layout is chosen by button count, and only 1, 2 or 3 buttons are
                    // handled. Button i reports {"index":i} and the cancel button reports
                    // {"index":-1}. For no buttons or any other count nothing is shown.
                    switch (titles == null ? 0 : titles.size()) {
                        case 3:
                            mBottomSheetDialog.setContentView(R.layout.dialog_action);
                            TextView tv1W3 = mBottomSheetDialog.findViewById(R.id.collect_tv);
                            tv1W3.setText(titles.get(0));
                            tv1W3.setOnClickListener(new OnSheetClick(0, callbackContext, mBottomSheetDialog));
                            TextView tv2W3 = mBottomSheetDialog.findViewById(R.id.save_tv);
                            tv2W3.setText(titles.get(1));
                            tv2W3.setOnClickListener(new OnSheetClick(1, callbackContext, mBottomSheetDialog));
                            TextView tv3W3 = mBottomSheetDialog.findViewById(R.id.delete_tv);
                            tv3W3.setText(titles.get(2));
                            tv3W3.setOnClickListener(new OnSheetClick(2, callbackContext, mBottomSheetDialog));
                            TextView tv4W3 = mBottomSheetDialog.findViewById(R.id.cancel_tv);
                            tv4W3.setText(actionSheetInfo.getCancelBtn());
                            tv4W3.setOnClickListener(new OnSheetClick(-1, callbackContext, mBottomSheetDialog));
                            break;
                        case 2:
                            mBottomSheetDialog.setContentView(R.layout.dialog_action_without_del);
                            TextView tv1W2 = mBottomSheetDialog.findViewById(R.id.collect_tv);
                            tv1W2.setText(titles.get(0));
                            tv1W2.setOnClickListener(new OnSheetClick(0, callbackContext, mBottomSheetDialog));
                            TextView tv2W2 = mBottomSheetDialog.findViewById(R.id.save_tv);
                            tv2W2.setText(titles.get(1));
                            tv2W2.setOnClickListener(new OnSheetClick(1, callbackContext, mBottomSheetDialog));
                            TextView tv3W2 = mBottomSheetDialog.findViewById(R.id.cancel_tv);
                            tv3W2.setText(actionSheetInfo.getCancelBtn());
                            tv3W2.setOnClickListener(new OnSheetClick(-1, callbackContext, mBottomSheetDialog));
                            break;
                        case 1:
                            mBottomSheetDialog.setContentView(R.layout.dialog_action_without_del_coll);
                            TextView tv1W1 = mBottomSheetDialog.findViewById(R.id.save_tv);
                            tv1W1.setText(titles.get(0));
                            tv1W1.setOnClickListener(new OnSheetClick(0, callbackContext, mBottomSheetDialog));
                            TextView tv2W1 = mBottomSheetDialog.findViewById(R.id.cancel_tv);
                            tv2W1.setText(actionSheetInfo.getCancelBtn());
                            tv2W1.setOnClickListener(new OnSheetClick(-1, callbackContext, mBottomSheetDialog));
                            break;
                        default:
                            return;
                    }
                    // Clears the background of the Material bottom sheet container so only the
                    // inflated layout's own background is seen.
                    View view = mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
                    view.setBackgroundResource(android.R.color.transparent);
                    mBottomSheetDialog.show();

                } else if (TextUtils.equals(handlerName, SHOW_IMAGES)) { //单张/多张 浏览图片
                    JSONObject object = JSON.parseObject(data);
                    // The "images" array becomes the picture list, "index" sets the first picture
                    // shown, and "content" is passed along as text. If "index" is absent,
                    // getIntValue gives 0.
                    List<String> images = object.getJSONArray("images").toJavaList(String.class);
                    ImgViewDiaglog.getInstance((ArrayList<String>) images, object.getString("content"),
                            object.getIntValue("index")).show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                } else if (TextUtils.equals(handlerName, VIDEO_PLAY_WITH_ID)) { //视频播放
                    JSONObject object = JSON.parseObject(data);
                    String id = object.getString("id");
                    // The page may send the literal text "null". It is turned into a real null so
                    // the player treats the id as missing rather than as an id spelled "null".
                    if (TextUtils.equals("null", id)) {
                        id = null;
                    }
                    String videoUrl = object.getString("videoUrl");
                    if (TextUtils.equals("null", videoUrl)) {
                        videoUrl = null;
                    }
                    // "token", "id", "coverUrl" and "videoUrl" map in that order to videoPlay's
                    // actk, vid, imgPath and videoUrl parameters.
                    videoPlay(context, object.getString("token"), id, object.getString("coverUrl"),
                            videoUrl);
                } else if (TextUtils.equals(handlerName, TO_LOGIN)) { //跳转登录页
                    // Stored user info is cleared before the login screen opens, so the app treats
                    // the user as logged out. The "type" value (0 if absent) is passed to the
                    // login screen as its flag.
                    PreferenceUtil.setUserInfo(null);
                    JSONObject object = JSON.parseObject(data);
                    int type = object.getIntValue("type");
                    LoginActivity.startActivityWithFlag(context, type);
                } else if (TextUtils.equals(handlerName, SHOW_KEYBOARD)) { //键盘拉起
                    // The "placeholder" value is shown as the input hint. Only sending produces a
                    // reply, {"keyboardString":text,"type":1}, so the page hears nothing if the
                    // dialog is closed without sending.
                    EditDialog dialog = EditDialog.getInstance(JSON.parseObject(data).getString("placeholder"));
                    dialog.setSendClick(new EditDialog.OnSendClickListener() {
                        @Override
                        public void onSendClick(String message) {
                            JSONObject object = new JSONObject();
                            object.put("keyboardString", message);
                            object.put("type", 1);
                            callbackContext.onCallBack(object.toJSONString());
                        }
                    });
                    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                } else if (TextUtils.equals(handlerName, NEW_WINDOW)) { //新页面打开

                    // Routing is checked in order: any non-null hasVideo opens VideoActivity, and
                    // otherwise a URL containing "searchBill" opens Web4SearchActivity. Everything
                    // else, including a payload that parses to null, goes to WebActivity with info
                    // passed as is.
                    NewWindowInfo info = JSON.parseObject(data, NewWindowInfo.class);
                    if (info != null && info.getHasVideo() != null) {
                        VideoActivity.startActivity(context, info);
                    } else if (info != null && info.getUrl() != null && info.getUrl().contains("searchBill")) {
                        Web4SearchActivity.startActivity(context, info.getUrl());
                    } else {
                        WebActivity.startActivity(context, info);
                    }
                } else if (TextUtils.equals(handlerName, THIRD_SHARE)) //分享
                {
                    JSONObject object = JSON.parseObject(data);
                    JSONArray imageUrlArray = object.getJSONArray("imageUrl");
                    String videoCoverUrl = object.getString("videoCoverUrl");
                    // A non-empty videoCoverUrl wins over the image list. Otherwise the first
                    // entry of "imageUrl" is used, and if there is none the image is null. For
                    // example, {"imageUrl":["a","b"]} with no cover shares "a".
                    String imageUrl = !TextUtils.isEmpty(videoCoverUrl) ? videoCoverUrl :
                            (imageUrlArray != null && imageUrlArray.size() > 0 ? imageUrlArray.getString(0) : null);

                    ShareDialog.getInstance(object.getString("text"), imageUrl,
                            object.getString("url")).show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                } else if (TextUtils.equals(handlerName, BURYINGPOINT)) {
                    // The raw payload is handed unchanged to MinivHook.setData, and the page gets
                    // no reply.
                    MinivHook.setData(data);
                } else if (TextUtils.equals(handlerName, SHOW_DATEPICKER_VIEW)) {
                    int year;
                    int month;
                    int day;
                    // An empty payload opens the picker on today's date. A payload without a
                    // usable "dateStr", or with fewer than three dash-separated parts, returns
                    // without showing anything.
                    if (TextUtils.isEmpty(data)) {
                        Calendar calendar = Calendar.getInstance();
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        JSONObject object = JSON.parseObject(data);
                        String dateStr = object.getString("dateStr");
                        if (TextUtils.isEmpty(dateStr)) {
                            return;
                        }
                        String[] strings = dateStr.split("-");
                        if (strings.length < 3) {
                            return;
                        }
                        // dateStr is read as year-month-day. A leading zero is stripped before
                        // parsing, so month "07" becomes 7, then 6 after subtracting 1, because
                        // Calendar and DatePickerDialog count months from 0.
                        year = Integer.parseInt(strings[0]);
                        month = Integer.parseInt(strings[1].startsWith("0") ? strings[1].replace("0", "") : strings[1]) - 1;
                        day = Integer.parseInt(strings[2].startsWith("0") ? strings[2].replace("0", "") : strings[2]);
                    }
                    // Above API 23 the dialog is built with a context and theme only, and then
                    // given the date and listener. Older versions use the constructor that takes
                    // the listener and date together. Both paths send the same reply.
                    if (Build.VERSION.SDK_INT > 23) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(context, -1);
                        datePickerDialog.updateDate(year, month, day);
                        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Converts the zero-based month back and pads month and day to two
                                // digits. For example, month 2 and day 5 give "03-05", and the
                                // page receives {"dateStr":"<year>-03-05", "type":1}. Cancelling
                                // the picker sends nothing.
                                String monthDay = ((month + 1) < 10 ? "0" + (month + 1) : String.valueOf((month + 1))) + "-"
                                        + (dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
                                String date = year + "-" + monthDay;
                                callbackContext.onCallBack("{\"dateStr\":\"" + date + "\", \"type\":1}");
                            }
                        });
                        datePickerDialog.show();
                    } else {
                        new DatePickerDialog(context, -1, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                String monthDay = ((month + 1) < 10 ? "0" + (month + 1) : String.valueOf((month + 1))) + "-"
                                        + (dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
                                String date = year + "-" + monthDay;
                                callbackContext.onCallBack("{\"dateStr\":\"" + date + "\", \"type\":1}");
                            }
                        }, year, month, day).show();
                    }
                } else if (TextUtils.equals(handlerName, SHOW_COLLECT)) {
                    JSONObject object = JSON.parseObject(data);
                    // style 1 opens the folder list and style 2 opens the new-folder dialog. Any
                    // other style, including a missing one read as 0, shows nothing.
                    int style = object.getIntValue("style");
                    if (style == 1) {
                        // The list dialog gets the page's "token" and "userId". Picking a folder
                        // replies with its name, its id and type 1. The cover argument is not sent
                        // back.
                        CollectListDialog collectListDialog = CollectListDialog.getInstance(object.getString("token"), object.getString("userId"), new OnCollectFolderClickListener() {
                            @Override
                            public void onItemClick(String name, String id, String cover) {
                                JSONObject result = new JSONObject();
                                result.put("name", name);
                                result.put("id", id);
                                result.put("type", 1);
                                callbackContext.onCallBack(result.toJSONString());
                            }
                        });
                        collectListDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    } else if (style == 2) {
                        // The new-folder dialog is seeded with "name", and its reply has only the
                        // name and type 1, with no id.
                        CollectNewDialog collectNewDialog = CollectNewDialog.getInstance(object.getString("name"), new OnCollectFolderClickListener() {
                            @Override
                            public void onItemClick(String name, String id, String cover) {
                                JSONObject result = new JSONObject();
                                result.put("name", name);
                                result.put("type", 1);
                                callbackContext.onCallBack(result.toJSONString());
                            }
                        });
                        collectNewDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    }
                } else if (TextUtils.equals(handlerName, CALLSOMEONE)) {
                    JSONObject object = JSON.parseObject(data);
                    BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    // Shows "title", the number from "content" and the action label from
                    // "operate". Only the action row has a click handler, and the page receives no
                    // reply from this branch.
                    mBottomSheetDialog.setContentView(R.layout.dialog_action_4_tel);
                    TextView title = mBottomSheetDialog.findViewById(R.id.collect_tv);
                    title.setText(object.getString("title"));
                    String tel = object.getString("content");
                    TextView center = mBottomSheetDialog.findViewById(R.id.save_tv);
                    center.setText(tel);
                    TextView operate = mBottomSheetDialog.findViewById(R.id.cancel_tv);
                    operate.setText(object.getString("operate"));
                    operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBottomSheetDialog.dismiss();
                            // ACTION_VIEW with a tel: URI opens the dialer with the number filled
                            // in and does not place the call directly, so no call permission is
                            // requested here.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tel));
                            context.startActivity(intent);

                        }
                    });

                    View view = mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
                    view.setBackgroundResource(android.R.color.transparent);
                    mBottomSheetDialog.show();
                } else if (TextUtils.equals(handlerName, COMMONMSG)) {
                    // The raw payload is wrapped in a ChangeDataEvent and posted on the default
                    // EventBus, so any subscriber registered elsewhere in the app receives it. The
                    // page gets no reply.
                    EventBus.getDefault().post(new ChangeDataEvent(data));
                }
            }
        });
    }

    /**
     * Shows the video browser right away if the storage group is already granted. Otherwise it
     * asks first and shows the browser from the grant callback. Both paths build the fragment from
     * the same four values, and the context must be an AppCompatActivity for the fragment manager
     * cast.
     */
    private static void videoPlay(Context context, String actk, String vid, String imgPath, String videoUrl) {
        if (XXPermissions.isHasPermission(context, Permission.Group.STORAGE)) {
            VideoBrowserFragment.getInstance(actk, vid, imgPath, videoUrl)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), null);
        } else {
            // The request needs an Activity, so the context is cast here as well. The result comes
            // back later through the OnPermission callbacks, not from this call.
            XXPermissions.with((Activity) context).permission(Permission.Group.STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    // This runs when the library reports granted permissions, and it shows the
                    // same fragment as the already-granted path above.
                    VideoBrowserFragment.getInstance(actk, vid, imgPath, videoUrl)
                            .show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    // When quick is true, the user is sent to the app's permission settings after
                    // a toast. Otherwise only a different toast is shown and no video opens.
                    if (quick) {
                        ToastUtils.show(context, R.string.permission_err1);
                        XXPermissions.gotoPermissionSettings(context.getApplicationContext());
                    } else {
                        ToastUtils.show(context, R.string.permission_err2);
                    }
                }
            });
        }
    }

    /**
     * Click listener for one action sheet row. It carries the row's index, the page callback and
     * the sheet it must close.
     */
    private static class OnSheetClick implements View.OnClickListener {
        private int index;
        private CallBackFunction callbackContext;
        private BottomSheetDialog bottomSheetDialog;

        public OnSheetClick(int index, CallBackFunction callbackContext, BottomSheetDialog bottomSheetDialog) {
            this.index = index;
            this.callbackContext = callbackContext;
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View view) {
            // The sheet is dismissed before the reply so it closes even if the page reacts slowly.
            // The page receives {"index":n}, where n is 0, 1 or 2 for the option rows and -1 for
            // cancel.
            bottomSheetDialog.dismiss();
            callbackContext.onCallBack("{\"index\":" + index + "}");
        }
    }
}
