package framework.http.base;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base of the API managers. Their chains call {@code onErrorResumeNext(this)}, which turns every
 * failure (HTTP error body, network failure) into an {@link ApiError}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseManager implements Func1 {
    @Override
    public Object call(Object throwable) {
        return Observable.error(ApiError.from((Throwable) throwable));
    }

    /** The managers' usual chain: request on io, result and ApiError on the main thread. */
    protected Subscription send(Observable request, Subscriber subscriber) {
        return request
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(this)
                .subscribe(subscriber);
    }
}
