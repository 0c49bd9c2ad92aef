/*
 * Retrofit declarations for one video, its likes and views, and a query-driven video list.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import tv.teldetia.VideoShop.bean.VideoBean;

public interface VideoApi {

    @POST("v1/video/{id}/like")
    Observable<Object> likeVideo(@Path("id") String id, @Body Map body);

    @GET("v1/video/{id}")
    Observable<VideoBean> getVideo(@Path("id") String id);

    @POST("v1/video/{id}/view")
    Observable<Object> recordVideoView(@Path("id") String id);

    /**
     * Query keys such as owner_id, last_id and limit come from the map VideoManager builds.
     */
    @GET("v1/video/")
    Observable<List<VideoBean>> getVideos(@QueryMap Map<String, Object> params);

}
