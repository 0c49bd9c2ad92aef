/*
 * Lists a vendor's products, paged by page number and limit, not by cursor.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.teldetia.VideoShop.bean.ProductBean;

public interface ProductApi {

    @GET("v1/product/")
    Observable<List<ProductBean>> getProducts(@Query("vendor_id") int vendorId, @Query("page") int page, @Query("limit") int limit);

}
