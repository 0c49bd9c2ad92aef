/*
 * Login answer with the mobile number, a token and the user. The token is a separate field;
 * ApiClient reads the token only from the cached user.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.teldetia.VideoShop.bean.UserInfoBean;

public class UserloginResponse implements Serializable {
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("token")
    private String token;
    @SerializedName("user")
    private UserInfoBean user;

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public UserInfoBean getUser() { return user; }
    public void setUser(UserInfoBean user) { this.user = user; }
}
