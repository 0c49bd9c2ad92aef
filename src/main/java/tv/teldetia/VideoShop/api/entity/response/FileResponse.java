/*
 * Holds a token and an upload URL parsed by Gson; either stays null when its key is missing.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileResponse implements Serializable {
    @SerializedName("token")
    private String token;
    @SerializedName("upload_url")
    private String uploadUrl;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUploadUrl() { return uploadUrl; }
    public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }
}
