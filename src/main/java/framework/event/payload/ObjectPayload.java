/*
 * Event wrapping an arbitrary object as its base value, or none.
 */
package framework.event.payload;

import framework.event.Payload;

public class ObjectPayload extends Payload {
    public ObjectPayload() {
        super();
    }

    public ObjectPayload(Object o) {
        super(o);
    }

}
