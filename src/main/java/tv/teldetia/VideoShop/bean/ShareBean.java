/*
 * Gson-mapped share content: title, body text, link and image, each null when missing from the
 * JSON. It is Serializable so that a VideoBean holding one can still be serialized as a whole.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareBean implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    @SerializedName("link")
    private String link;
    @SerializedName("image")
    private String image;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
