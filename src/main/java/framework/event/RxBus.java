package framework.event;

import d.h_2;
import d.k.c_2;
import d.k.e_2;
import d.k.f;

/**
 * Description:Rxjava工具类
 */
public class RxBus {

    private static volatile RxBus instance;

    private f<Object, Object> bus;

    private RxBus() {
        bus = new e_2<>(c_2.J());
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance and one bus.
     */
    public synchronized static RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    public <T> h_2<T> toObservable(Class<T> eventType) {
        return bus.b(eventType);
    }


}
