/*
 * Retrofit declarations for the shopping cart; every call returns the whole cart as a
 * CartResponse, and buyNow posts to a separate immediate endpoint.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

import tv.teldetia.VideoShop.api.entity.response.CartResponse;

public interface CartApi {

    @GET("v1/cart/")
    Observable<CartResponse> getCart();

    @POST("v1/cart/")
    Observable<CartResponse> addToCart(@Body Map<String, Object> body);

    /**
     * Changes selection flags for the cart as a whole, with a map of boolean values as the body.
     */
    @PATCH("v1/cart/")
    Observable<CartResponse> updateCartSelection(@Body Map<String, Boolean> body);

    @PATCH("v1/cart/{sku}")
    Observable<CartResponse> updateCartItem(@Path("sku") String sku, @Body Map<String, Object> body);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not under any path in
     * the base URL.
     */
    @DELETE("/v1/cart/{sku}")
    Observable<CartResponse> removeFromCart(@Path("sku") String sku);

    @POST("v1/cart/immediate")
    Observable<CartResponse> buyNow(@Body Map body);

}
