package tv.teldetia.VideoShop;

/**
 * Implementers expose a name through getName; nothing else is required.
 */
public interface Named {
    String getName();
}
