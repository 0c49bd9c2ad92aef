package tv.teldetia.VideoShop;

/**
 * Implementers expose a name through getName2; nothing else is required.
 */
public interface Named {
    String getName2();
}
