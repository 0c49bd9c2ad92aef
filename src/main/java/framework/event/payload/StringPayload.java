/*
 * Event carrying public text; the inherited base value stays null.
 */
package framework.event.payload;

import framework.event.Payload;

public class StringPayload extends Payload {

    public String text;

    public StringPayload(String text) {
        this.text = text;
    }
}
