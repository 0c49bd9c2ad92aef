package tv.teldetia.VideoShop.api.client;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import d.n;
import d.o;
import d.i.c_2;
import d.a.b.a_2;

import framework.http.ApiClient;
import framework.http.base.BaseManager;

import java.util.HashMap;
import java.util.Map;

import tv.teldetia.VideoShop.api.entity.request.RelationApi;
import tv.teldetia.VideoShop.bean.UserInfoBean;

/**
 * Builds follow, unfollow and relation-list requests. Every list request asks for 20 entries at a
 * time.
 */
public class RelationManager extends BaseManager {

    private static RelationManager instance;
    private RxAppCompatActivity activity;

    private RelationManager(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first call creates the instance. The activity passed on any later call is ignored,
     * and the first one stays in use.
     */
    public static RelationManager getInstance(RxAppCompatActivity activity) {
        if (instance == null) {
            instance = new RelationManager(activity);
        }
        return instance;
    }

    protected RelationApi api = ApiClient.getInstance().create(RelationApi.class);

    /**
     * A null id fails in Retrofit when it fills the {id} path segment, before anything is sent.
     */
    public o follow(n subscriber, String id) {
        return api.followUser(id)
                .d(c_2.e())
                .g(c_2.e())
                .a(a_2.a())
                .r(this)
                .b(subscriber);
    }

    public o unfollow(n subscriber, String id) {
        return api.unfollowUser(id)
                .d(c_2.e())
                .g(c_2.e())
                .a(a_2.a())
                .r(this)
                .b(subscriber);
    }

    /**
     * The page argument goes out as last_id, so it must be the cursor value the server expects,
     * not a page number. A null topic puts a null into the query map, which Retrofit rejects.
     */
    public void loadRelationPage(String topic, int page, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", topic);
        params.put("last_id", page);
        params.put("limit", 20);
        api.getRelations(params)
                .d(c_2.e())
                .a(activity.a(com.trello.rxlifecycle.a.a_2.STOP))
                .g(c_2.e())
                .a(a_2.a())
                .r(this)
                .b(subscriber);
    }

    /**
     * Sends the current user's id and a fixed last_id of 0. That id must parse as an int, or
     * Integer.parseInt throws NumberFormatException.
     */
    public void loadMyRelations(String topic, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Integer.parseInt(UserInfoBean.getMySelfUserInfo().getId()));
        params.put("type", topic);
        params.put("last_id", 0);
        params.put("limit", 20);
        api.getRelations(params)
                .d(c_2.e())
                .a(activity.a(com.trello.rxlifecycle.a.a_2.STOP))
                .g(c_2.e())
                .a(a_2.a())
                .r(this)
                .b(subscriber);
    }

    /**
     * Always sends last_id 0, while loadRelationsFrom takes the cursor. A null or non-numeric
     * userId throws NumberFormatException before any request is built.
     */
    public o loadRelations(String userId, String topic, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Integer.parseInt(userId));
        params.put("type", topic);
        params.put("last_id", 0);
        params.put("limit", 20);
        return api.getRelations(params)
               .d(c_2.e())
               .g(c_2.e())
               .a(a_2.a())
               .r(this)
               .b(subscriber);
    }

    public o loadRelationsFrom(String userId, String topic, int page, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Integer.parseInt(userId));
        params.put("type", topic);
        params.put("last_id", page);
        params.put("limit", 20);
        return api.getRelations(params)
               .d(c_2.e())
               .g(c_2.e())
               .a(a_2.a())
               .r(this)
               .b(subscriber);
    }
}
