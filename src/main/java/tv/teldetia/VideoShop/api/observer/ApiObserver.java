/*
 * Plain BaseObserver with no UI of its own, which adds only a default constructor that needs no
 * caller context.
 */
package tv.teldetia.VideoShop.api.observer;

import android.content.Context;

import framework.http.subscriber.BaseObserver;

import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.application.XpaiApplication;

public class ApiObserver<T> extends BaseObserver<T> {

    public ApiObserver(ResultCallback callback, Context context) {
        super(callback, context);
    }

    /**
     * Passes a null callback with the application context, for requests whose result nobody needs
     * to handle.
     */
    public ApiObserver() {
        super(null, XpaiApplication.getInstance().getApplicationContext());
    }

}
