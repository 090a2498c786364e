/*
 * Shows a start screen, then opens MainActivity and closes. It asks the server for one current
 * start-screen image and, when a user is saved, for one config value that it stores through
 * PreferenceUtil.setKejian. queryAppScreen and checkKejian both post with OkHttp and get their
 * answers on its callback threads, while showImage, the countdown and the final launch run on the
 * UI thread. A network error, bad JSON or missing image still ends that path, so these only
 * shorten the wait. onDestroy sets mDestroyed, which stops later callbacks from moving either path
 * on.
 */
package com.dormenix.kgteacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.dormenix.kgteacher.bean.AppScreenInfo;
import com.dormenix.kgteacher.bean.QueryConfigInfo;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.DateUtils;
import com.dormenix.kgteacher.utils.ImageLoadUtil;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import java.io.IOException;
import java.util.List;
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
 * Splash screen that runs two requests in parallel: the start-screen image and the config check.
 * MainActivity opens only after both phases end. mEnd marks the image phase and mChecked the
 * config phase. Each path that ends one phase sets its flag and then calls finishThis with the other
 * flag, so whichever phase ends second does the launch; when both end at once, both may call it,
 * and the launch on the UI thread runs only while the splash is not finishing, so only once.
 */
public class SplashActivity extends AppCompatActivity {

    //传进来的image是否显示完，true表示可以开启
    private volatile boolean mEnd = false;
    /**
     * True once the config path has ended in any way, or as soon as onCreate finds no saved user.
     * The image path reads it to decide whether it does the launch.
     */
    private volatile boolean mChecked;
    private ImageView mIV;
    private TextView mTimeTV;
    /**
     * Created only when an image is shown and null otherwise, which is why onDestroy checks it.
     */
    private CountDownTimer mTimer;
    /**
     * Set in onDestroy. Callbacks that arrive afterwards leave both flags alone and launch
     * nothing.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When a launch only brought the app's existing task to the front, the splash closes at
        // once and starts no request, so the screen already on top stays in view.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        mIV = findViewById(R.id.img_rv);
        mTimeTV = findViewById(R.id.time_tv);
        queryAppScreen();
        String info = PreferenceUtil.getUserInfo();
        // Without a saved user there is nothing to check, so the config path counts as ended and
        // only the image path gates the launch.
        if (info != null) {
            checkKejian(info);
        } else {
            mChecked = true;
        }
    }

    /**
     * Posts one config query and stores its teacherCommunityOpenStatus answer. The saved user info
     * is split on "|" and its third field is sent as the actk header, so it must hold at least
     * three fields; with fewer, ArrayIndexOutOfBoundsException is thrown before any request is
     * sent.
     */
    private void checkKejian(String info) {
        String[] split = info.split("\\|");
        String actk = split[2];
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("actk", actk)
                .addHeader("projectCode", "edus-teacher")
                .addHeader("version", "2.8.1")
                .url(Constants.QUERY_CONFIG)
                .post(RequestBody.create(mediaType, "{\"configNameList\":[\"teacherCommunityOpenStatus\"]}"))
                .build();

        Call call = client.newCall(request);
        //异步网络请求,不能在主线程中运行
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!mDestroyed) {
                    mChecked = true;
                    finishThis(mEnd);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // A successful reply is read with body.string(), which also closes the body. A
                // failing reply is closed unread in the else branch.
                if (response.isSuccessful()) {
                    try {
                        QueryConfigInfo info = JSON.parseObject(body.string(), QueryConfigInfo.class);
                        // The stored flag changes only when resCode is 1 and resData is present.
                        // Then "true" stores true and any other value, null included, stores
                        // false. Parse errors are swallowed and leave the stored flag as it was.
                        if (info.getResCode() == 1 && info.getResData() != null) {
                            PreferenceUtil.setKejian(
                                    TextUtils.equals("true", info.getResData().getTeacherCommunityOpenStatus()));
                        }
                    } catch (Exception ignore) {
                    }
                } else {
                    body.close();
                }
                // Whatever the reply, the config path ends here, so a bad answer cannot hold the
                // splash open.
                if (!mDestroyed) {
                    mChecked = true;
                    finishThis(mEnd);
                }
            }
        });
    }

    /**
     * canFinish is the other path's flag. False means that path is still running and will call
     * this itself when it ends, so nothing happens now. The launch is posted to the UI thread
     * because some callers run on OkHttp threads.
     */
    private void finishThis(final boolean canFinish) {
        if (canFinish) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    MainActivity.startActivity(SplashActivity.this);
                    finish();
                }
            });
        }
    }

    /**
     * Runs on the UI thread because it touches views and creates a CountDownTimer, which needs a
     * Looper. A null URL ends the image path at once. Otherwise the image stays for three seconds,
     * with the counter updated each second, before the path ends.
     */
    private void showImage(final String imgUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imgUrl == null) {
                    mEnd = true;
                    finishThis(mChecked);
                    return;
                }
                mTimeTV.setVisibility(View.VISIBLE);
                // The query string appended to the URL asks the image service for a WebP at
                // quality 80.
                ImageLoadUtil.display(SplashActivity.this, mIV, imgUrl + "?x-oss-process=image/format,webp/quality,q_80", 0.1F);
                mTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounded up: the first tick (3000 ms left) and 2400 ms left show "3",
                        // and 400 ms left shows "1", never 0.
                        mTimeTV.setText("跳过 " + ((millisUntilFinished + 999) / 1000));
                    }

                    @Override
                    public void onFinish() {
                        mEnd = true;
                        finishThis(mChecked);
                    }
                };
                mTimer.start();
            }
        });
    }

    /**
     * Asks for the first page, one entry long, of start-screen images from the current time as
     * formatted by DateUtils. Only that entry is used, and only when its status is 1. An empty
     * list, a resCode other than 1, a parse error or an HTTP error all go through showImage(null).
     */
    private void queryAppScreen() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("projectCode", "edus-teacher")
                .addHeader("version", "2.8.1")
                .url(Constants.QUERY_APP_SCREEN)
                .post(RequestBody.create(mediaType, "{\"beginTime\":\"" + DateUtils.formatDateTime(System.currentTimeMillis()) + "\",\"pageNum\":1,\"pageSize\":1}"))
                .build();

        Call call = client.newCall(request);
        //异步网络请求,不能在主线程中运行
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the image path without showing anything.
                if (!mDestroyed) {
                    mEnd = true;
                    finishThis(mChecked);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    try {
                        AppScreenInfo info = JSON.parseObject(body.string(), AppScreenInfo.class);
                        if (info.getResCode() == 1 && info.getResData() != null) {
                            List<AppScreenInfo.ResData.ResultInfo> resultInfoList = info.getResData().getResultList();
                            if (resultInfoList != null && resultInfoList.size() > 0) {
                                AppScreenInfo.ResData.ResultInfo resultInfo = resultInfoList.get(0);
                                if (resultInfo.getStatus() == 1) {
                                    if (!mDestroyed) {
                                        showImage(resultInfo.getImageUrl());
                                    }
                                    // Returning here skips the showImage(null) fallback below. If
                                    // the activity was destroyed meanwhile, neither call runs.
                                    return;
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }
                } else {
                    body.close();
                }
                if (!mDestroyed) {
                    showImage(null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set first so that no OkHttp callback arriving after this point moves a path on.
        // Cancelling the timer keeps onFinish from launching MainActivity from a closed splash.
        mDestroyed = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
        // mIV is still null when onCreate finished early on the brought-to-front path.
        if (mIV != null) {
            mIV.setImageDrawable(null);
        }
        mIV = null;
        mTimeTV = null;
    }
}
