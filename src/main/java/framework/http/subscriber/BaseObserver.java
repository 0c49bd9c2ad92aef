/*
 * Subscriber that hands emitted values to a ResultCallback and decides how a failure reaches the
 * user. The context is held only weakly; onError falls back to the application when it has been
 * collected and shows nothing when neither is available. onCompleted does nothing, so the callback
 * never hears of completion.
 */
package framework.http.subscriber;

import android.content.Context;

import java.lang.ref.WeakReference;

import framework.http.base.ApiError;
import rx.Subscriber;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.commonui.toast.CommonToast;

/**
 * Hands each result to the callback. A failure becomes an ApiError; an AbstractResultCallback may
 * accept it, otherwise its message is shown as a toast.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BaseObserver<T> extends Subscriber<T> {
    protected ResultCallback callback;
    // Weak so a pending request does not keep a closed screen from being collected.
    protected WeakReference<Context> contextRef;

    public BaseObserver(ResultCallback callback, Context context) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onNext(T t) {
        // With a null callback results are dropped silently, while errors are still toasted.
        if (callback != null) {
            callback.onResult(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiError error = ApiError.from(e);
        if (callback instanceof AbstractResultCallback && ((AbstractResultCallback) callback).accepts(error)) {
            return;
        }
        Context context = contextRef.get() != null ? contextRef.get() : XpaiApplication.getInstance();
        if (context != null) {
            CommonToast.create(context).showMessage(error.getMessage());
        }
    }

    @Override
    public void onCompleted() {
    }
}
