/*
 * Robolectric tests of BaseActivity behaviour: RxBus events delivered to an activity that
 * subscribed to a payload type, Pingpp payment results turned into toasts plus TextPayload posts
 * on the bus, and activity results passed back to the fragment that started the activity.
 * EventActivity and ResultFragment only record what reaches them, so the tests can assert on it
 * afterwards.
 */
package tv.teldetia.VideoShop.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import framework.event.Payload;
import framework.event.RxBus;
import framework.event.payload.TextPayload;
import rx.Subscription;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Collects every payload passed to onEvent in arrival order.
     */
    public static class EventActivity extends BaseActivity {
        final List<Payload> events = new ArrayList<>();

        @Override
        public <T extends Payload> void onEvent(T payload) {
            events.add(payload);
        }
    }

    @Test
    public void busEventReachesSubscribedActivity() {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        activity.subscribe(TextPayload.class);
        TextPayload payload = new TextPayload();
        payload.setText("hello");
        // the subscription starts on an io thread: post until it is there
        TestBackend.await(() -> {
            // Posting only while nothing has arrived stops later polls from adding duplicate
            // events once the first one lands.
            if (activity.events.isEmpty()) {
                RxBus.getInstance().post(payload);
            }
            return !activity.events.isEmpty();
        });
        assertEquals("hello", ((TextPayload) activity.events.get(0)).getText());
    }

    @Test
    public void paymentResultGivesToastAndPostsText() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> posted = new ArrayList<>();
        // The activity is expected to post each payment result string on the bus, and this
        // listener on the shared RxBus instance collects those posts.
        Subscription subscription = RxBus.getInstance().toObservable(TextPayload.class).subscribe(p -> posted.add(p.getText()));
        // Each row pairs a payment result with the expected toast text; "fail" and "cancel" expect
        // the same text, and null for "success" means no toast.
        String[][] cases = {{"fail", "订单支付失败，请重新支付哦~"}, {"cancel", "订单支付失败，请重新支付哦~"},
                {"invalid", "您未安装此支付方式"}, {"success", null}};
        for (String[] c : cases) {
            // Clears the previous case's toast so it cannot satisfy this case's check.
            ShadowToast.reset();
            Pingpp.setNextResultForTest(c[0]);
            Pingpp.createPayment(activity, "{\"id\":\"ch_1\",\"object\":\"charge\"}");
            // The test waits on the bus post rather than the toast, so the "success" case, which
            // shows no toast, still finishes.
            TestBackend.await(() -> posted.contains(c[0]));
            if (c[1] == null) {
                assertNull(ShadowToast.getLatestToast());
            } else {
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            }
        }
        // Detaches the test's listener so it does not outlive the test on the bus singleton.
        subscription.unsubscribe();
    }

    public static class ResultFragment extends Fragment {
        String result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Joins the request code and the extra into one string, so a single assert checks
            // both.
            result = requestCode + ":" + data.getStringExtra("picked");
        }
    }

    @Test
    public void resultOfFragmentStartedActivityReachesTheFragment() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ResultFragment fragment = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "picker").commitNow();
        // The fragment, not the activity, starts the pick; the result must come back to this
        // fragment with request code 7 unchanged.
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("picked", "a.jpg"));
        assertEquals("7:a.jpg", fragment.result);
    }
}
