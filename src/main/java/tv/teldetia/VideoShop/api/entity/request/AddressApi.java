/*
 * Retrofit declarations for the current user's addresses: list, create, read the default, set a
 * default, replace and delete, all under v1/user/address.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import tv.teldetia.VideoShop.bean.AddressBean;

public interface AddressApi {

    @GET("v1/user/address")
    Observable<List<AddressBean>> listAddresses();

    @POST("v1/user/address")
    Observable<AddressBean> createAddress(@Body AddressBean address);

    @GET("v1/user/address/default")
    Observable<AddressBean> getDefaultAddress();

    /**
     * PATCH on one address marks it as the default; no body is sent, only the id in the path.
     */
    @PATCH("v1/user/address/{id}")
    Observable<AddressBean> setDefaultAddress(@Path("id") String addressId);

    /**
     * Full replacement with the given bean; unlike the other id endpoints, the id here is an int.
     */
    @PUT("v1/user/address/{id}")
    Observable<AddressBean> updateAddress(@Path("id") int addressId, @Body AddressBean address);

    @DELETE("v1/user/address/{id}")
    Observable<AddressBean> deleteAddress(@Path("id") String addressId);

}
