/*
 * Singleton manager that turns cart actions into request bodies for the cart service and runs each
 * through send. addToCart and buyNow share one body shape built by item, while selection and count
 * changes send plain maps keyed by sku or by "count".
 */
package tv.teldetia.VideoShop.api.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import framework.http.ApiClient;
import framework.http.base.BaseManager;
import rx.Subscriber;
import rx.Subscription;

/**
 * Cart requests; each answers the whole cart (CartResponse).
 */
public class CartApi extends BaseManager {

    private static CartApi instance;
    protected tv.teldetia.VideoShop.api.entity.request.CartApi api =
            ApiClient.getInstance().create(tv.teldetia.VideoShop.api.entity.request.CartApi.class);

    public static synchronized CartApi getInstance() {
        if (instance == null) {
            instance = new CartApi();
        }
        return instance;
    }

    public Subscription getCart(Subscriber subscriber) {
        return send(api.getCart(), subscriber);
    }

    public Subscription addToCart(String videoId, String skuId, String productId, String count, Subscriber subscriber) {
        return send(api.addToCart(item(videoId, skuId, productId, count)), subscriber);
    }

    /** A separate cart holding just this item, for buying it at once. */
    public Subscription buyNow(String productId, String videoId, String skuId, String count, Subscriber subscriber) {
        // The parameter order differs from addToCart (productId first), but both pass the values
        // to item in the same order, so the two bodies have the same shape.
        return send(api.buyNow(item(videoId, skuId, productId, count)), subscriber);
    }

    public Subscription removeCartItem(String sku, Subscriber subscriber) {
        return send(api.removeFromCart(sku), subscriber);
    }

    public Subscription updateCartSelection(List<String> skus, boolean selected, Subscriber subscriber) {
        // Each sku maps to the same flag: skus [a, b] with selected false sends {a:false,
        // b:false}; a duplicate sku collapses to one key, and an empty list sends {}.
        Map<String, Boolean> body = new HashMap<>();
        for (String sku : skus) {
            body.put(sku, selected);
        }
        return send(api.updateCartSelection(body), subscriber);
    }

    /** delta is +1 or -1. */
    public Subscription updateCartCount(String sku, int delta, Subscriber subscriber) {
        Map<String, Object> body = new HashMap<>();
        // The delta goes out under the key "count", so -1 sends {"count":-1}.
        body.put("count", delta);
        return send(api.updateCartItem(sku, body), subscriber);
    }

    private static Map<String, Object> item(String videoId, String skuId, String productId, String count) {
        Map<String, Object> body = new HashMap<>();
        body.put("video_id", videoId);
        body.put("sku_id", skuId);
        body.put("product_id", productId);
        // count stays a string here, whereas order items in RequestCreateOrderBean send it as an
        // int.
        body.put("count", count);
        return body;
    }
}
