/*
 * Robolectric tests that drive the video player against a fresh test backend, which setUp starts
 * before each test, using the VideoScreens helpers to fetch videos, open the player and find its
 * pages, text and sheets. Each test first waits with TestBackend.await until a page shows data
 * from the server. Only then does it act. It then moves the paused main looper's clock with idle
 * so that delayed work can run, such as deferred like sends, playback reaching its end and pager
 * scrolls.
 */
package tv.teldetia.VideoShop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.teldetia.VideoShop.video.VideoScreens.open;
import static tv.teldetia.VideoShop.video.VideoScreens.page;
import static tv.teldetia.VideoShop.video.VideoScreens.sheet;
import static tv.teldetia.VideoShop.video.VideoScreens.text;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.business.video.dialog.ProductDetailDialog;
import tv.teldetia.VideoShop.business.video.dialog.ShareDialog;
import tv.teldetia.VideoShop.business.video.dialog.VideoBuyDialog;
import tv.teldetia.VideoShop.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * The backend that VideoScreens.start seeded; serverLikes reads its live data to see what the
     * app actually wrote to it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = VideoScreens.start();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due; playback
     * completion and deferred sends only happen through this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scans the backend's videos array for the id and returns its like_num; an unknown id throws
     * AssertionError so a wrong id fails the test instead of reading as zero.
     */
    private int serverLikes(String videoId) {
        for (JsonElement v : server.data().getAsJsonArray("videos")) {
            if (v.getAsJsonObject().get("id").getAsString().equals(videoId)) {
                return v.getAsJsonObject().get("like_num").getAsInt();
            }
        }
        throw new AssertionError("no video " + videoId);
    }

    @Test
    public void openingAtIndexShowsThatVideosDataFromTheServer() {
        // Every bean's subject is overwritten before opening, so a description that still reaches
        // the server's value shows the page reloads the video from the backend rather than showing
        // the bean it was handed.
        List<VideoBean> videos = java.util.Arrays.asList(VideoScreens.fetch("1"), VideoScreens.fetch("2"), VideoScreens.fetch("3"));
        for (VideoBean v : videos) {
            v.setSubject("旧标题");
        }
        VideoPlayActivity activity = open(videos, 1);
        View page = page(activity, 1);
        TestBackend.await(() -> "一周通勤穿搭".equals(text(page, R.id.video_desc)));

        // Opening at index 1 must leave the pager on the second item, not the first.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.video_player_pager)).getCurrentItem());
        assertEquals("40", text(page, R.id.video_like_num));
        assertEquals("560人看过", text(page, R.id.star_info_bar_view_num));
        assertEquals("小美穿搭", text(page, R.id.star_info_bar_name));
    }

    @Test
    public void likeSendsTheTappedCountOnce() {
        TestBackend.login("token-viewer");
        VideoPlayActivity activity = open(0, "2");
        View page = page(activity, 0);
        TestBackend.await(() -> "40".equals(text(page, R.id.video_like_num)));

        // Three taps move the shown count from 40 to 43 at once while the server still holds 40,
        // so taps are gathered locally and not sent one by one.
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.video_like_btn).performClick();
        }
        assertEquals("43", text(page, R.id.video_like_num));
        assertEquals(40, serverLikes("2"));

        // Two seconds later the pending send has gone out and the server holds 43, the whole
        // tapped count.
        idle(2000);
        TestBackend.await(() -> serverLikes("2") == 43);
    }

    @Test
    public void completionShowsTheEndScreenOfTheVideoThatFinished() {
        // Three videos opened at index 1, so the end screen must belong to the second video and
        // later the third, never the one first shown.
        VideoPlayActivity activity = open(1, "1", "2", "3");
        View endView = activity.findViewById(R.id.video_end_view);
        TestBackend.await(() -> "一周通勤穿搭".equals(text(page(activity, 1), R.id.video_desc)));
        // Each seeded source lasts VIDEO_MS, so idling 100 ms past it lets playback complete and
        // the end view appear.
        idle(VideoScreens.VIDEO_MS + 100);
        assertEquals(View.VISIBLE, endView.getVisibility());
        assertEquals("¥" + VideoScreens.fetch("2").getProducts().get(0).getPrice(), text(endView, R.id.video_end_price));

        // "next" swipes on to the third video, which plays to its end too.
        activity.findViewById(R.id.video_end_next).performClick();
        ViewPager pager = activity.findViewById(R.id.video_player_pager);
        View player = page(activity, 2).findViewById(R.id.item_video_pager_player);
        // "Next" scrolls the pager smoothly; each round advances 20 ms and steps the scroller with
        // computeScroll, for at most 100 rounds (2 s), stopping once page 2's player is visible.
        for (int i = 0; i < 100 && player.getVisibility() != View.VISIBLE; i++) {
            idle(20);
            pager.computeScroll();
        }
        assertEquals(2, pager.getCurrentItem());
        // Moving on hides the end view until the new video completes too.
        assertEquals(View.GONE, endView.getVisibility());
        idle(VideoScreens.VIDEO_MS + 100);
        assertEquals(View.VISIBLE, endView.getVisibility());
        assertEquals("¥" + VideoScreens.fetch("3").getProducts().get(0).getPrice(), text(endView, R.id.video_end_price));

        // Buying from the end screen offers the video that finished, not the one first opened.
        activity.findViewById(R.id.video_end_btn).performClick();
        // The product name is read from the buy sheet's content view and must be the third video's
        // product.
        assertEquals("防晒冲锋衣", text(sheet(VideoBuyDialog.class).findViewById(android.R.id.content), R.id.video_product_name));
    }

    @Test
    public void closedSheetsLeaveNoDismissReceiverBehind() throws Exception {
        VideoPlayActivity activity = open(0, "1");
        View page = page(activity, 0);
        TestBackend.await(() -> "春季连衣裙试穿".equals(text(page, R.id.video_desc)));
        // Reads LocalBroadcastManager's private receiver map by reflection; each open and close of
        // the detail sheet must undo its own registration, so three cycles leave the count where
        // it started.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(activity));
        int before = registered.size();
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.video_detail).performClick();
            sheet(ProductDetailDialog.class).findViewById(R.id.product_detail_close).performClick();
        }
        assertEquals(before, registered.size());
    }

    @Test
    public void shareHandsTheVideosShareTextToTheChooser() {
        VideoPlayActivity activity = open(0, "1");
        View page = page(activity, 0);
        TestBackend.await(() -> "春季连衣裙试穿".equals(text(page, R.id.video_desc)));

        page.findViewById(R.id.video_title_bar_share).performClick();
        ShareDialog dialog = sheet(ShareDialog.class);
        dialog.findViewById(R.id.id_wx).performClick();
        // Runs the work the tap posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The tap must start a chooser wrapping an ACTION_SEND intent whose subject is the video's
        // subject and whose text holds the author line and the video's web link; the share sheet
        // is closed afterwards.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("春季连衣裙试穿", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("小美穿搭的新视频"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.shop.example/shop/#!/video/1"));
        assertFalse(dialog.isShowing());
    }
}
