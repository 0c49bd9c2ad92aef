/*
 * Robolectric tests of the order screens against the test backend, logged in as the viewer. They
 * cover the list's five tabs, pull-up paging, cancelling an order, paying from the list, and the
 * order detail. Expected values come from the server: serverSns asks the order endpoint over HTTP
 * with the same token, and serverOrder reads the stored JSON. tab finds a page's fragment by the
 * tag FragmentPagerAdapter gives it and returns null until that page's view exists, and sns turns
 * a null list into an empty one so polling can start early. The local await runs layout frames on
 * every poll so list rows get created.
 */
package tv.teldetia.VideoShop.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pingplusplus.android.Pingpp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.OrderBean;
import tv.teldetia.VideoShop.business.order.activity.OrderInfoActivity;
import tv.teldetia.VideoShop.business.order.activity.OrderListActivity;
import tv.teldetia.VideoShop.business.order.adapter.OrderListAdapter;
import tv.teldetia.VideoShop.business.pay.activity.PaySuccessActivity;
import tv.teldetia.VideoShop.business.webview.activity.BrowserActivity;
import tv.teldetia.VideoShop.testing.TestBackend;
import tv.teldetia.VideoShop.util.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The query type for each tab position, in tab order; the empty string is the all-orders tab.
     */
    private static final String[] TYPES = {"", "unpaid", "paid", "exporting", "delivered"};
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login("token-viewer");
    }

    /** Waits with layout frames running, so list rows exist. */
    private static void await(java.util.function.BooleanSupplier condition) {
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * The "page" extra chooses the tab the activity opens on.
     */
    private static OrderListActivity open(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("page", tab);
        return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
    }

    private static PullToRefreshExpandableListView tab(OrderListActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; null
        // is returned while the page or its view is not created yet.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_content + ":" + position);
        return f == null || f.getView() == null ? null : (PullToRefreshExpandableListView) f.getView().findViewById(R.id.pull_refresh_expandable_list);
    }

    private static OrderListAdapter adapter(PullToRefreshExpandableListView list) {
        return (OrderListAdapter) list.getRefreshableView().getExpandableListAdapter();
    }

    private static List<String> sns(PullToRefreshExpandableListView list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (OrderBean o : adapter(list).getOrders()) out.add(o.getOrderSn());
        return out;
    }

    /** The server's own answer for the viewer. */
    private List<String> serverSns(String type, int limit) throws Exception {
        // The same endpoint and bearer token the app uses for the viewer; limit 20 matches one
        // list page, and 100 fetches every order.
        Request request = new Request.Builder().url(server.baseUrl() + "v1/order/?type=" + type + "&limit=" + limit)
                .header("Authorization", "Bearer token-viewer").build();
        List<String> out = new ArrayList<>();
        // A blocking call on the test thread; the body must be a JSON array whose elements each
        // carry order_sn.
        for (JsonElement e : new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonArray()) {
            out.add(e.getAsJsonObject().get("order_sn").getAsString());
        }
        return out;
    }

    private JsonObject serverOrder(String sn) {
        for (JsonElement e : server.data().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("order_sn").getAsString().equals(sn)) return e.getAsJsonObject();
        }
        // Fails the test at once if the order number is not in the stored data.
        throw new AssertionError(sn);
    }

    /**
     * Walks the whole view tree and clicks every TextView whose text equals text, so a dialog
     * button can be pressed by its label.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /**
     * Builds one MotionEvent at the view's horizontal centre and height y, dispatches it, then
     * recycles it.
     */
    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void eachTabListsTheServersOrdersOfItsState() throws Exception {
        OrderListActivity activity = open("ALL");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < TYPES.length; i++) {
            tabs.getTabAt(i).select();
            final int position = i;
            // Limit 20 is what a tab shows on its first page.
            final List<String> expected = serverSns(TYPES[i], 20);
            // An empty expected list would pass without testing the tab's filter, so the failure
            // names the type.
            assertTrue(TYPES[i], !expected.isEmpty());
            await(() -> expected.equals(sns(tab(activity, position))));
        }
    }

    @Test
    public void pullUpAppendsTheNextPageAfterTheCurrentOne() throws Exception {
        OrderListActivity activity = open("ALL");
        List<String> all = serverSns("", 100);
        // More than 20 orders means a second page must exist.
        assertTrue(all.size() > 20);
        await(() -> sns(tab(activity, 0)).size() == 20);
        PullToRefreshExpandableListView list = tab(activity, 0);
        ExpandableListView inner = list.getRefreshableView();
        inner.setSelection(inner.getCount() - 1);
        // Pull-up is only expected to start once the last row is actually visible.
        await(() -> inner.getLastVisiblePosition() == inner.getCount() - 1);

        touch(list, MotionEvent.ACTION_DOWN, 300);
        // Drags upward from 300 to 100 in steps of 60 (280, 220, 160, 100) to trigger the pull-up
        // load.
        for (int y = 280; y >= 100; y -= 60) touch(list, MotionEvent.ACTION_MOVE, y);
        touch(list, MotionEvent.ACTION_UP, 100);

        // After the load, the list must hold both pages, in the same order as the server's full
        // answer.
        await(() -> sns(list).size() == all.size());
        assertEquals(all, sns(list));
    }

    @Test
    public void cancelOnAnUnpaidOrderChangesItsStatusOnTheServerAndInTheRow() {
        // The "PAID" extra opens the list with tab position 1 in use, and that tab's type is
        // "unpaid".
        OrderListActivity activity = open("PAID");
        await(() -> !sns(tab(activity, 1)).isEmpty());
        ExpandableListView list = tab(activity, 1).getRefreshableView();
        OrderBean order = adapter(tab(activity, 1)).getOrder(0);
        // Group 0 is the first row, its last item row (with the buttons) comes after its items.
        View lastItem = list.getChildAt(order.getItems().size());
        // The first button of the unpaid order's last item row must carry the expected close-order
        // label before it is pressed.
        assertEquals("关闭订单", ((TextView) lastItem.findViewById(R.id.button_1)).getText().toString());
        lastItem.findViewById(R.id.button_1).performClick();
        // The confirm button of the dialog carries the same label as the row button.
        clickText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "关闭订单");

        // Both the stored status and the first row's status label must change before the wait
        // ends.
        await(() -> serverOrder(order.getOrderSn()).get("status").getAsInt() == 50
                && "已取消".equals(((TextView) list.getChildAt(0).findViewById(R.id.id_status)).getText().toString()));
    }

    @Test
    public void payingFromTheListOpensSuccessWithThatOrdersAmountOnly() {
        OrderListActivity activity = open("PAID");
        // Also waits for tabs 0 and 2, so the neighbouring pages exist when the payment result
        // arrives.
        await(() -> !sns(tab(activity, 1)).isEmpty() && tab(activity, 0) != null && tab(activity, 2) != null);
        OrderListAdapter adapter = adapter(tab(activity, 1));
        OrderBean order = adapter.getOrder(0);
        tab(activity, 1).getRefreshableView().getChildAt(order.getItems().size()).findViewById(R.id.button_3).performClick();
        // Set before the pay button is pressed, so the Pingpp call reports success.
        Pingpp.setNextResultForTest("success");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Collects exceptions thrown on this thread while the payment result is handled; the
        // finally block restores the previous handler for later tests.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            adapter.getPayPopup().findViewById(R.id.id_btn_pay).performClick();
            // A successful payment is expected to finish the list activity.
            await(activity::isFinishing);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // The neighbouring live tabs (no selected order) let the payment pass without reacting.
        assertEquals(new ArrayList<Throwable>(), crashes);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        // The amount must be this order's total plus its delivery fee, not a sum over several
        // orders.
        assertEquals(order.getTotalPrice() + order.getDeliveryFee(), next.getIntExtra("total", -1));
        // A second started activity would mean the payment was handled more than once.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detailShowsTheOrdersReceiverAndAmounts() {
        JsonObject order = null;
        // Keeps the last stored order with status 20.
        for (JsonElement e : server.data().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("status").getAsInt() == 20) order = e.getAsJsonObject();
        }
        String sn = order.get("order_sn").getAsString();
        JsonObject address = order.getAsJsonObject("address");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("orderSn", sn);
        OrderInfoActivity activity = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();

        // Waits for the receiver name as the sign that the detail has loaded; the other fields are
        // checked after it.
        await(() -> text(activity, R.id.id_address_name).equals(address.get("receiver_name").getAsString()));
        assertEquals(address.get("phone").getAsString(), text(activity, R.id.id_address_phone));
        assertEquals("商家已发货", text(activity, R.id.id_order_status));
        assertEquals(FormatUtil.formatPrice(order.get("payment_amount").getAsString()), text(activity, R.id.id_payment_amount));
        assertEquals(FormatUtil.formatPrice(order.get("delivery_fee").getAsString()), text(activity, R.id.id_shipping));
        // The total is shown as total_price divided by 100 as a float string, so 1250 would read
        // "12.5".
        assertEquals(order.get("total_price").getAsInt() / 100f + "", text(activity, R.id.id_total));

        // Tracking opens the in-app browser on the delivery page.
        activity.findViewById(R.id.button_1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://m.shop.example/video_shop/#!/delivery/" + sn, next.getStringExtra("url"));
        // Runs the tasks still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(OrderInfoActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A missing view reads as an empty string, so await keeps polling instead of throwing.
        return view == null ? "" : view.getText().toString();
    }
}
