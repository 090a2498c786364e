/*
 * Stand-in for the Aliyun short-video SDK's common ScreenUtils, written for this app: the screen's
 * size in pixels and dp to pixel conversion.
 */
package com.aliyun.video.common.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
