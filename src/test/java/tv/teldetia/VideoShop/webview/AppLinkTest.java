/*
 * Tests link routing. A VIEW intent in the app's scheme goes to RouterActivity, which must start
 * the video player with exactly one video taken from the backend. A link with no path must make
 * the router finish. openLink drains the application's started-activity queue until a player
 * intent appears, then unpacks its extras.
 */
package tv.teldetia.VideoShop.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import framework.router.RouterActivity;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // A fresh backend for each test; links point at its seeded videos.
        server = TestBackend.start();
    }

    /** Opens the link as the system does and returns the video the player was started with. */
    @SuppressWarnings("unchecked")
    private VideoBean openLink(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // Only create runs, as when the system delivers the link; the player is started later, so
        // the test polls for it.
        Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
        final Intent[] player = new Intent[1];
        TestBackend.await(() -> {
            Intent next;
            // Empties the queue on each poll, keeping the last intent aimed at VideoPlayActivity
            // and skipping any others.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (VideoPlayActivity.class.getName().equals(next.getComponent().getClassName())) player[0] = next;
            }
            return player[0] != null;
        });
        // The player must open at index 0 of a one-item list, read back from the serializable
        // extra.
        assertEquals(0, player[0].getIntExtra("extra_video_index", -1));
        List<VideoBean> videos = (List<VideoBean>) player[0].getSerializableExtra("extra_video_beans");
        assertEquals(1, videos.size());
        return videos.get(0);
    }

    @Test
    public void videoLinkOpensThePlayerWithTheServersVideo() {
        JsonObject seeded = server.data().getAsJsonArray("videos").get(0).getAsJsonObject();
        String id = seeded.get("id").getAsString();
        // The link carries only the id, so a matching subject shows the bean came from the
        // server's record.
        VideoBean video = openLink("vs-xpaitv://app/video?video_id=" + id);
        assertEquals(id, video.getId());
        assertEquals(seeded.get("subject").getAsString(), video.getSubject());
    }

    @Test
    public void linkWithNoPathIsDropped() {
        // An opaque URI such as this has no path, and the router must already be finishing after
        // create.
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("vs-xpaitv:video"))).create().get();
        assertTrue(router.isFinishing());
    }
}
