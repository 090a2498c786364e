/*
 * Stand-in for the Aliyun short-video SDK's ImageLoaderOptions, written for this app: the size,
 * fade and placeholder settings of one image load, made with a Builder.
 */
package com.aliyun.video.common.utils.image;

public class ImageLoaderOptions {
    int width;
    int height;
    boolean crossFade;
    int placeholder;
    int error;

    public static class Builder {
        private final ImageLoaderOptions options = new ImageLoaderOptions();

        /** Decodes the image at this size in pixels. */
        public Builder override(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder crossFade() {
            options.crossFade = true;
            return this;
        }

        /** Drawable or colour shown while loading. */
        public Builder placeholder(int resId) {
            options.placeholder = resId;
            return this;
        }

        /** Drawable or colour shown when the image can't be loaded. */
        public Builder error(int resId) {
            options.error = resId;
            return this;
        }

        public ImageLoaderOptions build() {
            return options;
        }
    }
}
