package tv.teldetia.VideoShop.api.client;

import d.n;
import d.i.c_2;
import d.a.b.a_2;

import framework.http.ApiClient;
import framework.http.base.BaseManager;

import java.util.HashMap;
import java.util.Map;

import tv.teldetia.VideoShop.api.entity.request.VideoApi;

/**
 * Video requests. It holds no activity, so getInstance takes no argument.
 */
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
     * The body is {"count": likes}. The value is not checked, so zero or negative counts reach the
     * server unchanged.
     */
    public void likeVideo(n subscriber, String videoId, int likes) {
        Map map = new HashMap();
        map.put("count", likes);
        api.likeVideo(videoId, map)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

    public void loadVideo(n subscriber, String videoId) {
        api.getVideo(videoId)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

    public void recordView(n subscriber, String videoId) {
        api.recordVideoView(videoId)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);

    }

    /**
     * Sends no last_id, so it asks for the first 20 of the owner's videos.
     */
    public void loadVideosByOwner(int uid, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("owner_id", uid);
        params.put("limit", 20);
        api.getVideos(params)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

    /**
     * Same query plus last_id. Pass the id of the last video already shown to continue the list.
     */
    public void loadVideosByOwnerFrom(int uid, int videoId, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("owner_id", uid);
        params.put("last_id", videoId);
        params.put("limit", 20);
        api.getVideos(params)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

}
