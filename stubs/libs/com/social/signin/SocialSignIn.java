// Stand-in for the WeChat / QQ / Weibo sign-in SDKs: no platform app or account exists on this
// host, so every sign-in answers "not signed in" (on the main thread).
package com.social.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class SocialSignIn {
    public enum Platform { WEIXIN, QQ, WEIBO }

    public interface Listener {
        /** A signed-in account: the platform's user id and access token. */
        void onComplete(Platform platform, String uid, String accessToken);

        void onError(Platform platform, String message);
    }

    public static void authorize(Activity activity, final Platform platform, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, "未登录");
            }
        });
    }
}
