/*
 * Robolectric tests that host HomeFragment in a BaseActivity, wait for its ListView to fill from
 * the test backend, and check the list: server sections, album rows, the stars strip, feed paging,
 * opening the player, and following or unfollowing a star. Some tests edit server.data() before
 * openHome, so the fragment loads the changed data. openHome must run first because count,
 * feedSize and the tests use the list and controller it sets. frames advances the main looper so
 * RecyclerView children and list rows get laid out, and tearDown destroys whatever activity is
 * still open.
 */
package tv.teldetia.VideoShop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.AlbumBean;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.user.activity.StarInfoActivity;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.fragments.home.HomeFragment;
import tv.teldetia.VideoShop.fragments.home.HomeVideoBean;
import tv.teldetia.VideoShop.fragments.home.RecommendFeed;
import tv.teldetia.VideoShop.fragments.home.SerializableText;
import tv.teldetia.VideoShop.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Backend whose data() JSON the tests edit and later read back to check follow records.
     */
    private BackendServer server;
    /**
     * Null when no activity is open, which is what tearDown checks.
     */
    private ActivityController<BaseActivity> controller;
    private ListView list;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * commitNow adds the fragment synchronously, so its views exist when home_list is looked up
     * right after.
     */
    private void openHome() {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeFragment()).commitNow();
        list = (ListView) controller.get().findViewById(R.id.home_list);
    }

    /**
     * Runs 20 ms of main-looper time so queued layout passes and posted tasks execute; it is
     * called inside await loops.
     */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Counts adapter items that are instances of type, including subclasses, which is how the
     * tests tell section titles, album rows and video cards apart.
     */
    private int count(Class<?> type) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) n++;
        }
        return n;
    }

    private int feedSize() {
        return RecommendFeed.getInstance(controller.get()).getItems().size();
    }

    @Test
    public void showsServerSectionsStarsAndFeed() {
        openHome();
        // Waits until 6 feed cards and 2 album rows have arrived.
        TestBackend.await(() -> count(HomeVideoBean.class) == 6 && count(AlbumBean.class) == 2);
        // two server sections + the feed's title; section one's three cards + six feed rows
        assertEquals(3, count(SerializableText.class));
        assertEquals(9, count(VideoBean.class));
        RecyclerView stars = (RecyclerView) list.findViewById(R.id.recycle_head);
        // The stars RecyclerView creates its children only during layout, so each poll runs frames
        // before counting them.
        TestBackend.await(() -> {
            frames();
            return stars.getChildCount() == 3;
        });
        assertEquals("小美穿搭", ((TextView) stars.getChildAt(0).findViewById(R.id.item_star_name)).getText().toString());
        // headerViewsCount is the first position after the headers, so this is the first section's
        // title row.
        View section = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("今日推荐", ((TextView) section.findViewById(R.id.item_section)).getText().toString());
    }

    @Test
    public void albumOfUnknownTypeLaysOutAsAnEmptyRow() {
        // Copies the second album of section two, renames its type to "topic", and makes that copy
        // the only album of section one.
        JsonObject topic = server.data().getAsJsonArray("sections").get(1).getAsJsonObject()
                .getAsJsonArray("albums").get(1).getAsJsonObject().deepCopy();
        topic.addProperty("type", "topic");
        server.data().getAsJsonArray("sections").get(0).getAsJsonObject().add("albums", new JsonArray());
        server.data().getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("albums").add(topic);
        openHome();
        TestBackend.await(() -> count(AlbumBean.class) == 3);
        int position = list.getHeaderViewsCount() + 4;
        assertEquals("topic", ((AlbumBean) list.getAdapter().getItem(position)).getType());
        list.setSelection(position);
        frames();
        // ListView children are indexed from the first visible position, hence the subtraction; a
        // height of zero is the layout expected for an album of unknown type.
        assertEquals(0, list.getChildAt(position - list.getFirstVisiblePosition()).getHeight());
    }

    @Test
    public void reachingTheEndLoadsNextFeedPageAgainAfterRefresh() {
        // Adds 25 copies of the first video with ids 100 to 124, so the feed has more than one
        // page.
        JsonArray videos = server.data().getAsJsonArray("videos");
        JsonObject template = videos.get(0).getAsJsonObject();
        for (int i = 100; i < 125; i++) {
            JsonObject copy = template.deepCopy();
            copy.addProperty("id", "" + i);
            videos.add(copy);
        }
        // The second round opens a fresh activity and must again start at 20 items and page to 31,
        // so state left in RecommendFeed by the first round must not block loading.
        for (int round = 0; round < 2; round++) {
            openHome();
            TestBackend.await(() -> feedSize() == 20 && count(HomeVideoBean.class) == 20);
            // Selecting the last row scrolls to the end, which should load the next page; the
            // total then goes from 20 to 31.
            list.setSelection(list.getAdapter().getCount() - 1);
            TestBackend.await(() -> {
                frames();
                return feedSize() == 31 && count(HomeVideoBean.class) == 31;
            });
            // Destroyed and nulled here, so tearDown does not destroy the same controller again.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void tappingFeedCardOpensPlayerAtThatIndex() {
        openHome();
        TestBackend.await(() -> count(HomeVideoBean.class) == 6);
        // The second-to-last row is the card expected at index 4 of the six feed cards, so the
        // player gets the whole feed list together with that index.
        int position = list.getAdapter().getCount() - 2;
        Object card = list.getAdapter().getItem(position);
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("extra_video_index", -1));
        List<?> played = (List<?>) intent.getSerializableExtra("extra_video_beans");
        assertEquals(6, played.size());
        // The card at the sent index must be the very card that was tapped.
        assertEquals(((VideoBean) card).getId(), ((VideoBean) played.get(4)).getId());
    }

    @Test
    public void followHidesButtonAndServerCountsIt() {
        // Logs in as the user whose follow record is checked below, from id "4" to id "3".
        TestBackend.login("token-star4");
        openHome();
        TestBackend.await(() -> count(AlbumBean.class) == 2);
        int position = -1;
        // The loop keeps overwriting position, so it ends on the last album of type "user".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AlbumBean && "user".equals(((AlbumBean) item).getType())) position = i;
        }
        View row = list.getAdapter().getView(position, null, list);
        Button follow = (Button) row.findViewById(R.id.item_album_focus_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // The button hides only after the follow request returns; the server data must then hold a
        // follow record from 4 to 3.
        TestBackend.await(() -> follow.getVisibility() == View.GONE);
        boolean counted = false;
        for (JsonElement f : server.data().getAsJsonArray("follows")) {
            JsonObject o = f.getAsJsonObject();
            counted |= "4".equals(o.get("from").getAsString()) && "3".equals(o.get("to").getAsString());
        }
        assertTrue(counted);
        // a later bind of the row (scrolled back) still shows no button
        View rebound = list.getAdapter().getView(position, null, list);
        // getView with a null convertView builds a fresh row, so the hidden button must come from
        // the item's data, not from a recycled view.
        assertEquals(View.GONE, rebound.findViewById(R.id.item_album_focus_btn).getVisibility());
    }

    @Test
    public void starAvatarOpensStarProfileWithUnfollow() {
        TestBackend.login("token-viewer");
        openHome();
        RecyclerView stars = (RecyclerView) list.findViewById(R.id.recycle_head);
        TestBackend.await(() -> {
            frames();
            return stars.getChildCount() == 3;
        });
        // Taps the avatar of the second star; the intent started by the click is then used to
        // build StarInfoActivity.
        stars.getChildAt(1).findViewById(R.id.item_star_head).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        StarInfoActivity star = Robolectric.buildActivity(StarInfoActivity.class, intent).setup().get();
        RecyclerView videos = (RecyclerView) star.findViewById(R.id.star_info_videos);
        Button follow = (Button) star.findViewById(R.id.star_info_follow);
        // Waits for both the star's two videos and the followed label, since these may arrive in
        // either order.
        TestBackend.await(() -> videos.getAdapter().getItemCount() == 2 && "已关注".contentEquals(follow.getText()));
        assertEquals("阿杰户外", ((TextView) star.findViewById(R.id.star_info_name)).getText().toString());
        follow.performClick();
        TestBackend.await(() -> "关注".contentEquals(follow.getText()));
        // Id "2" is the viewer's user id, as the profile test shows; after unfollowing, no record
        // from 2 to 3 may remain.
        for (JsonElement f : server.data().getAsJsonArray("follows")) {
            JsonObject o = f.getAsJsonObject();
            assertTrue(!("2".equals(o.get("from").getAsString()) && "3".equals(o.get("to").getAsString())));
        }
    }
}
