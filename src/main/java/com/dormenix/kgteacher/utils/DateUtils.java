/*
 * Formats millisecond times, or a Date, as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "yyyy-MM" in the
 * default time zone, building a new SimpleDateFormat per call so no formatter is shared between
 * calls.
 */
package com.dormenix.kgteacher.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats the requests and the picker use; times are in milliseconds.
 */
public class DateUtils {

    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String formatMonth(Date date) {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(date);
    }
}
