/*
 * Retrofit declarations for login by credential or SMS and for partial profile updates.
 */
package tv.teldetia.VideoShop.api.entity.request;

import rx.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

import tv.teldetia.VideoShop.api.entity.response.UserloginResponse;
import tv.teldetia.VideoShop.bean.UserInfoBean;

public interface UserApi {

    @POST("v1/user/login")
    Observable<UserloginResponse> login(@Body Map body);

    @POST("v1/user/login/sms")
    Observable<UserloginResponse> loginWithSms(@Body Map body);

    /**
     * PATCH with only the keys being changed, for example name, desc or head_image.
     */
    @PATCH("v1/user/info")
    Observable<UserInfoBean> updateUserInfo(@Body Map<String, Object> body);

}
