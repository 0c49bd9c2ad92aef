/*
 * Event carrying an address bean set after construction through setAddress, kept apart from the
 * raw value the Object constructor stores in the base.
 */
package framework.event.payload;

import framework.event.Payload;
import tv.teldetia.VideoShop.bean.AddressBean;

public class AddressPayload extends Payload {

    private AddressBean address;

    public AddressPayload() {

    }

    public AddressPayload(Object o) {
        super(o);
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }
}
