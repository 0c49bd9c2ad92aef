/*
 * Tests the profile screen against the local backend server. Before each test, TestBackend.start
 * resets the server's data and clears the cached user. A test then caches a seeded user by token,
 * hosts PersonFragment or one of its list fragments inside a BaseActivity, and polls with
 * TestBackend.await until the views match what the server holds. Helpers read the tab labels,
 * header texts and the RecyclerView of the pager page on screen. Some tests edit server.data()
 * before or after hosting, so that the fragment loads the changed data on its next fetch.
 */
package tv.teldetia.VideoShop.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.BackendServer;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.fragments.person.PersonFragment;
import tv.teldetia.VideoShop.fragments.person.ProfileTab;
import tv.teldetia.VideoShop.fragments.person.view.FocusListFragment;
import tv.teldetia.VideoShop.fragments.person.view.ListFragment;
import tv.teldetia.VideoShop.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
    /**
     * Returned by TestBackend.start; the tests read it for expected values and change its data to
     * set up cases.
     */
    private BackendServer server;
    /**
     * Set by host and replaced by each later call, so tearDown only tears down the most recently
     * hosted activity.
     */
    private ActivityController<BaseActivity> controller;

    @Before
    public void setUp() {
        // Must run before any TestBackend.login, because start clears the cached user and reverts
        // the data to its seed.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Stays null only if no test hosted anything; the lifecycle steps go pause, stop, destroy
        // to match a real teardown.
        if (controller != null) controller.pause().stop().destroy();
    }

    private BaseActivity host(Fragment fragment) {
        // setup takes the activity through create, start and resume, so its window exists before
        // the fragment is added.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // commitNow adds the fragment synchronously, so its views can be found as soon as host
        // returns.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller.get();
    }

    /**
     * Java evaluates the argument before the 20 ms idle, so the result describes the state before
     * this advance; the advance lets queued layout and scroll work run before the next poll of
     * await.
     */
    private static boolean frames(boolean condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return condition;
    }

    private static String tabs(BaseActivity activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.id_stickynavlayout_indicator);
        StringBuilder out = new StringBuilder();
        // Joins the tab texts with a bar and no leading separator; three tabs a, b and c give
        // "a|b|c".
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(i > 0 ? "|" : "").append(tabs.getTabAt(i).getText());
        return out.toString();
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The RecyclerView of the pager page showing now. */
    private static RecyclerView shownList(BaseActivity activity) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts as shown only when its left edge equals both the scroll offset and
            // currentItem times the pager width; on a 360 px wide pager, item 1 needs left 360 and
            // scrollX 360. A page that is mid-scroll or off screen fails this check, so the method
            // returns null and the caller keeps polling.
            if (page.getLeft() == pager.getScrollX() && page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return (RecyclerView) page.findViewById(R.id.id_stickynavlayout_innerscrollview);
        }
        return null;
    }

    @Test
    public void viewerSeesNameCountsAndViewerTabs() {
        TestBackend.login("token-viewer");
        BaseActivity activity = host(new PersonFragment());
        // Waits for the three viewer tabs, whose labels carry the like, follow and fan counts
        // loaded from the server.
        TestBackend.await(() -> tabs(activity).equals("已喜欢 2|关注 2|粉丝 0"));
        assertEquals("小王", text(activity, R.id.user_header_name));
        // The expected count comes from the server's own profile answer rather than a fixed
        // number; the label is the state text, a newline, then the count.
        assertEquals("待付款\n" + count("unpaid"), text(activity, R.id.user_center_unpaid));
        assertEquals("已完成\n" + count("delivered"), text(activity, R.id.user_center_delivered));
        // For the viewer, this container is left with no child views.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.id_user_center2)).getChildCount());
    }

    /** The server's own count of the viewer's orders of one state. */
    private int count(String type) {
        try {
            // The URL is built by plain concatenation, so baseUrl must end with a slash.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "v1/profile/mine").openConnection();
            // Uses the same token as the test's login, so the counts belong to the user the
            // fragment is showing.
            c.setRequestProperty("Authorization", "Bearer token-viewer");
            try (java.io.Reader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
                // Reads order.<type> as an int; if the key is missing, get returns null and
                // getAsInt throws a NullPointerException.
                return new com.google.gson.JsonParser().parse(in).getAsJsonObject().getAsJsonObject("order").get(type).getAsInt();
            }
        } catch (java.io.IOException e) {
            // Turns a network failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void creatorSeesCreatorTabsAndAccount() {
        TestBackend.login("token-creator");
        BaseActivity activity = host(new PersonFragment());
        // A creator gets four tabs, with the claimed tab first.
        TestBackend.await(() -> tabs(activity).equals("已认领 3|已喜欢 1|关注 1|粉丝 3"));
        // The first tab's count of 3 should match the rows in the list that is on screen; frames
        // keeps the looper moving until the pager has laid out that page.
        TestBackend.await(() -> frames(shownList(activity) != null && shownList(activity).getAdapter().getItemCount() == 3));
        // The account balance appears only for this creator case.
        assertEquals("余额 ¥120.00", text(activity, R.id.user_reward_balance));
    }

    @Test
    public void likedTabListsServerLikesAndTapOpensPlayer() {
        TestBackend.login("token-viewer");
        BaseActivity activity = host(new PersonFragment());
        // Counts laid-out child rows, not adapter items, because the assertions below read the
        // rows through getChildAt.
        TestBackend.await(() -> frames(shownList(activity) != null && shownList(activity).getChildCount() == 2));
        RecyclerView list = shownList(activity);
        // the server lists the viewer's likes newest first: videos 4 and 1
        assertEquals(subject("4"), ((TextView) list.getChildAt(0).findViewById(R.id.item_video_subject)).getText().toString());
        assertEquals(subject("1"), ((TextView) list.getChildAt(1).findViewById(R.id.item_video_subject)).getText().toString());
        // Taps the cover of the second row, which is video 1.
        list.getChildAt(1).findViewById(R.id.item_cover).performClick();
        // Robolectric records the started intent instead of launching it, so the test reads it
        // back here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The index extra equals the tapped row's position, 1, rather than the video id.
        assertEquals(1, intent.getIntExtra("extra_video_index", -1));
    }

    private String subject(String videoId) {
        // A linear search of the seeded videos; if the id is not found, it returns null and the
        // assertion then compares against null.
        for (JsonElement v : server.data().getAsJsonArray("videos")) {
            if (videoId.equals(v.getAsJsonObject().get("id").getAsString())) return v.getAsJsonObject().get("subject").getAsString();
        }
        return null;
    }

    @Test
    public void followingTabListsFollowedUsers() {
        TestBackend.login("token-viewer");
        BaseActivity activity = host(new PersonFragment());
        // Waiting for the first tab label ensures the pager has its pages before it is switched.
        TestBackend.await(() -> tabs(activity).startsWith("已喜欢 2"));
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(1, false);
        TestBackend.await(() -> frames(shownList(activity) != null && shownList(activity).getChildCount() == 2));
        RecyclerView list = shownList(activity);
        String names = ((TextView) list.getChildAt(0).findViewById(R.id.item_stars_name)).getText() + ","
                + ((TextView) list.getChildAt(1).findViewById(R.id.item_stars_name)).getText();
        // Checks only that both names are present, not their order; the joined names become the
        // failure message.
        assertTrue(names, names.contains("小美穿搭") && names.contains("阿杰户外"));
    }

    @Test
    public void nameEditReachesServerAndHeader() {
        TestBackend.login("token-viewer");
        BaseActivity activity = host(new PersonFragment());
        TestBackend.await(() -> text(activity, R.id.user_header_name).equals("小王"));
        // Tapping the header name opens the name-edit dialog.
        activity.findViewById(R.id.user_header_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.user_header_edit)).setText("小王同学");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Users index 1 is taken to be the viewer; the wait ends only once both the server's
        // stored name and the header show the new name.
        TestBackend.await(() -> "小王同学".equals(server.data().getAsJsonArray("users").get(1).getAsJsonObject().get("name").getAsString())
                && text(activity, R.id.user_header_name).equals("小王同学"));
        // The cached current user is updated as well, not just the view.
        assertEquals("小王同学", UserInfoBean.getMySelfUserInfo().getName());
    }

    @Test
    public void emptyLikedListGivesWayToLaterData() {
        UserInfoBean viewer = TestBackend.login("token-viewer");
        // Replaces the likes of user "2", the viewer here, with an empty list before the fragment
        // loads.
        server.data().getAsJsonObject("likes").add("2", new JsonArray());
        ListFragment fragment = new ListFragment();
        // Hosts the list fragment on its own, for the viewer's liked tab.
        fragment.setArguments(viewer.getId(), ProfileTab.LIKED);
        BaseActivity activity = host(fragment);
        View empty = activity.findViewById(R.id.empty_view);
        // An empty answer shows the empty view.
        TestBackend.await(() -> empty.getVisibility() == View.VISIBLE);
        JsonArray likes = new JsonArray();
        likes.add("5");
        server.data().getAsJsonObject("likes").add("2", likes);
        // After the server data is changed, a pause and resume is what makes the fragment fetch
        // again.
        controller.pause().resume();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_stickynavlayout_innerscrollview);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        // Once one item arrives, the empty view must give way to the list.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Shows the list's end, then keeps scrolling there before the next page can answer. */
    private static int scrollAtEnd(RecyclerView list, int firstPage) {
        TestBackend.await(() -> list.getAdapter().getItemCount() == firstPage);
        // A scroll far larger than the content lands at the list's end.
        list.scrollBy(0, 100000);
        // Repeated one-pixel moves fire scroll callbacks at the end again while the next page is
        // still loading.
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
        }
        TestBackend.await(() -> list.getAdapter().getItemCount() > firstPage);
        // After the list grows, the test waits a further 500 ms of wall time, with await still
        // idling the looper, so any extra page request has time to answer.
        long settled = System.currentTimeMillis() + 500;
        TestBackend.await(() -> System.currentTimeMillis() > settled);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void scrollingAtTheEndAsksForTheNextPageOnce() {
        UserInfoBean viewer = TestBackend.login("token-viewer");
        JsonArray likes = new JsonArray();
        JsonObject template = server.data().getAsJsonArray("videos").get(0).getAsJsonObject();
        // Seeds 25 liked videos, ids 100 to 124, each a copy of the first video, and 25 copied
        // users who each follow user "2".
        for (int i = 100; i < 125; i++) {
            JsonObject video = template.deepCopy();
            video.addProperty("id", "" + i);
            server.data().getAsJsonArray("videos").add(video);
            likes.add("" + i);
            JsonObject fan = server.data().getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
            fan.addProperty("id", "" + i);
            server.data().getAsJsonArray("users").add(fan);
            JsonObject follow = new JsonObject();
            follow.addProperty("from", "" + i);
            follow.addProperty("to", "2");
            server.data().getAsJsonArray("follows").add(follow);
        }
        server.data().getAsJsonObject("likes").add("2", likes);
        ListFragment liked = new ListFragment();
        liked.setArguments(viewer.getId(), ProfileTab.LIKED);
        BaseActivity activity = host(liked);
        // 25 is the first page of 20 plus the remaining 5; the test expects exactly that total
        // after the extra scrolling.
        assertEquals(25, scrollAtEnd((RecyclerView) activity.findViewById(R.id.id_stickynavlayout_innerscrollview), 20));
        // The first activity must be destroyed here, because host will overwrite controller.
        controller.pause().stop().destroy();
        FocusListFragment fans = new FocusListFragment();
        // Runs the same check on the viewer's followers list, which the loop above filled with 25
        // followers.
        fans.setTarget(viewer.getId(), FocusListFragment.followerType);
        activity = host(fans);
        assertEquals(25, scrollAtEnd((RecyclerView) activity.findViewById(R.id.id_stickynavlayout_innerscrollview), 20));
    }
}
