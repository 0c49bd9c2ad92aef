/*
 * Base for result callbacks that can also say whether they handle a given ApiError.
 */
package tv.teldetia.VideoShop.api.callback;

import framework.http.base.ApiError;

public abstract class AbstractResultCallback<T> implements ResultCallback<T> {
    public abstract boolean accepts(ApiError cause);
}
