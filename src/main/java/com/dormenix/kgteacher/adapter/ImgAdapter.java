/*
 * Shows a list of image URLs in zoomable PhotoView pages. URLs that start with "http" are loaded
 * through Glide into a custom target that shows a spinner until the image arrives. A suffix asking
 * for a resized image is added to every such URL unless it ends in "gif". Any other value is
 * handed to ImageLoadUtil with no spinner and no long-press action. A tap on an image forwards to
 * OnImgClickListener, and a long press on a remote image forwards its URL to
 * OnImgLongClickListener.
 */
package com.dormenix.kgteacher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.utils.GlideApp;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.List;

public class ImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  private List<String> mImageUrls;
  private OnImgClickListener mClickListener;
  private OnImgLongClickListener mLongClickListener;

  public ImgAdapter(Context context, OnImgClickListener clickListener,
                    OnImgLongClickListener longClickListener) {
    this.mContext = context;
    this.mClickListener = clickListener;
    this.mLongClickListener = longClickListener;
  }
  
  /**
   * Stores the caller's list itself and rebinds every page.
   */
  public void setData(List<String> imageUrls) {
    this.mImageUrls = imageUrls;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new VHImg(LayoutInflater.from(mContext).inflate(R.layout.img_view, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof VHImg) {
      final String imageUrl = mImageUrls.get(position);
      VHImg vhImg = (VHImg) holder;
      final ImageView iv = vhImg.iv;
      final ProgressBar progressBar = vhImg.progressBar;
      // Reset first because holders are recycled; a recycled view may still show a spinner from a
      // load that never finished.
      progressBar.setVisibility(View.GONE);

      iv.setOnClickListener(new ImgClick());

      // A null URL also takes the else branch.
      if (imageUrl != null && imageUrl.startsWith("http")) {
        // The long-press action gets the URL without the resize suffix, even when a resized copy
        // is displayed.
        iv.setOnLongClickListener(new ImgLongClick(imageUrl));

        progressBar.setVisibility(View.VISIBLE);
        // Only a successful load hides the spinner. The target is bound to iv, so a later load into
        // this recycled view cancels this one.
        DrawableImageViewTarget target = new DrawableImageViewTarget(iv) {
          @Override
          public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            iv.setImageDrawable(resource);
            progressBar.setVisibility(View.GONE);
          }
        };

        // GIF URLs load unchanged.
        if (imageUrl.endsWith("gif")) {
          GlideApp.with(mContext)
                  .asDrawable()
                  .load(imageUrl)
                  .into(target);
        } else {
          GlideApp.with(mContext)
                  .asDrawable()
                  .load(imageUrl.concat("?x-oss-process=image/resize,h_1080/format,webp"))
                  .into(target);
        }
      } else {
        // Cleared so that a recycled view that held a remote image does not keep that image's
        // long-press action.
        iv.setOnLongClickListener(null);

        ImageLoadUtil.display(mContext, iv, imageUrl);
      }
    }
  }

  @Override
  public int getItemCount() {
    // Returns zero until setData supplies a list.
    return mImageUrls == null ? 0 : mImageUrls.size();
  }

  private class VHImg extends RecyclerView.ViewHolder {
    private PhotoView iv;
    private ProgressBar progressBar;

    public VHImg(View v) {
      super(v);

      iv = v.findViewById(R.id.iv);
      progressBar = v.findViewById(R.id.progress_bar);
    }
  }

  /**
   * Holds no per-row state, so every row reports the same callback with no position or URL.
   */
  private class ImgClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (mClickListener != null) {
        mClickListener.onImgClick();
      }
    }
  }

  private class ImgLongClick implements View.OnLongClickListener {
    private String imageUrl;

    public ImgLongClick(String url) {
      this.imageUrl = url;
    }

    @Override
    public boolean onLongClick(View v) {
      if (mLongClickListener != null) {
        mLongClickListener.onLongClick(imageUrl);
      }
      // Returns false, so the long press is reported as not consumed.
      return false;
    }
  }

  public interface OnImgClickListener {
    void onImgClick();
  }

  public interface OnImgLongClickListener {
    void onLongClick(String imageUrl);
  }
}
