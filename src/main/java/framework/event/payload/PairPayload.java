package framework.event.payload;

import framework.event.Payload;

public class PairPayload extends Payload {

    public String name;

    public int count;

    /**
     * Name and count live in public fields; the inherited value stays null.
     */
    public PairPayload(String t, int cnt) {
        this.name = t;
        this.count = cnt;
    }

}
