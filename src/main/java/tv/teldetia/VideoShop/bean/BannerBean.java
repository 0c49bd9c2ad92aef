/*
 * Gson-mapped banner entry with image, link url and title, each a String that stays null when its
 * key is absent; Serializable for passing between screens.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerBean implements Serializable {
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
