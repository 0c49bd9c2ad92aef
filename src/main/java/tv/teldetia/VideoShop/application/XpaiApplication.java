/*
 * Holds process-wide state. In onCreate it stores itself as the static instance, initializes
 * Fresco, and registers lifecycle callbacks that count started activities, which isAppInForeground
 * reads. The hotline is kept on the instance and the cart in a static field, and both are null
 * until their setter runs. getInstance returns null before onCreate has run.
 */
package tv.teldetia.VideoShop.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;

import tv.teldetia.VideoShop.api.entity.response.CartResponse;

/**
 * The app's Application: Fresco, the hotline from the server config, the cart last shown, and
 * whether any activity is started (in the foreground).
 */
public class XpaiApplication extends Application {

    private static XpaiApplication instance;
    /**
     * Static, so the cart can be read and written without the instance; ProductListActivity reads
     * it to draw its cart total.
     */
    private static CartResponse cart;
    private String hotline;
    /**
     * Goes up by one on each activity start and down by one on each stop, so it equals the number
     * of activities between onStart and onStop.
     */
    private int startedActivities;

    public static XpaiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fresco must be initialized before any Fresco view or image request is used, so it runs
        // here, before any activity exists.
        Fresco.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True while the count is above zero; zero means no activity is between start and stop.
     */
    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public static CartResponse getCart() {
        return cart;
    }

    public static void setCart(CartResponse cartResponse) {
        cart = cartResponse;
    }
}
