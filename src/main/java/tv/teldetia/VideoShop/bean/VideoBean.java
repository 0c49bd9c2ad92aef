/*
 * Gson-mapped video: playback url, cover, duration and counters, whether the user liked it, the
 * owner, the products shown with it and its share content. The nested beans are Serializable as
 * well, so the whole object graph can be put in an Intent extra.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoBean implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("subject")
    private String subject;
    @SerializedName("cover")
    private String cover;
    @SerializedName("url")
    private String url;
    @SerializedName("duration")
    private String duration;
    /**
     * The view and like counts are Strings as sent by the server; showing an incremented count
     * needs parsing and formatting back.
     */
    @SerializedName("view_num")
    private String viewNum;
    @SerializedName("like_num")
    private String likeNum;
    /**
     * An int flag; when the key is absent, Gson leaves it at 0.
     */
    @SerializedName("userlikevideo")
    private int userlikevideo;
    @SerializedName("owner")
    private UserInfoBean owner;
    /**
     * Null when the JSON has no products key; each entry is a full ProductBean with its own SKUs.
     */
    @SerializedName("products")
    private List<ProductBean> products;
    /**
     * Null when the server sends no share block.
     */
    @SerializedName("share")
    private ShareBean share;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getViewNum() { return viewNum; }
    public void setViewNum(String viewNum) { this.viewNum = viewNum; }
    public String getLikeNum() { return likeNum; }
    public void setLikeNum(String likeNum) { this.likeNum = likeNum; }
    public int getUserlikevideo() { return userlikevideo; }
    public void setUserlikevideo(int userlikevideo) { this.userlikevideo = userlikevideo; }
    public UserInfoBean getOwner() { return owner; }
    public void setOwner(UserInfoBean owner) { this.owner = owner; }
    public List<ProductBean> getProducts() { return products; }
    public void setProducts(List<ProductBean> products) { this.products = products; }
    public ShareBean getShare() { return share; }
    public void setShare(ShareBean share) { this.share = share; }
}
