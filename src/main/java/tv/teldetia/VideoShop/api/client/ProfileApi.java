/*
 * Singleton manager with one call, getConfig, which runs the configuration request through send.
 */
package tv.teldetia.VideoShop.api.client;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import framework.http.ApiClient;
import framework.http.base.BaseManager;
import rx.Subscriber;
import rx.Subscription;
import tv.teldetia.VideoShop.api.entity.request.ConfigApi;

/**
 * App configuration (hotline, latest Android version): GET v1/config.
 */
public class ProfileApi extends BaseManager {

    private static ProfileApi instance;
    protected ConfigApi api = ApiClient.getInstance().create(ConfigApi.class);

    /**
     * The activity argument is ignored; all callers share the one instance.
     */
    public static synchronized ProfileApi getInstance(RxAppCompatActivity activity) {
        if (instance == null) {
            instance = new ProfileApi();
        }
        return instance;
    }

    public Subscription getConfig(Subscriber subscriber) {
        return send(api.getConfig(), subscriber);
    }
}
