/*
 * Helpers shared by the player tests. start seeds the backend and registers media for the shadow
 * player. fetch reads one video from the backend over HTTP. open launches the player the way the
 * app does and builds it with Robolectric. page, text and sheet locate views. start has to run
 * before fetch or the id-based open, because both read the static server that start sets.
 */
package tv.teldetia.VideoShop.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.testing.TestBackend;

/** Opens the player the way the app does and finds its pages and sheets. */
final class VideoScreens {
    /**
     * Length in ms given to every seeded media URL; tests idle just past it to reach playback
     * completion.
     */
    static final int VIDEO_MS = 1000;
    /**
     * Set by each start call and read by fetch, so it always points at the latest backend.
     */
    static BackendServer server;

    private VideoScreens() {
    }

    /** Fresh backend; every seeded video plays for 1 s; the first-run tip is already seen. */
    static BackendServer start() {
        server = TestBackend.start();
        for (JsonElement v : server.data().getAsJsonArray("videos")) {
            String url = v.getAsJsonObject().get("url").getAsString();
            // Registers each seeded URL with ShadowMediaPlayer at VIDEO_MS long; without this the
            // shadow player has no media info for the source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        }
        // Marks the first-run tip as seen before any activity starts; commit writes it
        // synchronously, so it is in place when the player reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("option", Context.MODE_PRIVATE)
                .edit().putBoolean("first", false).commit();
        return server;
    }

    static VideoBean fetch(String id) {
        try {
            // Synchronous GET of v1/video/{id}, parsed with Gson; any failure, such as a network
            // error, a missing body or bad JSON, becomes an AssertionError so the test fails at
            // the fetch.
            Request request = new Request.Builder().url(server.baseUrl() + "v1/video/" + id).build();
            String body = new OkHttpClient().newCall(request).execute().body().string();
            return new Gson().fromJson(body, VideoBean.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static VideoPlayActivity open(List<VideoBean> videos, int index) {
        Application app = RuntimeEnvironment.getApplication();
        // startNewTask records its intent on the application, and that same intent builds the
        // activity through its whole lifecycle with setup, so the activity sees exactly the extras
        // the app would send.
        VideoPlayActivity.startNewTask(app, videos, index);
        return Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Fetches the ids in the order given; index counts in that order.
     */
    static VideoPlayActivity open(int index, String... ids) {
        List<VideoBean> videos = new ArrayList<>();
        for (String id : ids) {
            videos.add(fetch(id));
        }
        return open(videos, index);
    }

    /** The page view of the video at this pager position. */
    static View page(VideoPlayActivity activity, int position) {
        // Fragments shown by the pager carry the tag android:switcher:<pager id>:<position>; if no
        // fragment exists yet for that position, getView is called on null and throws.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.video_player_pager + ":" + position).getView();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest shown sheet of this type, or null. */
    static <T extends Dialog> T sheet(Class<T> type) {
        // Walks the shown dialogs from the end, so the most recently shown match wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }
}
