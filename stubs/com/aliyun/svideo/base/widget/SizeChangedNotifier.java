/*
 * Stand-in for the Aliyun short-video SDK's SizeChangedNotifier, written for this app: a view
 * that tells a listener when its size changes.
 */
package com.aliyun.svideo.base.widget;

import android.view.View;

public interface SizeChangedNotifier {

    void setOnSizeChangedListener(Listener listener);

    interface Listener {
        void onSizeChanged(View view, int w, int h, int oldw, int oldh);
    }
}
