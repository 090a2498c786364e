/*
 * Stand-in for the Aliyun short-video SDK's VideoSliceSeekBar, written for this app: a bar with a
 * left and a right thumb that the user drags to choose a range, in percent (0-100) of the video,
 * kept at least the minimum gap apart; it can also show the playing position as a line.
 */
package com.aliyun.svideo.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSliceSeekBar extends View {
    private float leftThumb = 0;
    private float rightThumb = 100;
    private int minDiff;
    private int dragged;
    private boolean showFrameProgress;
    private float frameProgress;
    private SeekBarChangeListener listener;
    private final Paint paint = new Paint();

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** The smallest gap between the thumbs, in percent. */
    public void setProgressMinDiff(int minDiff) {
        this.minDiff = minDiff;
    }

    public void showFrameProgress(boolean show) {
        showFrameProgress = show;
        invalidate();
    }

    /** The playing position, as a fraction (0-1) of the whole video. */
    public void setFrameProgress(float progress) {
        frameProgress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float percent = Math.max(0, Math.min(100, event.getX() * 100 / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(percent - leftThumb) <= Math.abs(percent - rightThumb) ? 0 : 1;
                if (listener != null) {
                    listener.onSeekStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(percent);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(percent);
                if (listener != null) {
                    listener.onSeekEnd();
                }
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(float percent) {
        if (dragged == 0) {
            leftThumb = Math.min(percent, rightThumb - minDiff);
        } else {
            rightThumb = Math.max(percent, leftThumb + minDiff);
        }
        invalidate();
        if (listener != null) {
            listener.seekBarValueChanged(leftThumb, rightThumb, dragged);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getWidth() * leftThumb / 100;
        float right = getWidth() * rightThumb / 100;
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFFFC107);
        canvas.drawRect(left, 0, left + 8, getHeight(), paint);
        canvas.drawRect(right - 8, 0, right, getHeight(), paint);
        if (showFrameProgress) {
            paint.setColor(0xFFFFFFFF);
            float x = getWidth() * frameProgress;
            canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
        }
    }

    public interface SeekBarChangeListener {
        /** A thumb moved; index is 0 for the left thumb and 1 for the right one. */
        void seekBarValueChanged(float leftThumb, float rightThumb, int index);

        void onSeekStart();

        void onSeekEnd();
    }
}
