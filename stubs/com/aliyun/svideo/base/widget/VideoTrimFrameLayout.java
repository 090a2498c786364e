/*
 * Stand-in for the Aliyun short-video SDK's VideoTrimFrameLayout, written for this app: the frame
 * around the video being trimmed; it reports its size, the user's drags (to pan the video) and
 * single taps (to play or pause).
 */
package com.aliyun.svideo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VideoTrimFrameLayout extends FrameLayout implements SizeChangedNotifier {
    private Listener sizeListener;
    private OnVideoScrollCallBack scrollCallBack;
    private final GestureDetector detector;

    public VideoTrimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollCallBack != null) {
                    scrollCallBack.onVideoScroll(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (scrollCallBack != null) {
                    scrollCallBack.onVideoSingleTapUp();
                }
                return true;
            }
        });
    }

    @Override
    public void setOnSizeChangedListener(Listener listener) {
        sizeListener = listener;
    }

    public void setOnScrollCallBack(OnVideoScrollCallBack callBack) {
        scrollCallBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public interface OnVideoScrollCallBack {
        /** The user dragged the video by this many pixels. */
        void onVideoScroll(float distanceX, float distanceY);

        void onVideoSingleTapUp();
    }
}
