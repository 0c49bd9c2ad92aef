/*
 * One page of the for-you feed: its videos and a ts string, the same parameter name that
 * VideoListApi.getVideoListByTime can send.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import tv.teldetia.VideoShop.fragments.home.HomeVideoBean;

public class RecommendForYouResponse implements Serializable {
    @SerializedName("ts")
    private String ts;
    @SerializedName("videos")
    private List<HomeVideoBean> videos;

    public String getTs() { return ts; }
    public void setTs(String ts) { this.ts = ts; }
    public List<HomeVideoBean> getVideos() { return videos; }
    public void setVideos(List<HomeVideoBean> videos) { this.videos = videos; }
}
