/*
 * Singleton manager whose methods each start one address request through send, so it is subscribed
 * on the io scheduler, reported on the main thread and fails with an ApiError. The service proxy
 * is made once per manager but resolves the current ApiClient on each call.
 */
package tv.teldetia.VideoShop.api.client;

import framework.http.ApiClient;
import framework.http.base.BaseManager;
import rx.Subscriber;
import rx.Subscription;
import tv.teldetia.VideoShop.bean.AddressBean;

/**
 * The user's delivery addresses. getDefaultAddress fails with AddressNotExists when there is none.
 */
public class AddressApi extends BaseManager {

    private static AddressApi instance;
    protected tv.teldetia.VideoShop.api.entity.request.AddressApi api =
            ApiClient.getInstance().create(tv.teldetia.VideoShop.api.entity.request.AddressApi.class);

    public static synchronized AddressApi getInstance() {
        if (instance == null) {
            instance = new AddressApi();
        }
        return instance;
    }

    public Subscription getAddresses(Subscriber subscriber) {
        return send(api.listAddresses(), subscriber);
    }

    public Subscription getDefaultAddress(Subscriber subscriber) {
        return send(api.getDefaultAddress(), subscriber);
    }

    public Subscription saveAddress(AddressBean address, Subscriber subscriber) {
        return send(api.createAddress(address), subscriber);
    }

    public Subscription updateAddress(AddressBean address, Subscriber subscriber) {
        // The id is taken from the bean and the whole bean is sent as the body; a null address
        // throws NullPointerException before any request starts.
        return send(api.updateAddress(address.getId(), address), subscriber);
    }

    public Subscription setDefaultAddress(String id, Subscriber subscriber) {
        return send(api.setDefaultAddress(id), subscriber);
    }

    public Subscription deleteAddress(String id, Subscriber subscriber) {
        return send(api.deleteAddress(id), subscriber);
    }
}
