/*
 * Callback through which a loaded CartResponse is handed to whoever implements it.
 */
package tv.teldetia.VideoShop.business.cart.listener;

import tv.teldetia.VideoShop.api.entity.response.CartResponse;

public interface CartLoadListener {
    void onCartLoaded(CartResponse result);
}
