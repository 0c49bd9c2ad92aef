/*
 * Singleton manager that pages the feed: it builds string query parameters and runs the request
 * through send.
 */
package tv.teldetia.VideoShop.api.client;

import java.util.HashMap;
import java.util.Map;

import framework.http.ApiClient;
import framework.http.base.BaseManager;
import rx.Subscriber;
import rx.Subscription;
import tv.teldetia.VideoShop.api.entity.request.RecommendApi;

/**
 * The "for you" feed: GET v1/recommend/for_you, 20 videos a page.
 */
public class VideoListApi extends BaseManager {

    private static VideoListApi instance;
    protected RecommendApi api = ApiClient.getInstance().create(RecommendApi.class);

    public static synchronized VideoListApi getInstance() {
        if (instance == null) {
            instance = new VideoListApi();
        }
        return instance;
    }

    /** page counts from 0 (the feed's numbering); the API counts from 1. */
    public Subscription getVideoListByTime(Subscriber subscriber, String ts, int page) {
        Map<String, String> params = new HashMap<>();
        // When ts is null the key is left out of the query altogether.
        if (ts != null) {
            params.put("ts", ts);
        }
        // Shifts the caller's 0-based page to the API's 1-based one: page 0 sends page=1, page 2
        // sends page=3.
        params.put("page", String.valueOf(page + 1));
        params.put("limit", "20");
        return send(api.getPersonalizedRecommend(params), subscriber);
    }
}
