/*
 * Sends login and profile-update requests through UserApi. Every call builds a body map, runs the
 * request on the io scheduler, delivers on the main thread and passes errors to this manager
 * through onErrorResumeNext. Only the description and head-image updates are also cut off when the
 * bound activity stops.
 */
package tv.teldetia.VideoShop.api.client;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import framework.http.ApiClient;
import framework.http.base.BaseManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tv.teldetia.VideoShop.api.entity.request.UserApi;

/**
 * Handles login and profile-edit requests. Like RelationManager, it is bound to the activity of the
 * latest getInstance call and holds it weakly.
 */
public class UserManager extends BaseManager {

    /**
     * The constant name, for example weixin, is sent as the login type string through toString.
     */
    public enum LoginType{mobile, weixin, qq, weibo}
    private static UserManager instance;
    private WeakReference<RxAppCompatActivity> activity;

    private UserManager(RxAppCompatActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static UserManager getInstance(RxAppCompatActivity activity) {
        if (instance == null || instance.activity.get() != activity) {
            instance = new UserManager(activity);
        }
        return instance;
    }

    /**
     * Created per instance, so rebinding to a new activity also creates a new proxy.
     */
    protected UserApi api = ApiClient.getInstance().create(UserApi.class);

    /**
     * Posts name, code and type to v1/user/login; authString is sent under the key name.
     */
    public void register(String authString, String code, LoginType type, Subscriber subscriber) {
        HashMap body = new HashMap<String, String>();
        body.put("name", authString);
        body.put("code", code);
        body.put("type", type.toString());
        api.login(body)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

    /**
     * Posts only the mobile number to the SMS login endpoint.
     */
    public void loginBySms(String mobile, Subscriber subscriber) {
        HashMap body = new HashMap<String, String>();
        body.put("mobile", mobile);
        api.loginWithSms(body)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

    /**
     * Not lifecycle-bound, so the update still completes and reaches the subscriber after the
     * activity stops.
     */
    public void updateName(String name, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        api.updateUserInfo(params)
           .subscribeOn(Schedulers.io())
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

    /**
     * The server key is desc. The call needs the bound activity to still be reachable, since its
     * lifecycle binding is applied.
     */
    public void updateDescription(String description, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("desc", description);
        api.updateUserInfo(params)
           .subscribeOn(Schedulers.io())
           .compose(activity.get().bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.STOP))
           .unsubscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .onErrorResumeNext(this)
           .subscribe(subscriber);
    }

    /**
     * Sends the given key as head_image; it is cut off when the activity reaches STOP.
     */
    public void updateHeadImage(String headImageKey, Subscriber subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("head_image", headImageKey);
        api.updateUserInfo(params)
            .subscribeOn(Schedulers.io())
            .compose(activity.get().bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.STOP))
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(this)
            .subscribe(subscriber);
    }
}
