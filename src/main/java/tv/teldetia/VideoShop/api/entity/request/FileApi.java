package tv.teldetia.VideoShop.api.entity.request;

import d.h_2;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.teldetia.VideoShop.api.entity.response.FileResponse;

public interface FileApi {

    /**
     * A null type leaves the query parameter out.
     */
    @GET("v1/file/token")
    h_2<FileResponse> getUploadToken(@Query("type") String type);

}
