/*
 * Retrofit declarations for recommendation content: the main feed, a personalized feed, banners
 * and a star list. The last two take their query strings from caller maps.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import tv.teldetia.VideoShop.api.entity.response.RecommendForYouResponse;
import tv.teldetia.VideoShop.api.entity.response.RecommendResponse;
import tv.teldetia.VideoShop.bean.BannerBean;
import tv.teldetia.VideoShop.bean.UserInfoBean;

public interface RecommendApi {

    @GET("v1/recommend/main")
    Observable<RecommendResponse> getMainRecommendation();

    /**
     * Each map entry becomes one query parameter; the caller decides which keys the server reads.
     */
    @GET("v1/recommend/for_you")
    Observable<RecommendForYouResponse> getPersonalizedRecommend(@QueryMap Map<String, String> params);

    @GET("v1/recommend/banner")
    Observable<List<BannerBean>> getBanners();

    @GET("v1/recommend/star")
    Observable<List<UserInfoBean>> getStars(@QueryMap Map<String, String> params);

}
