package com.dormenix.kgteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.WebUtil;

/**
 * The search page that newWindow opens for a URL containing "searchBill": the page in a web view
 * under a title bar with back, served by the shared page services of WebUtil.
 */
public class Web4SearchActivity extends AppCompatActivity {

    private static final String[] HANDLERS = {WebUtil.SHOW_LOADING, WebUtil.HIDE_LOADING, WebUtil.DIALOG,
            WebUtil.TOAST, WebUtil.ACTION_SHEET, WebUtil.VIDEO_PLAY_WITH_ID, WebUtil.SHOW_IMAGES, WebUtil.TO_LOGIN,
            WebUtil.SHOW_KEYBOARD, WebUtil.THIRD_SHARE, WebUtil.NEW_WINDOW, WebUtil.BURYINGPOINT,
            WebUtil.SHOW_DATEPICKER_VIEW, WebUtil.SHOW_COLLECT, WebUtil.CALLSOMEONE, WebUtil.COMMONMSG};

    private BridgeWebView mWebView;

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, Web4SearchActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mWebView = findViewById(R.id.web);
        for (String name : HANDLERS) {
            WebUtil.registHandler(this, mWebView, name);
        }
        String url = getIntent().getStringExtra("url");
        // As in WebActivity, a URL that is not http is a route in the bundled web app.
        mWebView.loadUrl(url.startsWith("http") ? url : "file:///android_asset/www/index.html#/" + url);
    }

    @Override
    protected void onDestroy() {
        mWebView.unregisterHandler();
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
