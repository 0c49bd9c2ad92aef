/*
 * App configuration as parsed by Gson: a hotline string and an android block with a version and a
 * download link.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigResponse implements Serializable {
    @SerializedName("hotline")
    private String hotline;
    /**
     * Null when the android key is absent from the JSON, so check it before reading the version.
     */
    @SerializedName("android")
    private AndroidBean android;

    public String getHotline() { return hotline; }
    public void setHotline(String hotline) { this.hotline = hotline; }
    public AndroidBean getAndroid() { return android; }
    public void setAndroid(AndroidBean android) { this.android = android; }

    public static class AndroidBean implements Serializable {
        /**
         * Stored as a string although it holds a versionCode; a numeric comparison needs
         * Integer.parseInt, which throws on non-numeric text.
         */
        @SerializedName("version")
        private String version; // versionCode
        @SerializedName("download_url")
        private String download_url;

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public String getDownload_url() { return download_url; }
        public void setDownload_url(String download_url) { this.download_url = download_url; }
    }
}
