/*
 * Callback that receives the region chosen in the address picker.
 */
package tv.teldetia.VideoShop.business.address.listener;

import com.github.wzq.wheel.models.Address;

public interface AddressPickListener {
    void onAddressPicked(Address address);
}
