/*
 * Callback that receives one result item of type T when a request succeeds.
 */
package tv.teldetia.VideoShop.api.callback;

public interface ResultCallback<T> {
    void onResult(T item);
}
