/*
 * Callback receiving the bean returned after an address save or update succeeds.
 */
package tv.teldetia.VideoShop.business.address.listener;

import tv.teldetia.VideoShop.bean.AddressBean;

public interface AddressSavedListener {
    void onAddressSaved(AddressBean addressBean);
}
