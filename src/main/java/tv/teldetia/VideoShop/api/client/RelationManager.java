/*
 * Wraps the follow, unfollow and follow-list calls of RelationApi in RxJava chains: each request
 * runs on the io scheduler, delivers on the Android main thread, and hands errors to this manager
 * (a BaseManager) through onErrorResumeNext. The list calls differ only in which query keys they
 * send (uid, type, last_id, limit). Two of them are also tied to the bound activity's lifecycle,
 * so they end when it stops. The singleton is rebound whenever getInstance is called with another
 * activity.
 */
package tv.teldetia.VideoShop.api.client;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import framework.http.ApiClient;
import framework.http.base.BaseManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tv.teldetia.VideoShop.api.entity.request.RelationApi;
import tv.teldetia.VideoShop.bean.UserInfoBean;

public class RelationManager extends BaseManager {

    /**
     * Shared across callers; replaced whenever getInstance is called with a different activity.
     */
    private static RelationManager instance;
    /**
     * Used only by the lifecycle-bound loaders, which need the activity to still be reachable
     * because get() is dereferenced without a check.
     */
    private WeakReference<RxAppCompatActivity> activity;

    private RelationManager(RxAppCompatActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * A call with another activity than the held one makes a new instance bound to it. The
     * activity is held weakly, so a finished one can be collected.
     */
    public static RelationManager getInstance(RxAppCompatActivity activity) {
        if (instance == null || instance.activity.get() != activity) {
            instance = new RelationManager(activity);
        }
        return instance;
    }

    /**
     * Built once per instance, so each rebinding in getInstance creates a new RelationApi proxy.
     */
    protected RelationApi api = ApiClient.getInstance().create(RelationApi.class);

    /**
     * Returns the Subscription so the caller can cancel the request; it is not bound to any
     * lifecycle.
     */
    public Subscription follow(Subscriber subscriber, String id) {
        return api.followUser(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(this)
                .subscribe(subscriber);
    }

    public Subscription unfollow(Subscriber subscriber, String id) {
        return api.unfollowUser(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(this)
                .subscribe(subscriber);
    }

    /**
     * The lastId argument goes out as last_id, so it must be the cursor value the server expects,
     * not a page number. A null topic puts a null into the query map, which Retrofit rejects.
     */
    public void loadRelationPage(String topic, int lastId, Subscriber subscriber) {
        // Sends no uid, unlike the other loaders, so which user's relations come back is left to
        // the server.
        Map<String, Object> params = new HashMap<>();
        params.put("type", topic);
        params.put("last_id", lastId);
        params.put("limit", 20);
        api.getRelations(params)
                .subscribeOn(Schedulers.io())
                .compose(activity.get().bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.STOP))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(this)
                .subscribe(subscriber);
    }

    public void loadMyRelations(String topic, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        // Throws NumberFormatException if the stored user id is not a decimal integer, for example
        // "12a".
        params.put("uid", Integer.parseInt(UserInfoBean.getMySelfUserInfo().getId()));
        params.put("type", topic);
        // A last_id of 0 asks for the first page; every loader caps a page at 20 entries.
        params.put("last_id", 0);
        params.put("limit", 20);
        api.getRelations(params)
                .subscribeOn(Schedulers.io())
                .compose(activity.get().bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.STOP))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(this)
                .subscribe(subscriber);
    }

    /**
     * First page of another user's relations; userId must parse as an int. Unlike loadMyRelations
     * it is not lifecycle-bound and returns its Subscription instead.
     */
    public Subscription loadRelations(String userId, String topic, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Integer.parseInt(userId));
        params.put("type", topic);
        params.put("last_id", 0);
        params.put("limit", 20);
        return api.getRelations(params)
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .onErrorResumeNext(this)
               .subscribe(subscriber);
    }

    /**
     * Next page after lastId; pass the cursor from the last entry of the previous page, for
     * example the id of the 20th user.
     */
    public Subscription loadRelationsFrom(String userId, String topic, int lastId, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Integer.parseInt(userId));
        params.put("type", topic);
        params.put("last_id", lastId);
        params.put("limit", 20);
        return api.getRelations(params)
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .onErrorResumeNext(this)
               .subscribe(subscriber);
    }
}
