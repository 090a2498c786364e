/*
 * Bottom-anchored dialog that shares a text, an image and a link to one chosen social platform
 * through ShareSDK's OnekeyShare. getInstance stores the three values as fragment arguments, and
 * onViewCreated reads them back and wires the five platform buttons. A tap hands the matching
 * platform name to share, which fills an OnekeyShare and shows it, and then the dialog closes.
 * onCreateDialog pins the window to the bottom and onResume stretches it to the screen width.
 */
package com.dormenix.kgteacher.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgteacher.R;

import java.net.URLEncoder;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    private String mText;
    private String mImageUrl;
    private String mLinkUrl;
    private View mWechat;
    private View mWechatMo;
    private View mQQ;
    private View mQQzone;
    private View mSina;
    // Bundle对象
    private Bundle mBundle;
    private OnekeyShare oks;

    /**
     * The keys "text", "image_url" and "link_url" must match the ones read in onViewCreated. Any
     * value may be null, and share falls back to defaults for empty text and image.
     */
    public static ShareDialog getInstance(String text, String imageUrl, String linkUrl) {
        Bundle param = new Bundle();
        param.putString("text",text);
        param.putString("image_url",imageUrl);
        param.putString("link_url",linkUrl);
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setArguments(param);
        return  shareDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom_BG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_platform, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //自定义屏幕宽高
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWechat = view.findViewById(R.id.wechat_tv);
        mWechat.setOnClickListener(this);
        mWechatMo = view.findViewById(R.id.wechatmoments_tv);
        mWechatMo.setOnClickListener(this);
        mQQ = view.findViewById(R.id.qq_tv);
        mQQ.setOnClickListener(this);
        mQQzone = view.findViewById(R.id.qqzone_tv);
        mQQzone.setOnClickListener(this);
        mSina = view.findViewById(R.id.weibo_tv);
        mSina.setOnClickListener(this);
        mBundle = getArguments();
        // Without arguments the buttons still work, but share then sees null fields and uses only
        // its fallbacks.
        if (mBundle == null) return;
        mText = mBundle.getString("text");
        mImageUrl = mBundle.getString("image_url");
        mLinkUrl = mBundle.getString("link_url");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.BOTTOM;// dialog显示在底部
        // The gravity change is applied through onWindowAttributesChanged on the dialog's window.
        dialog.onWindowAttributesChanged(attr);
        dialog.setCanceledOnTouchOutside(true);  //点击dialog外也能够让dialog消失
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one platform constant, and any other id shares nothing.
        switch (v.getId()) {
            case R.id.wechat_tv:
                share(Wechat.NAME);
                break;
            case R.id.wechatmoments_tv:
                share(WechatMoments.NAME);
                break;
            case R.id.qq_tv:
                share(QQ.NAME);
                break;
            case R.id.qqzone_tv:
                share(QZone.NAME);
                break;
            case R.id.weibo_tv:
                share(SinaWeibo.NAME);
                break;
        }
        // Dismisses after every click, including ids outside the switch, so each dialog shares at
        // most once.
        dismissAllowingStateLoss();
    }

    /**
     * Builds a new OnekeyShare on each call. Title and site are the app name, and the text falls
     * back to the app name. The image falls back to a fixed logo address, and the link fields are
     * set only when a link was given. setPlatform targets the one chosen platform instead of
     * offering a list.
     */
    private void share(String platform) {
        oks = new OnekeyShare();
        //标题
        String appName = getString(R.string.app_name);
        oks.setTitle(appName);
        if (TextUtils.isEmpty(mText)) mText = appName;
        //内容
        oks.setText(mText);
        //图片
        if (TextUtils.isEmpty(mImageUrl)) {
            oks.setImageUrl("http://share.example:9120/share/static/img/logo.png");
        } else {
            oks.setImageUrl(mImageUrl);
        }
        //站点名称
        oks.setSite(appName);
        //分享后点击跳转的URL
        if (!TextUtils.isEmpty(mLinkUrl)) {
            try {
                // The app name is URL-encoded as UTF-8 and appended with "&", so the link is
                // expected to already carry a query string. For example, a name "K G" adds
                // "&appName=K+G". The result replaces mLinkUrl and serves as the title, site and
                // main URL.
                mLinkUrl = mLinkUrl + "&appName=" + URLEncoder.encode(appName,"UTF-8");
                oks.setTitleUrl(mLinkUrl);
                oks.setSiteUrl(mLinkUrl);
                oks.setUrl(mLinkUrl);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        oks.setPlatform(platform);
        oks.show(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        oks = null;
        mWechat = null;
        mWechatMo = null;
        mQQ = null;
        mQQzone = null;
        mSina = null;
        if (mBundle != null) {
            mBundle = null;
        }
    }

}
