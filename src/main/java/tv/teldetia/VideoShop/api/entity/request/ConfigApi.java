/*
 * Retrofit declarations for fetching app configuration and for downloading an arbitrary URL.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import tv.teldetia.VideoShop.api.entity.response.ConfigResponse;

public interface ConfigApi {
    @GET("v1/config")
    Observable<ConfigResponse> getConfig();

    @GET
    Call<ResponseBody> fetchUrl(@Url String url);
}
