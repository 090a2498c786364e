package com.dormenix.kgteacher.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; GlideApp, GlideRequests and GlideRequest belong to it.
 */
@GlideModule
public final class KgAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
