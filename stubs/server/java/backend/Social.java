// Stand-in for the app's HTTP backend: users, follows, videos, likes, profiles and recommendations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static backend.BackendServer.*;

/**
 * Serves the social endpoints from the JSON document the server holds, reading and changing its
 * users, follows, videos, likes and sections in place through data(). Endpoints resolve ids with
 * requireUser or requireVideo, which throw a not-found error, then build response beans. userBean
 * recounts followers, following, total likes and video count on every call by scanning follows and
 * videos, and videoBean embeds the owner's bean and any products it can find. Each user's likes
 * are an array of video ids with the most recently liked first; a like adds its count to like_num
 * even when the video is already liked. Video lists from videoList come highest id first.
 */
final class Social {
    private final BackendServer server;

    Social(BackendServer server) {
        this.server = server;
    }

    private JsonObject data() {
        return server.data();
    }

    JsonObject requireUser(String id) {
        JsonObject u = find(arrayOf(data(), "users"), "id", id);
        if (u == null) throw notFound("用户不存在");
        return u;
    }

    private JsonObject requireVideo(String id) {
        JsonObject v = find(arrayOf(data(), "videos"), "id", id);
        if (v == null) throw notFound("视频不存在");
        return v;
    }

    private boolean follows(String from, String to) {
        for (JsonElement e : arrayOf(data(), "follows")) {
            JsonObject f = e.getAsJsonObject();
            if (from.equals(str(f, "from")) && to.equals(str(f, "to"))) return true;
        }
        return false;
    }

    /** All videos, newest (highest id) first, optionally of one owner. */
    private List<JsonObject> videoList(String ownerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arrayOf(data(), "videos")) {
            JsonObject v = e.getAsJsonObject();
            if (ownerId == null || ownerId.equals(str(v, "owner_id"))) out.add(v);
        }
        out.sort((a, b) -> Long.compare(num(b, "id", 0), num(a, "id", 0)));
        return out;
    }

    private JsonArray likesOf(String uid) {
        return arrayOf(objectOf(data(), "likes"), uid);
    }

    /** UserInfoBean as seen by viewer (followed flag, and the token only for the user themself). */
    JsonObject userBean(JsonObject u, String viewer) {
        String id = str(u, "id");
        int followers = 0, following = 0;
        for (JsonElement e : arrayOf(data(), "follows")) {
            JsonObject f = e.getAsJsonObject();
            if (id.equals(str(f, "to"))) followers++;
            if (id.equals(str(f, "from"))) following++;
        }
        long likes = 0;
        List<JsonObject> videos = videoList(id);
        for (JsonObject v : videos) likes += num(v, "like_num", 0);
        JsonObject b = obj("id", id, "name", text(u, "name"), "desc", text(u, "desc"),
                "mobile_verified", str(u, "mobile") != null ? "1" : "0", "level", num(u, "level"), "role", num(u, "role"),
                "head_image", text(u, "head_image"), "followers", "" + followers, "following", "" + following,
                "like_num", "" + likes, "video_num", "" + videos.size(),
                "followed", viewer != null && follows(viewer, id) ? "true" : "false");
        if (id.equals(viewer)) b.addProperty("token", text(u, "token"));
        return b;
    }

    JsonObject videoBean(JsonObject v, String viewer) {
        String id = str(v, "id");
        JsonArray products = new JsonArray();
        for (JsonElement pid : arrayOf(v, "product_ids")) {
            JsonObject p = find(arrayOf(data(), "products"), "id", pid.getAsString());
            if (p != null) products.add(Shop.productBean(p));
        }
        return obj("id", id, "subject", text(v, "subject"), "cover", text(v, "cover"), "url", text(v, "url"),
                "duration", text(v, "duration"), "view_num", "" + num(v, "view_num", 0), "like_num", "" + num(v, "like_num", 0),
                "userlikevideo", viewer != null && likesOf(viewer).contains(s(id)) ? 1 : 0,
                "owner", owner(v, viewer), "products", products, "share", v.get("share"));
    }

    private JsonObject owner(JsonObject o, String viewer) {
        JsonObject owner = find(arrayOf(data(), "users"), "id", str(o, "owner_id"));
        return owner == null ? null : userBean(owner, viewer);
    }

    private JsonArray videoBeans(List<JsonObject> videos, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject v : videos) out.add(videoBean(v, viewer));
        return out;
    }

    // ---- endpoints ----

    JsonObject updateInfo(Req r) {
        JsonObject u = requireUser(r.uid()), b = r.body();
        boolean any = false;
        for (String key : new String[]{"name", "desc", "head_image"}) {
            if (!b.has(key)) continue;
            String value = text(b, key);
            if (key.equals("name") && value.isEmpty()) throw bad("昵称不能为空");
            // An uploaded file's key becomes the address this server serves it at.
            if (key.equals("head_image") && !value.contains("://")) value = server.baseUrl() + "files/" + value;
            u.addProperty(key, value);
            any = true;
        }
        if (!any) throw bad("没有要修改的资料");
        return userBean(u, r.uid());
    }

    JsonArray relations(Req r) {
        String uid = r.q("uid") != null ? r.q("uid") : r.uid();
        requireUser(uid);
        String type = r.q("type") == null ? "following" : r.q("type");
        if (!type.equals("following") && !type.equals("follower")) throw bad("type 只能是 following 或 follower");
        JsonArray follows = arrayOf(data(), "follows");
        List<JsonObject> users = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonObject f = follows.get(i).getAsJsonObject();
            boolean mine = uid.equals(str(f, type.equals("following") ? "from" : "to"));
            JsonObject other = find(arrayOf(data(), "users"), "id", str(f, type.equals("following") ? "to" : "from"));
            if (mine && other != null) users.add(userBean(other, r.viewer));
        }
        return array(page(users, "id", r.q("last_id"), r.limit()));
    }

    JsonObject follow(Req r, boolean on) {
        String uid = r.uid();
        JsonObject target = requireUser(r.path(1));
        String id = str(target, "id");
        if (uid.equals(id)) throw bad("不能关注自己");
        JsonArray follows = arrayOf(data(), "follows");
        if (on && !follows(uid, id)) follows.add(obj("from", uid, "to", id));
        for (int i = follows.size() - 1; !on && i >= 0; i--) {
            JsonObject f = follows.get(i).getAsJsonObject();
            if (uid.equals(str(f, "from")) && id.equals(str(f, "to"))) follows.remove(i);
        }
        return userBean(target, uid);
    }

    JsonArray videos(Req r) {
        String owner = r.q("owner_id");
        if (owner != null) requireUser(owner);
        return videoBeans(page(videoList(owner), "id", r.q("last_id"), r.limit()), r.viewer);
    }

    JsonObject video(Req r) {
        return videoBean(requireVideo(r.path(1)), r.viewer);
    }

    JsonObject like(Req r) {
        String uid = r.uid();
        JsonObject v = requireVideo(r.path(1));
        long count = num(r.body(), "count", 1);
        if (count < 1) throw bad("点赞次数必须大于 0");
        v.addProperty("like_num", num(v, "like_num", 0) + count);
        JsonArray likes = likesOf(uid);
        if (!likes.contains(s(str(v, "id")))) {
            JsonArray updated = new JsonArray();
            updated.add(str(v, "id"));
            updated.addAll(likes);
            objectOf(data(), "likes").add(uid, updated);
        }
        return videoBean(v, uid);
    }

    JsonObject view(Req r) {
        JsonObject v = requireVideo(r.path(1));
        v.addProperty("view_num", num(v, "view_num", 0) + 1);
        return videoBean(v, r.viewer);
    }

    JsonArray likedVideos(Req r) {
        List<JsonObject> liked = new ArrayList<>();
        for (JsonElement id : likesOf(r.uid())) {
            JsonObject v = find(arrayOf(data(), "videos"), "id", id.getAsString());
            if (v != null) liked.add(v);
        }
        return videoBeans(page(liked, "id", r.q("last_id"), r.limit()), r.viewer);
    }

    JsonObject profile(String id, String viewer) {
        JsonObject u = requireUser(id);
        JsonObject user = userBean(u, viewer);
        if (!id.equals(viewer)) user.add("videos", videoBeans(videoList(id), viewer));
        JsonObject out = obj("user", user, "liked_video_num", likesOf(id).size());
        if (id.equals(viewer)) {
            out.add("order", server.shop.orderCounts(id));
            out.add("account", obj("balance", num(u, "balance"), "income", num(u, "income")));
        }
        return out;
    }

    JsonObject mainRecommend(Req r) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : arrayOf(data(), "sections")) {
            JsonObject sec = e.getAsJsonObject();
            JsonArray albums = new JsonArray();
            for (JsonElement ae : arrayOf(sec, "albums")) {
                JsonObject a = ae.getAsJsonObject();
                albums.add(obj("type", text(a, "type"), "cover", text(a, "cover"), "owner", owner(a, r.viewer),
                        "videos", videosById(arrayOf(a, "video_ids"), r.viewer)));
            }
            sections.add(obj("title", text(sec, "title"), "videos", videosById(arrayOf(sec, "video_ids"), r.viewer), "albums", albums));
        }
        return obj("sections", sections);
    }

    private JsonArray videosById(JsonArray ids, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject v = find(arrayOf(data(), "videos"), "id", id.getAsString());
            if (v != null) out.add(videoBean(v, viewer));
        }
        return out;
    }

    JsonObject forYou(Req r) {
        String ts = r.q("ts") == null ? String.valueOf(System.currentTimeMillis()) : r.q("ts");
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement v : slice(videoList(null), r.qi("page", 1), r.limit())) videos.add(v.getAsJsonObject());
        return obj("ts", ts, "videos", videoBeans(videos, r.viewer));
    }

    JsonArray stars(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement id : arrayOf(data(), "stars")) {
            JsonObject u = find(arrayOf(data(), "users"), "id", id.getAsString());
            if (u != null && out.size() < r.limit()) out.add(userBean(u, r.viewer));
        }
        return out;
    }
}
