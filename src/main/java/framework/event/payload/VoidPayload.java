/*
 * Event type carrying no data; its base value remains null.
 */
package framework.event.payload;

import framework.event.Payload;

public class VoidPayload extends Payload{

    public VoidPayload(){

    }
}
