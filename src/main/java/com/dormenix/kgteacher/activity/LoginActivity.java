package com.dormenix.kgteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgteacher.MainActivity;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.LoginInfo;
import com.dormenix.kgteacher.event.FinishEvent;
import com.dormenix.kgteacher.event.LoginSuccessEvent;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The sign-in screen, opened when there is no stored session or after one has ended. Its flag says
 * whose session that was: 1 the principal's side (the admin pages and the camera area), anything
 * else a teacher's; it only picks the screen's title. A sign-in stores the session (user info
 * "userId|userName|actk", the principal flag, the school name), posts LoginSuccessEvent and brings
 * up the main screen, which builds the tabs of the signed-in role.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mAccountET;
    private EditText mPasswordET;
    private Button mLoginBtn;

    public static void startActivityWithFlag(Context context, int flag) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView titleTV = findViewById(R.id.login_title_tv);
        titleTV.setText(getIntent().getIntExtra("flag", 0) == 1 ? R.string.login_title_principal : R.string.login_title_teacher);
        mAccountET = findViewById(R.id.account_et);
        mPasswordET = findViewById(R.id.password_et);
        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
    }

    /**
     * An empty account or password is refused with a toast; otherwise the button stays disabled
     * until the server answers.
     */
    @Override
    public void onClick(View v) {
        String account = mAccountET.getText().toString().trim();
        String password = mPasswordET.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(this, R.string.login_account_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, R.string.login_password_empty);
            return;
        }
        mLoginBtn.setEnabled(false);
        JSONObject body = new JSONObject();
        body.put("account", account);
        body.put("password", password);
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .addHeader("projectCode", "edus-teacher")
                .addHeader("version", "2.8.1")
                .url(Constants.LOGIN)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toJSONString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoginInfo info = null;
                if (response.isSuccessful()) {
                    try {
                        info = JSON.parseObject(response.body().string(), LoginInfo.class);
                    } catch (Exception ignore) {
                    }
                }
                answer(info);
            }
        });
    }

    /**
     * Runs on the UI thread: a resCode 1 with data signs in; anything else shows the server's first
     * message, or the network error when there is none.
     */
    private void answer(final LoginInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                mLoginBtn.setEnabled(true);
                if (info != null && info.getResCode() == 1 && info.getResData() != null) {
                    signedIn(info.getResData());
                } else if (info != null && info.getResMsg() != null && !info.getResMsg().isEmpty()) {
                    ToastUtils.show(LoginActivity.this, info.getResMsg().get(0).getMsgText());
                } else {
                    ToastUtils.show(LoginActivity.this, R.string.acs_network_error);
                }
            }
        });
    }

    private void signedIn(LoginInfo.UserInfo user) {
        PreferenceUtil.setUserInfo(user.getUserId() + "|" + user.getUserName() + "|" + user.getActk());
        PreferenceUtil.setYuanZhang(user.isYuanZhang());
        PreferenceUtil.setSchoolName(user.getSchoolName());
        EventBus.getDefault().post(new LoginSuccessEvent(user.getActk(), user.getUserId(), user.isYuanZhang(),
                user.getSchoolName()));
        MainActivity.startActivity(this);
        finish();
    }

    /**
     * Leaving without a session ends the app: the main screen and the web screens of the ended
     * session close on FinishEvent.
     */
    @Override
    public void onBackPressed() {
        if (PreferenceUtil.getUserInfo() == null) {
            EventBus.getDefault().post(new FinishEvent());
        }
        super.onBackPressed();
    }
}
