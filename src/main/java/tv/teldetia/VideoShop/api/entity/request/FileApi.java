/*
 * Requests an upload token for the given file type from v1/file/token.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.teldetia.VideoShop.api.entity.response.FileResponse;

public interface FileApi {

    @GET("v1/file/token")
    Observable<FileResponse> getUploadToken(@Query("type") String type);

}
