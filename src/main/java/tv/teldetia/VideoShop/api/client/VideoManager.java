/*
 * Sends video requests through VideoApi. A single process-wide instance is not tied to any
 * activity. None of its requests is lifecycle-bound and none returns a Subscription, so a caller
 * can stop one only through its own subscriber. Each chain runs on the io scheduler, delivers on
 * the main thread and passes errors to this manager.
 */
package tv.teldetia.VideoShop.api.client;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import framework.http.ApiClient;
import framework.http.base.BaseManager;

import java.util.HashMap;
import java.util.Map;

import tv.teldetia.VideoShop.api.entity.request.VideoApi;

public class VideoManager extends BaseManager {

    private static VideoManager instance;

    private VideoManager() {
    }

    public static VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    protected VideoApi api = ApiClient.getInstance().create(VideoApi.class);

    /**
     * The like total goes in the body as count, for example {count: 3}, posted to
     * v1/video/{id}/like.
     */
    public void likeVideo(Subscriber subscriber, String videoId, int likes) {
        Map map = new HashMap();
        map.put("count", likes);
        api.likeVideo(videoId, map)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

    public void loadVideo(Subscriber subscriber, String videoId) {
        api.getVideo(videoId)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

    /**
     * Posts an empty view record for the video; the subscriber receives the untyped response.
     */
    public void recordView(Subscriber subscriber, String videoId) {
        api.recordVideoView(videoId)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);

    }

    /**
     * First page of an owner's videos; omitting last_id lets the server start from the beginning,
     * 20 at most.
     */
    public void loadVideosByOwner(int uid, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("owner_id", uid);
        params.put("limit", 20);
        api.getVideos(params)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

    /**
     * Following page: videoId is the last_id cursor, typically the id of the last video already
     * shown.
     */
    public void loadVideosByOwnerFrom(int uid, int videoId, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("owner_id", uid);
        params.put("last_id", videoId);
        params.put("limit", 20);
        api.getVideos(params)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

}
