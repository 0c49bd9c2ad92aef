// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction): instead of the platform SDKs
// it hands title, text, link and image to the system share chooser (ACTION_SEND) and reports the
// hand-over to the listener on the main thread (onError when nothing can take the share).
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text, title, targetUrl;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    /**
     * The platform set with setPlatform chooses no target here, unlike Umeng, which shares to that
     * platform; the platform is only passed back to the listener, and onCancel is never called,
     * even when the user backs out of the chooser.
     */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (targetUrl != null) {
            body.append(body.length() > 0 ? "\n" : "").append(targetUrl);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (image != null && image.getUrl() != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image.getUrl()));
        }
        Throwable failure = null;
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            failure = e;
        }
        final Throwable error = failure;
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        listener.onResult(platform);
                    } else {
                        listener.onError(platform, error);
                    }
                }
            });
        }
    }
}
