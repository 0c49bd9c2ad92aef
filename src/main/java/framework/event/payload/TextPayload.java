/*
 * Event with a text field set through setText, kept apart from any raw object passed to the base
 * constructor.
 */
package framework.event.payload;

import framework.event.Payload;

public class TextPayload extends Payload {

    private String text;

    public TextPayload() {

    }

    public TextPayload(Object o) {
        super(o);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
