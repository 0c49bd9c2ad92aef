package tv.teldetia.VideoShop.api.client;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.Collections;
import java.util.List;

import framework.http.ApiClient;
import framework.http.base.BaseManager;
import rx.Subscriber;
import rx.Subscription;
import tv.teldetia.VideoShop.api.entity.request.bean.RequestCreateOrderBean;
import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;

/**
 * Orders: create (one order per seller, answered with what is to be paid), list, detail, actions.
 */
public class OrderApi extends BaseManager {

    private static OrderApi instance;
    protected tv.teldetia.VideoShop.api.entity.request.OrderApi api =
            ApiClient.getInstance().create(tv.teldetia.VideoShop.api.entity.request.OrderApi.class);

    public static synchronized OrderApi getInstance(RxAppCompatActivity activity) {
        if (instance == null) {
            instance = new OrderApi();
        }
        return instance;
    }

    public Subscription getOrder(String orderSn, Subscriber subscriber) {
        return send(api.getOrder(orderSn), subscriber);
    }

    public Subscription cancelOrder(String orderSn, Subscriber subscriber) {
        return send(api.performOrderAction(orderSn, "cancel"), subscriber);
    }

    public Subscription confirmOrder(String orderSn, Subscriber subscriber) {
        return send(api.performOrderAction(orderSn, "confirm"), subscriber);
    }

    public Subscription remindOrder(String orderSn, Subscriber subscriber) {
        return send(api.performOrderAction(orderSn, "remind"), subscriber);
    }

    /**
     * Lists orders of a type ("" all, "unpaid", "paid", "exporting", "delivered"), newest first,
     * after the order lastSn ("" for the first page).
     */
    public Subscription getOrders(String type, String lastSn, int limit, Subscriber subscriber) {
        return send(api.getOrders(type, lastSn, limit), subscriber);
    }

    /** Orders the selected items of every seller. */
    public Subscription createCartOrder(int addressId, List<SellersBean> sellers, Subscriber subscriber) {
        RequestCreateOrderBean body = new RequestCreateOrderBean(addressId);
        for (SellersBean seller : sellers) {
            for (SkuBean sku : seller.getItems()) {
                if (sku.isSelected()) {
                    body.addItem(sku.getSkuId(), sku.getCount(), sku.getVideoId());
                }
            }
        }
        return send(api.createOrder(body), subscriber);
    }

    /** Orders every item of the seller (the buy-now cart of a video). */
    public Subscription createVideoOrder(int addressId, SellersBean seller, Subscriber subscriber) {
        RequestCreateOrderBean body = new RequestCreateOrderBean(addressId);
        for (SkuBean sku : seller.getItems() == null ? Collections.<SkuBean>emptyList() : seller.getItems()) {
            body.addItem(sku.getSkuId(), sku.getCount(), sku.getVideoId());
        }
        return send(api.createOrder(body), subscriber);
    }
}
