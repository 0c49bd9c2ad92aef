/*
 * Singleton manager for the signed-in user's profile and liked videos, run through send. The two
 * liked-video calls differ only in the last_id cursor: the first page comes from getLikedVideos,
 * and each later page passes the id of the last video already loaded.
 */
package tv.teldetia.VideoShop.api.client;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import framework.http.ApiClient;
import framework.http.base.BaseManager;
import rx.Subscriber;
import rx.Subscription;
import tv.teldetia.VideoShop.api.entity.request.ProfileApi;

/**
 * The signed-in user's profile (GET v1/profile/mine) and liked videos, 20 at a time.
 */
public class MessageApi extends BaseManager {

    private static MessageApi instance;
    protected ProfileApi api = ApiClient.getInstance().create(ProfileApi.class);

    /**
     * The activity argument is not used; every caller shares the one instance.
     */
    public static synchronized MessageApi getInstance(RxAppCompatActivity activity) {
        if (instance == null) {
            instance = new MessageApi();
        }
        return instance;
    }

    public Subscription getMyProfile(Subscriber subscriber) {
        return send(api.getMyProfile(), subscriber);
    }

    public Subscription getLikedVideos(Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 20);
        return send(api.getLikedVideos(params), subscriber);
    }

    /** The liked videos after the one with id lastVideoId. */
    public Subscription getLikedVideosAfter(int lastVideoId, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        // For example lastVideoId 57 sends last_id=57 and limit=20.
        params.put("last_id", lastVideoId);
        params.put("limit", 20);
        return send(api.getLikedVideos(params), subscriber);
    }
}
