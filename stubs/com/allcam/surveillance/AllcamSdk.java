/*
 * Stand-in for the Allcam camera SDK's entry point, written for this app: it keeps the service
 * address and the app id it is given.
 */
package com.allcam.surveillance;

import android.content.Context;

public class AllcamSdk {
    private static final AllcamSdk INSTANCE = new AllcamSdk();

    private String baseUrl;
    private String appId;

    public static AllcamSdk getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public synchronized void updateAppAuth(String appId, String appSecret) {
        this.appId = appId;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    public synchronized String getAppId() {
        return appId;
    }
}
