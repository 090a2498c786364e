/*
 * Wraps Glide's RequestBuilder so that every option, load and thumbnail call in a chain returns
 * GlideRequest rather than the base type, which lets request options and builder calls be mixed in
 * any order. Each override forwards to the parent method and casts the result. The casts rely on
 * the parent returning this builder or a copy of the same class. GlideRequests.as creates fresh
 * instances through the four-argument constructor, while the copy constructor and
 * getDownloadOnlyRequest derive new requests from an existing builder's state. TranscodeType is
 * the class the finished resource is handed over as, such as Drawable, Bitmap or File.
 */
package com.dormenix.kgteacher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * RequestBuilder whose chained calls all return GlideRequest, so request options and
 * builder methods can be mixed in one chain, ie
 * GlideApp.with(fragment).fitCenter().load(url).disallowHardwareConfig().into(view);
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
   /**
    * Copy constructor: takes over the state of another builder, which may have a different
    * transcode type, and retargets it to transcodeClass; getDownloadOnlyRequest uses it to turn
    * this request into a File request.
    */
   GlideRequest(@NonNull Class<TranscodeType> transcodeClass,
      @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

   /**
    * Fresh builder bound to the Glide instance, the owning request manager and the context;
    * GlideRequests.as is the caller shown here.
    */
   GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Builds the File request from this builder's current state and then applies
    // DOWNLOAD_ONLY_OPTIONS on top, so downloads started from a GlideRequest also come back as
    // GlideRequest<File>.
    return new GlideRequest<File>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // Scales the target size before the load, so 0.5 on a 200x300 target loads at 100x150; Glide
    // expects a value between 0 and 1.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // When true, the load is served only from the memory or disk cache and fails instead of
    // fetching the source.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    // The fallback is shown when the model is null, while error covers loads that fail.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Fixes the load size in pixels instead of waiting for the target view to be measured; the
    // ImageLoadUtil helpers that take scaleWidth and scaleHeight pass them here.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    // Same as override(size, size), for square targets.
    return (GlideRequest<TranscodeType>) super.override(size);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    // The signature becomes part of the cache key, so changing it makes cached copies of the same
    // model miss.
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }
  @NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    // Y ties the value to the option's own type, so a mismatched value is rejected at compile
    // time.
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    return (GlideRequest<TranscodeType>) super.decode(resourceClass);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
    // Position of the video frame to decode, in microseconds; the annotation allows only values of
    // 0 or more.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.format(format);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    // Keeps decoded bitmaps out of hardware memory, so their pixels can still be read in software.
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // The optional variants apply the crop only where a matching transformation exists for the
    // resource type and leave other types as they are; the plain variants such as centerCrop
    // require one.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    // displayRound in ImageLoadUtil relies on this to crop avatars into a circle.
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> transform(
      @NonNull Transformation<Bitmap>... transformations) {
    // The transformations are combined into one and run in the given order, each one taking the
    // previous output.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }
  @NonNull
  @Override
  @Deprecated
  @SuppressWarnings({"unchecked", "varargs"})
  public GlideRequest<TranscodeType> transforms(
      @NonNull Transformation<Bitmap>... transformations) {
    // Forwards to the same parent behaviour as transform with several transformations; the
    // suppressions cover passing the generic varargs array on.
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }
  @NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    // Registers the transformation for one resource class only, such as GifDrawable, and leaves
    // other types untransformed.
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }
  @NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    // Clears any transformations set earlier in the chain, including those applied from default
    // options.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
    // Merges the given options over the current ones, and later settings win;
    // ImageLoadUtil.displayErr adds its rounded corners this way.
    return (GlideRequest<TranscodeType>) super.apply(options);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    // Replaces any listeners set before, whereas addListener below appends to them.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> addListener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> error(
      @Nullable RequestBuilder<TranscodeType> builder) {
    // The given request starts only if this one fails, which allows a full alternative load
    // instead of a single error drawable.
    return (GlideRequest<TranscodeType>) super.error(builder);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType> builder) {
    // Runs the given request alongside the main one and shows its result until the main image
    // arrives.
    return (GlideRequest<TranscodeType>) super.thumbnail(builder);
  }
  @NonNull
  @Override
  @SafeVarargs
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... builders) {
    // Declared final because @SafeVarargs is allowed only on methods that cannot be overridden.
    return (GlideRequest<TranscodeType>) super.thumbnail(builders);
  }
  @NonNull
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads the same model a second time at sizeMultiplier of the target size and shows it until
    // the full image is ready; with 0.25, a 400x400 view first gets a 100x100 preview.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // The model's type decides which of Glide's registered loaders handles it; a null model ends
    // in the fallback or error drawable.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // A string model may be a web address or a local path; ImageLoadUtil passes its path arguments
    // straight here.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @CheckResult
  @SuppressWarnings("deprecation")
  @Deprecated
  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @CheckResult
  @Override
  public GlideRequest<TranscodeType> clone() {
    // A copy of this builder, so one base chain can be reused for several targets without later
    // changes leaking between them; @CheckResult flags calls that drop the copy.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
