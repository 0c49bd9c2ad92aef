/*
 * Gson-mapped album: a type string, a cover, the owning user and its videos; it is Serializable so
 * it can travel in an Intent.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlbumBean implements Serializable {
    /**
     * A plain String; nothing here checks it against the noted values, so any other string passes
     * through.
     */
    @SerializedName("type")
    private String type; // "user" / "collection"
    @SerializedName("cover")
    private String cover;
    @SerializedName("owner")
    private UserInfoBean owner;
    /**
     * Null when the JSON has no videos key.
     */
    @SerializedName("videos")
    private List<VideoBean> videos;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public UserInfoBean getOwner() { return owner; }
    public void setOwner(UserInfoBean owner) { this.owner = owner; }
    public List<VideoBean> getVideos() { return videos; }
    public void setVideos(List<VideoBean> videos) { this.videos = videos; }
}
