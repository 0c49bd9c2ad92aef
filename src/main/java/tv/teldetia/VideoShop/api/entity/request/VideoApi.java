package tv.teldetia.VideoShop.api.entity.request;

import d.h_2;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import tv.teldetia.VideoShop.bean.VideoBean;

public interface VideoApi {

    /**
     * The body carries the count under "count".
     */
    @POST("v1/video/{id}/like")
    h_2<Object> likeVideo(@Path("id") String id, @Body Map body);

    @GET("v1/video/{id}")
    h_2<VideoBean> getVideo(@Path("id") String id);

    @POST("v1/video/{id}/view")
    h_2<Object> recordVideoView(@Path("id") String id);

    /**
     * VideoManager fills owner_id and limit, plus last_id when continuing a list.
     */
    @GET("v1/video/")
    h_2<List<VideoBean>> getVideos(@QueryMap Map<String, Object> params);

}
