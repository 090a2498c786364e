/*
 * Displays a drawable through a matrix, dims everything outside a centred rectangle or circle, and
 * lets one finger pan and two fingers pinch the image behind that box. initImage builds the box
 * and a starting fit whenever the size, drawable or box dimensions change; each gesture edits the
 * shared matrix, and fitFocus then pulls the image back so it still covers the box.
 * saveBitmapToFile renders the box through the same matrix into a bitmap, writes it on a worker
 * thread and reports to the listener on the main thread, one save at a time.
 */
package com.ixvafen.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.aliyun.video.common.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows an image under a centred focus box that the user moves and zooms the image behind; the
 * part inside the box is what saveBitmapToFile writes.
 */
public class CropImageView extends AppCompatImageView {

    /** Shape of the focus box. */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    /**
     * Translucent black drawn over the area outside the box.
     */
    private static final int MASK_COLOR = 0xAF000000;
    private static final int BORDER_COLOR = 0xAA808080;

    private Style mStyle = Style.RECTANGLE;
    /**
     * Box size in pixels, shrunk in initImage to fit the view.
     */
    private int mFocusWidth = 250;
    private int mFocusHeight = 250;
    private final RectF mFocusRect = new RectF();
    /**
     * Maps drawable pixels to view pixels; drawing, gestures and cropping all use it, so the saved
     * crop matches what is on screen.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mFocusPath = new Path();
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;
    /**
     * Set while a save is in flight and cleared on the main thread in notifyResult; save calls
     * made meanwhile are ignored.
     */
    private boolean mSaving;
    private OnBitmapSaveCompleteListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is what lets setImageMatrix place the image.
        setScaleType(ScaleType.MATRIX);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        mBorderPaint.setColor(BORDER_COLOR);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Zooms about the fingers' focal point; fitFocus then undoes any zoom-out that
                // would leave the box uncovered.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fitFocus();
                return true;
            }
        });
    }

    public void setFocusStyle(Style style) {
        mStyle = style;
        invalidate();
    }

    public void setFocusWidth(int width) {
        mFocusWidth = width;
        // Changing a box dimension rebuilds the box and resets the image's fit, discarding any pan
        // or zoom.
        initImage();
    }

    public void setFocusHeight(int height) {
        mFocusHeight = height;
        initImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts from a fresh fit; before layout, initImage does nothing and
        // onSizeChanged picks it up later.
        initImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initImage();
    }

    /** Centres the focus box and scales the image so that it fills the box. */
    private void initImage() {
        int w = getWidth();
        int h = getHeight();
        // Nothing is set up until the view has a size; onSizeChanged calls this again once it
        // does.
        if (w == 0 || h == 0) {
            return;
        }
        // The box is clamped to the view, e.g. a 250-wide box in a 200-wide view becomes 200 wide.
        float fw = Math.min(mFocusWidth, w);
        float fh = Math.min(mFocusHeight, h);
        mFocusRect.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        mFocusPath.reset();
        if (mStyle == Style.CIRCLE) {
            // A non-square box gets a circle of the shorter side, inscribed in the rectangle.
            mFocusPath.addCircle(mFocusRect.centerX(), mFocusRect.centerY(), Math.min(fw, fh) / 2, Path.Direction.CCW);
        } else {
            mFocusPath.addRect(mFocusRect, Path.Direction.CCW);
        }
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Takes the larger of the fit-inside scale and the scale that makes the image cover the
        // box. Example: view 1000×1000, image 2000×200, box 800×800: fit-inside is min(0.5, 5) =
        // 0.5, cover is max(0.4, 4) = 4, so the image is drawn at 8000×800 and fills the box.
        float scale = Math.max(Math.min((float) w / dw, (float) h / dh), Math.max(fw / dw, fh / dh));
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centres the scaled image in the view, which is also the box's centre.
        mMatrix.postTranslate((w - dw * scale) / 2, (h - dh * scale) / 2);
        setImageMatrix(mMatrix);
    }

    /** Keeps the image covering the focus box after a move or zoom. */
    private void fitFocus() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // The drawable's bounds in view coordinates under the current matrix.
        RectF img = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(img);
        // Above 1 means the image is smaller than the box in at least one dimension; zooming by
        // that factor about the box centre makes it cover the box exactly in that dimension.
        float min = Math.max(mFocusRect.width() / img.width(), mFocusRect.height() / img.height());
        if (min > 1) {
            mMatrix.postScale(min, min, mFocusRect.centerX(), mFocusRect.centerY());
            img.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(img);
        }
        float dx = 0, dy = 0;
        // Any edge that has moved inside the box is pushed back out: an image left edge at 100
        // with the box left at 80 gives dx = -20. Once the image is at least as large as the box,
        // at most one check of each pair applies.
        if (img.left > mFocusRect.left) dx = mFocusRect.left - img.left;
        if (img.right < mFocusRect.right) dx = mFocusRect.right - img.right;
        if (img.top > mFocusRect.top) dy = mFocusRect.top - img.top;
        if (img.bottom < mFocusRect.bottom) dy = mFocusRect.bottom - img.bottom;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch is recognised even while moves
        // arrive.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress, so two-finger moves do not
                // also drag.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fitFocus();
                }
                // The last point is updated on every move, pinches included, so the next pan step
                // starts from the current finger position instead of jumping.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Claiming every event, from the first down onward, keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusRect.isEmpty()) {
            return;
        }
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clips out the box so the mask covers only the outside: clipOutPath from API 26, a
            // DIFFERENCE clip before that.
            canvas.clipOutPath(mFocusPath);
        } else {
            canvas.clipPath(mFocusPath, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(MASK_COLOR);
        canvas.restore();
        // The border is drawn after restore, so it is not clipped and sits on the box edge.
        canvas.drawPath(mFocusPath, mBorderPaint);
    }

    /**
     * Writes the part of the image inside the focus box, scaled to expectWidth × expectHeight,
     * into a new file of folder on a worker thread, and reports on the main thread. A circle box
     * gives a round PNG unless isSaveRectangle.
     */
    public void saveBitmapToFile(File folder, int expectWidth, int expectHeight, final boolean isSaveRectangle) {
        if (mSaving) {
            return;
        }
        // Only a circle box without isSaveRectangle gives a round image; it is saved as PNG to
        // keep the transparent corners, and everything else is saved as JPEG over white.
        final boolean circle = mStyle == Style.CIRCLE && !isSaveRectangle;
        // Rendering happens on the calling thread and reads the matrix and box as they are now;
        // only compressing and writing go to the worker.
        final Bitmap bitmap = getCropBitmap(expectWidth, expectHeight, circle);
        // The file name is a timestamp to the millisecond.
        final File file = new File(folder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS",
                Locale.CHINA).format(new Date()) + (circle ? ".png" : ".jpg"));
        if (bitmap == null) {
            // The failure is still reported through the main thread, naming a file that was never
            // written.
            notifyResult(false, file);
            return;
        }
        // Set only once a bitmap exists, and cleared when the result is delivered.
        mSaving = true;
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Quality 90 applies to JPEG; PNG is lossless and ignores it.
                    ok = bitmap.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bitmap belongs to this save and is freed after writing, whether or not the
                // write succeeded.
                bitmap.recycle();
                notifyResult(ok, file);
            }
        });
    }

    private void notifyResult(final boolean ok, final File file) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared here on the main thread, where saveBitmapToFile reads it, so a new save
                // can start once the result is delivered.
                mSaving = false;
                if (mListener == null) {
                    return;
                }
                if (ok) {
                    mListener.onBitmapSaveSuccess(file);
                } else {
                    mListener.onBitmapSaveError(file);
                }
            }
        });
    }

    private Bitmap getCropBitmap(int expectWidth, int expectHeight, boolean circle) {
        Drawable d = getDrawable();
        // No drawable, no laid-out box, or a non-positive size gives null, which the caller
        // reports as a failure.
        if (d == null || mFocusRect.isEmpty() || expectWidth <= 0 || expectHeight <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(expectWidth, expectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (!circle) {
            // JPEG keeps no transparency, so a white ground fills any area the image does not
            // cover.
            canvas.drawColor(Color.WHITE);
        }
        // Shifts the box's corner to the origin and scales from box size to the requested size,
        // with the matrix placing the drawable as on screen. Example: box 250×250 at (415, 835)
        // and output 500×500: view point (415, 835) lands at (0, 0) and (665, 1085) at (500, 500).
        canvas.scale(expectWidth / mFocusRect.width(), expectHeight / mFocusRect.height());
        canvas.translate(-mFocusRect.left, -mFocusRect.top);
        canvas.concat(mMatrix);
        d.draw(canvas);
        if (circle) {
            Bitmap masked = Bitmap.createBitmap(expectWidth, expectHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(masked);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The oval fills the output, so a non-square size gives an ellipse; SRC_IN then keeps
            // the crop only where the oval was drawn.
            c.drawOval(new RectF(0, 0, expectWidth, expectHeight), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(out, 0, 0, paint);
            // The unmasked bitmap is freed and the masked one is returned in its place.
            out.recycle();
            out = masked;
        }
        return out;
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        mListener = listener;
    }

    /** 图片保存完成的监听 */
    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }
}
