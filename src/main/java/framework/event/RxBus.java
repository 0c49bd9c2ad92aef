/*
 * Provides one process-wide event bus: post pushes any object into a serialized publish subject,
 * and toObservable filters that stream by class, so subscribers only see matching events posted
 * after they subscribe.
 */
package framework.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Description:Rxjava工具类
 */
public class RxBus {

    private static volatile RxBus instance;

    private Subject<Object, Object> bus;

    private RxBus() {
        // Serializing lets post be called from several threads; a publish subject replays nothing
        // to late subscribers.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    public synchronized static RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }


}
