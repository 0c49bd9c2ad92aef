/*
 * Holds one user's profile as mapped from JSON by Gson and keeps the signed-in user's copy in a
 * static field, backed by SharedPreferences. writeToCache Java-serializes an instance,
 * Base64-encodes the bytes and saves them under LOCAL_DATA. getCacheUserInfo reverses this and
 * stores the result in the static field. getMySelfUserInfo returns that field, loading it from
 * preferences on first use. clearInfo wipes the preference file and the field together.
 */
package tv.teldetia.VideoShop.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import tv.teldetia.VideoShop.application.XpaiApplication;

public class UserInfoBean implements Serializable{
    /**
     * Used both as the SharedPreferences file name and as the key of the single entry inside it.
     */
    public static final String LOCAL_DATA = "userInfo";
    public static final int ROLE_CUSTOM = 0;// 普通用户
    public static final int ROLE_HOST = 1; //主播
    /**
     * Static, so it is not part of the serialized form; only instance fields reach the cache.
     */
    private static UserInfoBean mySelfUserinfo = null;

    @SerializedName("id")
    private String id; // 用户ID
    @SerializedName("name")
    private String name; // 用户昵称
    @SerializedName("desc")
    private String desc; // 用户描述
    @SerializedName("mobile_verified")
    private String mobileVerified; // 是否绑定手机
    @SerializedName("level")
    private int level; // 用户等级
    /**
     * Compared against ROLE_CUSTOM and ROLE_HOST; Gson leaves it at 0, which equals ROLE_CUSTOM,
     * when the JSON has no role key.
     */
    @SerializedName("role")
    private int role ;
    @SerializedName("head_image")
    private String headImage; // 用户头像路径
    @SerializedName("followers")
    private String followers; // 被关注数(粉丝数)
    @SerializedName("following")
    private String following; // 关注数
    @SerializedName("like_num")
    private String likeNum; // 喜欢次数
    @SerializedName("video_num")
    private String videoNum; // 视频个数
    @SerializedName("followed")
    private String followed; // 是否已关注此用户
    @SerializedName("token")
    private String token = ""; // 用户token
    /**
     * Serialized along with the user in writeToCache, so every VideoBean in this list must be
     * serializable as well.
     */
    @SerializedName("videos")
    private List<VideoBean> videos;


    public List<VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public String getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(String videoNum) {
        this.videoNum = videoNum;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getFollowed() {
        return followed;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(String mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    // Stores the serialized user info as Base64 text in SharedPreferences
    public static void writeToCache(UserInfoBean userInfoBean) {
        // The whole object graph is written into memory first; the preference editor is only
        // reached if writeObject succeeds, so a failure saves nothing.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(bo);
            oos.writeObject(userInfoBean);
            // The static copy is not updated here; the new data reaches mySelfUserinfo only when
            // getCacheUserInfo runs, which getMySelfUserInfo does only while the field is null.
            SharedPreferences preferences = XpaiApplication.getInstance().getApplicationContext().getSharedPreferences(LOCAL_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LOCAL_DATA, new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT)));
            // commit writes to disk synchronously on the calling thread before returning.
            editor.commit();
        } catch (IOException e) {
            // NotSerializableException is an IOException, so an unserializable field value ends up
            // here and the previous cache entry stays in place.
            e.printStackTrace();
        }
    }

    /**
     * Decodes whatever is stored under LOCAL_DATA and replaces the static copy on success. If the
     * entry is missing or cannot be deserialized, the exception is caught and the previous static
     * value, null on first use, is returned unchanged.
     */
    public static UserInfoBean getCacheUserInfo() {
        SharedPreferences share = XpaiApplication.getInstance().getApplicationContext().getSharedPreferences(LOCAL_DATA, Context.MODE_APPEND);
        String userBase64 = share.getString(LOCAL_DATA, "");
        byte[] base64Bytes = Base64.decode(userBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        // Declared outside the try so the finally block can close it; it stays null when the
        // ObjectInputStream constructor throws.
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
            mySelfUserinfo = (UserInfoBean) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mySelfUserinfo;
    }

    /**
     * Lazily loads from preferences only while the static field is null; after one successful
     * load, later calls never read preferences again.
     */
    public static UserInfoBean getMySelfUserInfo() {
        return mySelfUserinfo == null ? getCacheUserInfo():mySelfUserinfo;
    }

    /**
     * apply saves the cleared file in the background, but the in-memory preferences are already
     * empty, so a getMySelfUserInfo call right after this finds no stored user.
     */
    public static void clearInfo(){
        XpaiApplication.getInstance().getApplicationContext().getSharedPreferences(LOCAL_DATA, Context.MODE_APPEND).edit().clear().apply();
        mySelfUserinfo = null;
    }
}
