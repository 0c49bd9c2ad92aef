package tv.teldetia.VideoShop.api.client;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import d.n;
import d.i.c_2;
import d.a.b.a_2;

import framework.http.ApiClient;
import framework.http.base.BaseManager;

import java.util.HashMap;
import java.util.Map;

import tv.teldetia.VideoShop.api.entity.request.UserApi;

/**
 * Handles login and profile-edit requests. It follows the same first-activity-wins singleton rule
 * as RelationManager.
 */
public class UserManager extends BaseManager {

    /**
     * Constant names go out as the "type" value, so weixin is sent as "weixin". Renaming a
     * constant changes the request.
     */
    public enum LoginType{mobile, weixin, qq, weibo}
    private static UserManager instance;
    private RxAppCompatActivity activity;

    private UserManager(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    public static UserManager getInstance(RxAppCompatActivity activity) {
        if (instance == null) {
            instance = new UserManager(activity);
        }
        return instance;
    }

    protected UserApi api = ApiClient.getInstance().create(UserApi.class);

    /**
     * Posts to the login endpoint, with authString under "name" and the code under "code".
     */
    public void register(String authString, String code, LoginType type, n subscriber) {
        HashMap body = new HashMap<String, String>();
        body.put("name", authString);
        body.put("code", code);
        body.put("type", type.toString());
        api.login(body)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

    /**
     * Sends only the mobile number, under the key "mobile".
     */
    public void loginBySms(String mobile, n subscriber) {
        HashMap body = new HashMap<String, String>();
        body.put("mobile", mobile);
        api.loginWithSms(body)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

    /**
     * Each update method sends a single key in the PATCH body: name, desc or head_image.
     */
    public void updateName(String name, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        api.updateUserInfo(params)
           .d(c_2.e())
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

    public void updateDescription(String description, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("desc", description);
        api.updateUserInfo(params)
           .d(c_2.e())
           .a(activity.a(com.trello.rxlifecycle.a.a_2.STOP))
           .g(c_2.e())
           .a(a_2.a())
           .r(this)
           .b(subscriber);
    }

    /**
     * headImageKey is sent as given. No upload happens here.
     */
    public void updateHeadImage(String headImageKey, n subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("head_image", headImageKey);
        api.updateUserInfo(params)
            .d(c_2.e())
            .a(activity.a(com.trello.rxlifecycle.a.a_2.STOP))
            .g(c_2.e())
            .a(a_2.a())
            .r(this)
            .b(subscriber);
    }
}
