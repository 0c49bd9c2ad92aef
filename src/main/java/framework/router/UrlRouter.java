/*
 * Routes incoming URLs to screens through one lazily created shared instance. Each call first
 * brings up the splash screen when the app is in the background, then accepts only URLs starting
 * with vs-xpaitv or http. Web URLs open in the in-app browser; custom-scheme URLs are dispatched
 * on their path, where /video loads the video named by the video_id query parameter and starts the
 * player with it as a one-item playlist.
 */
package framework.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.activity.SplashActivity;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.VideoManager;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.business.webview.activity.BrowserActivity;

public class UrlRouter {

    private static UrlRouter instance;

    private Intent intent;

    private UrlRouter() {

    }

    public static synchronized UrlRouter getInstance() {
        if (instance == null) {
            instance = new UrlRouter();
        }
        return instance;
    }

    /**
     * Entry point with no Activity, so a /video load reports through the observer bound to the
     * application instance.
     */
    public void handleUrl(String url) {
        handleUrlInActivity(null, url);
    }

    public void handleUrlInActivity(Activity activity, String url) {
        // Runs before any check, so even an empty or rejected URL can bring up the splash screen.
        launchSplash();
        if (TextUtils.isEmpty(url)) return;
        // Any other scheme, and any null or empty URL, is dropped with no action.
        if (!url.startsWith("vs-xpaitv") && !url.startsWith("http") && !url.startsWith("https")) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) return;
        // The http prefix also matches https, so both open the browser with the full URL
        // unchanged.
        if (url.startsWith("http") || url.startsWith("https")) {//网页
            BrowserActivity.launch(XpaiApplication.getInstance(), url);
            return;
        }
        String path = uri.getPath();
        if (path == null) return;
        // Paths other than the listed cases fall through with no action.
        switch (path) {
            case "/video": {/*视频*/
                String vid = uri.getQueryParameter("video_id");
                // With an Activity the load goes through an observer tied to that Activity,
                // otherwise through one tied to the application instance; both handlers start the
                // player in a new task at index 0 of a single-item list.
                if (activity != null) {
                    VideoManager.getInstance()
                            .loadVideo(
                                    new LoadingObserver<VideoBean>(new ResultCallback<VideoBean>() {
                                        @Override
                                        public void onResult(VideoBean data) {
                                            List<VideoBean> tmpList = new ArrayList<VideoBean>();
                                            tmpList.add(data);
                                            VideoPlayActivity.startNewTask(XpaiApplication.getInstance(), tmpList, 0);
                                        }
                                    }, activity), vid);
                } else {
                    VideoManager.getInstance()
                            .loadVideo(
                                    new ApiObserver<VideoBean>(new ResultCallback<VideoBean>() {
                                        @Override
                                        public void onResult(VideoBean data) {
                                            List<VideoBean> tmpList = new ArrayList<VideoBean>();
                                            tmpList.add(data);
                                            VideoPlayActivity.startNewTask(XpaiApplication.getInstance(), tmpList, 0);
                                        }
                                    }, XpaiApplication.getInstance()), vid);
                }
                break;
            }
            case "/order": {/*订单*/
                break;
            }
        }
    }

    /**
     * 拉起闪屏页
     */
    public void launchSplash() {
            // Only when the app is not in the foreground: builds a launcher-style MAIN intent
            // aimed at the splash activity, and NEW_TASK is needed because it is started from the
            // application instance rather than from an Activity.
            if(!XpaiApplication.getInstance().isAppInForeground()){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setClass(XpaiApplication.getInstance(), SplashActivity.class);
                XpaiApplication.getInstance().startActivity(intent);
            }
    }


}
