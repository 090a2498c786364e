package com.dormenix.kgteacher;

import android.app.Application;

/**
 * The app's Application. PreferenceUtil reaches the application context through getInstance().
 */
public class APPAplication extends Application {
    private static APPAplication instance;

    public static APPAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
