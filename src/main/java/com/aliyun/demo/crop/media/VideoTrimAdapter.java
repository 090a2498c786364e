package com.aliyun.demo.crop.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aliyun.svideo.base.widget.VideoSliceSeekBar;

/**
 * The thumbnail strip under the trim seek bar: eight frames span the bar's width; a video longer
 * than maxDuration gets proportionally more, so the strip scrolls past the bar.
 */
public class VideoTrimAdapter extends BaseAdapter {
    private static final int FRAMES_PER_BAR = 8;

    private final Context context;
    private final long duration;
    private final int count;
    private final FrameExtractor10 extractor;
    private final VideoSliceSeekBar seekBar;

    public VideoTrimAdapter(Context context, long duration, int maxDuration, FrameExtractor10 extractor,
                            VideoSliceSeekBar seekBar) {
        this.context = context;
        this.duration = duration;
        this.extractor = extractor;
        this.seekBar = seekBar;
        count = duration > maxDuration ? (int) (FRAMES_PER_BAR * duration / maxDuration) : FRAMES_PER_BAR;
    }

    @Override
    public int getCount() {
        return count;
    }

    /** The time in milliseconds of the frame shown at this position, the middle of its slice. */
    @Override
    public Long getItem(int position) {
        return duration * (2 * position + 1) / (2 * count);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The bar may not be laid out yet; it spans the screen's width then.
        int barWidth = seekBar.getWidth() > 0 ? seekBar.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int width = barWidth / FRAMES_PER_BAR;
        final ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        final Long time = getItem(position);
        view.setTag(time);
        view.setImageDrawable(null);
        extractor.getFrame(time, width, width, new FrameExtractor10.Callback() {
            @Override
            public void onFrame(long timeMs, Bitmap frame) {
                // A recycled view may show another frame by now.
                if (frame != null && time.equals(view.getTag())) {
                    view.setImageBitmap(frame);
                }
            }
        });
        return view;
    }
}
