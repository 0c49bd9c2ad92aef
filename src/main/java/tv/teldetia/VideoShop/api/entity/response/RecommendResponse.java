/*
 * Recommendation page as parsed by Gson: a list of titled sections.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import tv.teldetia.VideoShop.bean.AlbumBean;
import tv.teldetia.VideoShop.bean.VideoBean;

public class RecommendResponse implements Serializable {
    @SerializedName("sections")
    private List<Section> sections;

    public List<Section> getSections() { return sections; }
    public void setSections(List<Section> sections) { this.sections = sections; }

    public static class Section implements Serializable {
        @SerializedName("title")
        private String title;
        /**
         * A section may carry videos, albums, both or neither; a list absent from the JSON is
         * null, not empty.
         */
        @SerializedName("videos")
        private List<VideoBean> videos;
        @SerializedName("albums")
        private List<AlbumBean> albums;

        public String getTitle() { return title; }
        public List<VideoBean> getVideos() { return videos; }
        public List<AlbumBean> getAlbums() { return albums; }
    }
}
