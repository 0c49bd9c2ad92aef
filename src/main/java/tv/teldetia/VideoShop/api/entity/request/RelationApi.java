/*
 * Retrofit declarations for follow relations: follow and unfollow share one path, told apart by
 * POST versus DELETE, plus a query-driven list.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import tv.teldetia.VideoShop.bean.UserInfoBean;

public interface RelationApi {

    @POST("v1/user/relation/{id}")
    Observable<Object> followUser(@Path("id") String id);

    @DELETE("v1/user/relation/{id}")
    Observable<Object> unfollowUser(@Path("id") String id);

    /**
     * The map is sent as query parameters; RelationManager fills uid, type, last_id and limit.
     */
    @GET("v1/user/relation")
    Observable<List<UserInfoBean>> getRelations(@QueryMap Map<String, Object> params);

}
