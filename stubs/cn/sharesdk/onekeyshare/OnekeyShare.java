/*
 * Stand-in for ShareSDK's OnekeyShare, written for this app: sharing services cannot be reached
 * here, so show() takes the share, logs it and keeps it as the last one shown.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class OnekeyShare {
    private static OnekeyShare lastShown;

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String platform;
    private Bitmap imageData;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Taken and dropped: nothing here reads the site or its URLs. */
    public void setSite(String site) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** An image to share as it is, instead of one at a URL. */
    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    /** The one platform to share to (a platform class's NAME); no picker is shown. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "share to " + platform + ": " + title + " / " + text + " / " + imageUrl + " / " + url);
        synchronized (OnekeyShare.class) {
            lastShown = this;
        }
    }

    /** The last share shown, or null. */
    public static synchronized OnekeyShare getLastShown() {
        return lastShown;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public String getPlatform() {
        return platform;
    }
}
