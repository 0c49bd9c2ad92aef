/*
 * Retrofit declarations for user profiles, another user's by id or the current user's, plus a list
 * of liked videos.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import tv.teldetia.VideoShop.api.entity.response.ProfileResponse;
import tv.teldetia.VideoShop.bean.VideoBean;

public interface ProfileApi {

    @GET("v1/profile/others/{id}")
    Observable<ProfileResponse> getUserProfile(@Path("id") String userId);

    @GET("v1/profile/mine")
    Observable<ProfileResponse> getMyProfile();

    /**
     * Query parameters come from the caller's map; Retrofit rejects a null value in it.
     */
    @GET("v1/profile/video/liked")
    Observable<List<VideoBean>> getLikedVideos(@QueryMap Map<String, Object> params);
}
