/*
 * Holds a single string in an object that implements Serializable.
 */
package tv.teldetia.VideoShop.fragments.home;

import java.io.Serializable;

public class SerializableText implements Serializable {
    String text;
    public SerializableText(String text) {
        this.text = text;
    }

}
