/*
 * Reads and writes app settings in the default SharedPreferences: a report flag and report day, a
 * user info string, several boolean flags, the school name, an id/secret string and a base URL.
 * Every public accessor is static synchronized, so calls lock on PreferenceUtil.class, and the
 * lazy lookup in getPreferences runs under that lock. The setters use apply(), which updates the
 * in-memory value at once and writes to disk in the background.
 */
package com.dormenix.kgteacher.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dormenix.kgteacher.APPAplication;

public class PreferenceUtil {
    /**
     * Null until the first accessor call, then reused for every later call.
     */
    private static SharedPreferences preferences;

    private static final SharedPreferences getPreferences()
    {
        // The first call needs APPAplication.getInstance() to return the running application,
        // because the application context is taken from it.
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(APPAplication.getInstance().getApplicationContext());

        return preferences;
    }

    public static final synchronized void setNeedReport(boolean need) {
        getPreferences().edit().putBoolean("device_info_upload", need).apply();
    }

    public static final synchronized boolean needReport() {
        // Defaults to true, so a fresh install reads as needing a report until
        // setNeedReport(false) has been stored.
        return getPreferences().getBoolean("device_info_upload", true);
    }

    public static final synchronized void setReportDay(int day) {
        getPreferences().edit().putInt("day_of_year", day).apply();
    }

    public static final synchronized int getReportDay() {
        // Returns 0 when no day has been stored yet.
        return getPreferences().getInt("day_of_year", 0);
    }

    public static final synchronized void setUserInfo(String user) {
        getPreferences().edit().putString("user_info", user).apply();
    }

    public static final synchronized String getUserInfo() {
        // Returns null when nothing has been stored, and the other string getters below behave the
        // same way.
        return getPreferences().getString("user_info", null);
    }

    public static final synchronized boolean hasKejian() {
        return getPreferences().getBoolean("has_kj", false);
    }

    public static final synchronized void setKejian(boolean has) {
        getPreferences().edit().putBoolean("has_kj", has).apply();
    }

    public static final synchronized boolean hasNewVerion() {
        return getPreferences().getBoolean("has_new_version", false);
    }

    public static final synchronized void setNewVerion(boolean hasNew) {
        getPreferences().edit().putBoolean("has_new_version", hasNew).apply();
    }

    public static final synchronized boolean isYuanZhang() {
        return getPreferences().getBoolean("yuan_zhang", false);
    }

    public static final synchronized void setYuanZhang(boolean yuan) {
        getPreferences().edit().putBoolean("yuan_zhang", yuan).apply();
    }

    public static final synchronized String getSchoolName() {
        return getPreferences().getString("school_name", null);
    }

    public static final synchronized void setSchoolName(String name) {
        getPreferences().edit().putString("school_name", name).apply();
    }

    public static final synchronized boolean isVoice() {
        return getPreferences().getBoolean("voice", false);
    }

    public static final synchronized void setVoice(boolean voice) {
        getPreferences().edit().putBoolean("voice", voice).apply();
    }

    public static final synchronized void setAllCamAppIdSecret(String idAndSecret) {
        getPreferences().edit().putString("allcam_id_secret", idAndSecret).apply();
    }

    public static final synchronized String getAllCamAppIdSecret() {
        return getPreferences().getString("allcam_id_secret", null);
    }

    public static final synchronized void setAllCamBaseUrl(String baseUrl) {
        getPreferences().edit().putString("allcam_baseurl", baseUrl).apply();
    }

    public static final synchronized String getAllCamBaseUrl() {
        return getPreferences().getString("allcam_baseurl", null);
    }
}
