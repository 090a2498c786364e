package com.dormenix.kgteacher.retrofit;

import android.text.TextUtils;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The one Retrofit instance of the app, on Constants.SERVER_URL, with fastjson converting the
 * bodies and RxJava 2 Observables as call results. Every call carries the headers that the
 * hand-built OkHttp calls send.
 */
public class RetrofitServiceManager {
    private static final int TIMEOUT = 30;
    private static RetrofitServiceManager instance;

    private final Retrofit mRetrofit;

    private RetrofitServiceManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitServiceManager getInstance() {
        if (instance == null) {
            instance = new RetrofitServiceManager();
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Adds the JSON headers, the app's project code and version, and actk: the third '|' field of
     * the stored user info, read at each call so a new sign-in is used at once. Without stored
     * user info no actk is sent, and the server answers that the session has ended.
     */
    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .header("projectCode", "edus-teacher")
                    .header("version", "2.8.1");
            String info = PreferenceUtil.getUserInfo();
            if (!TextUtils.isEmpty(info)) {
                String[] split = info.split("\\|");
                if (split.length > 2) {
                    builder.header("actk", split[2]);
                }
            }
            return chain.proceed(builder.build());
        }
    }
}
