package com.dormenix.kgteacher.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type that GlideRequests stores as its defaults, as Glide's annotation
 * processor generates it for the app.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
