/*
 * Event carrying a public name and count pair; the base value stays null.
 */
package framework.event.payload;

import framework.event.Payload;

public class PairPayload extends Payload {

    public String name;

    public int count;

    public PairPayload(String name, int count) {
        this.name = name;
        this.count = count;
    }

}
