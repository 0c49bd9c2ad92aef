/*
 * Posts user feedback as a string map; the response is left untyped.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackApi {

    @POST("v1/feedback")
    Observable<Object> submitFeedback(@Body Map<String, String> body);

}
