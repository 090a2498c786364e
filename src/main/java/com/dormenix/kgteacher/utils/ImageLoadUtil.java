/*
 * Static helpers that load a path, Uri or resource id into an ImageView through GlideApp, binding
 * each load to the fragment, activity or context they are given. Every helper requests a Drawable
 * and adds a thumbnail pass. Some variants also fix the load size, round the corners, crop to a
 * circle or set an error drawable.
 */
package com.dormenix.kgteacher.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dormenix.kgteacher.R;

public class ImageLoadUtil {

    public static void display(Fragment fragment, ImageView iv, String path) {
        // A fragment without a context is not attached, so the load is skipped before
        // GlideApp.with sees the fragment.
        if (fragment.getContext() == null) {
            return;
        }
        // Binding the load to the fragment ties it to the fragment's lifecycle; with 0.25, a
        // 200x200 view first shows a 50x50 preview.
        GlideApp.with(fragment)
              .asDrawable()
              .load(path)
              .thumbnail(0.25f)
              .into(iv);
    }

    public static void display(Context ctx, ImageView iv, Uri uri) {
        GlideApp.with(ctx)
                .asDrawable()
                .load(uri)
                .thumbnail(0.25f)
                .into(iv);
    }

    public static void display(Context ctx, ImageView iv, String path, float multiple) {
        // multiple is passed on as the thumbnail size multiplier, which Glide expects between 0
        // and 1.
        GlideApp.with(ctx)
                .asDrawable()
                .load(path)
                .thumbnail(multiple)
                .into(iv);
    }

    public static void display(Context ctx, ImageView iv, String path) {
        GlideApp.with(ctx)
                .asDrawable()
                .load(path)
                .thumbnail(0.25f)
                .into(iv);
    }

    public static void displayErr(Context ctx, ImageView iv, String path) {
        // Rounds the corners with a 15 pixel radius, and a failed load shows icon_area_camera
        // instead.
        GlideApp.with(ctx)
                .asDrawable()
                .load(path)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .error(R.drawable.icon_area_camera)
                .thumbnail(0.25f)
                .into(iv);
    }

    public static void display(Context ctx, ImageView iv, int res) {
        GlideApp.with(ctx)
                .asDrawable()
                .load(res)
                .thumbnail(0.25f)
                .into(iv);
    }

    /**
     * 加载圆形头像
     */
    public static void displayRound(Context ctx, ImageView iv, String path) {
        // A failed load or a null path ends in default_person_head, and circleCrop trims whatever
        // is decoded into a circle.
        GlideApp.with(ctx)
                .asDrawable()
                .load(path)
                .error(R.drawable.default_person_head)
                .circleCrop()
                .thumbnail(0.25f)
                .into(iv);
    }

    public static void display(Activity activity, ImageView iv, String path, int scaleWidth, int scaleHeight) {
        // The image is loaded for scaleWidth x scaleHeight pixels whatever size the view has; for
        // example, 300x200 keeps the decoded image near that size even in a larger view.
        GlideApp.with(activity)
                .asDrawable()
                .load(path)
                .override(scaleWidth, scaleHeight)
                .thumbnail(0.25f)
                .into(iv);
    }

    public static void display(Context ctx, ImageView iv, String path, int scaleWidth, int scaleHeight) {
        GlideApp.with(ctx)
                .asDrawable()
                .load(path)
                .override(scaleWidth, scaleHeight)
                .thumbnail(0.25f)
                .into(iv);
    }

    public static void display(Context ctx, ImageView iv, Uri uri, int scaleWidth, int scaleHeight) {
        GlideApp.with(ctx)
                .asDrawable()
                .load(uri)
                .override(scaleWidth, scaleHeight)
                .thumbnail(0.25f)
                .into(iv);
    }
}
