/*
 * Posts a RequestPayBean to pay an order; the response is left untyped.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

import tv.teldetia.VideoShop.api.entity.request.bean.RequestPayBean;

public interface PaymentApi {

    @POST("v1/payment/pay")
    Observable<Object> payOrder(@Body RequestPayBean body);

}
