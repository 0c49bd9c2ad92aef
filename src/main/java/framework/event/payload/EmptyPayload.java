/*
 * Event type with no data; its base value stays null.
 */
package framework.event.payload;

import framework.event.Payload;

public class EmptyPayload extends Payload{
    public EmptyPayload(){
    }
}
