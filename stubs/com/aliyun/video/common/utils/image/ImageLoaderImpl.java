/*
 * Stand-in for the Aliyun short-video SDK's ImageLoaderImpl, written for this app: loads a file
 * path or content URI (a picture or a video's frame) into an ImageView with Glide.
 */
package com.aliyun.video.common.utils.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoaderImpl {
    private RequestBuilder<Drawable> request;

    public ImageLoaderImpl loadImage(Context context, String path, ImageLoaderOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        if (options.width > 0 && options.height > 0) {
            requestOptions = requestOptions.override(options.width, options.height);
        }
        if (options.placeholder != 0) {
            requestOptions = requestOptions.placeholder(options.placeholder);
        }
        if (options.error != 0) {
            requestOptions = requestOptions.error(options.error);
        }
        request = Glide.with(context).load(path).apply(requestOptions);
        if (options.crossFade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
