/*
 * Retrofit declarations for orders: fetch one, perform a named action on it, list by type, and
 * create. Orders are identified by their order serial in the path.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.teldetia.VideoShop.api.entity.request.bean.RequestCreateOrderBean;
import tv.teldetia.VideoShop.api.entity.response.NeedPayResponse;
import tv.teldetia.VideoShop.bean.OrderBean;

public interface OrderApi {

    @GET("v1/order/{orderSn}")
    Observable<OrderBean> getOrder(@Path("orderSn") String orderSn);

    /**
     * The action string becomes a path segment, so it must match an action route the server
     * defines.
     */
    @POST("v1/order/{orderSn}/action/{action}")
    Observable<OrderBean> performOrderAction(@Path("orderSn") String orderSn, @Path("action") String action);

    /**
     * Cursor-paged list: lastOrderSn is the serial of the last order already loaded, with limit as
     * the page size.
     */
    @GET("v1/order/")
    Observable<List<OrderBean>> getOrders(@Query("type") String type, @Query("last_sn") String lastOrderSn, @Query("limit") int limit);

    /**
     * Creating an order yields a NeedPayResponse, not an OrderBean.
     */
    @POST("v1/order/")
    Observable<NeedPayResponse> createOrder(@Body RequestCreateOrderBean body);

}
