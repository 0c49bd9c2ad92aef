/*
 * Callback run after a product has been added to the cart.
 */
package tv.teldetia.VideoShop.business.product;

public interface CartChangeListener {
    void onCartChanged();
}
