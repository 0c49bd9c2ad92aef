/*
 * Tests buying from a video page. Each test walks the sheets in turn: the buy sheet, then the
 * confirm sheet, then payment and the result. It checks both the views and the server's carts,
 * orders and charges. buySheet and confirmSheet build on each other, so a test can start at the
 * step it needs. Pingpp's next test result decides how a payment is answered, and RxBus text
 * payloads carry each payment's outcome.
 */
package tv.teldetia.VideoShop.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.teldetia.VideoShop.video.VideoScreens.open;
import static tv.teldetia.VideoShop.video.VideoScreens.page;
import static tv.teldetia.VideoShop.video.VideoScreens.sheet;
import static tv.teldetia.VideoShop.video.VideoScreens.text;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pingplusplus.android.Pingpp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import framework.event.RxBus;
import framework.event.payload.TextPayload;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.business.video.dialog.BuyVideoDialog;
import tv.teldetia.VideoShop.business.video.dialog.ConfirmPayDialog;
import tv.teldetia.VideoShop.business.video.dialog.PayChannelDialog;
import tv.teldetia.VideoShop.business.video.dialog.PaySuccessDialog;
import tv.teldetia.VideoShop.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class VideoBuyTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // VideoScreens.start gives the server that the tests read and seed.
        server = VideoScreens.start();
    }

    /** Signs in, opens the video's page and taps its buy button; returns the buy sheet's view. */
    private View buySheet(String token, String videoId) {
        TestBackend.login(token);
        VideoPlayActivity activity = open(0, videoId);
        View page = page(activity, 0);
        // Waiting for the price shows that the video's details have loaded before buy is tapped.
        TestBackend.await(() -> !text(page, R.id.video_price).isEmpty());
        page.findViewById(R.id.item_video_pager_buy).performClick();
        // Returns the buy sheet's content view, where the later view lookups run.
        return sheet(BuyVideoDialog.class).findViewById(android.R.id.content);
    }

    /** Buy now from the sheet, then waits for the confirm sheet's default-address answer. */
    private View confirmSheet(String token, String videoId) {
        // Buy now goes from the buy sheet on to the confirm sheet.
        buySheet(token, videoId).findViewById(R.id.video_product_buy).performClick();
        TestBackend.await(() -> sheet(ConfirmPayDialog.class) != null);
        View confirm = sheet(ConfirmPayDialog.class).findViewById(android.R.id.content);
        // Either the hint or the address block becoming visible means the default-address answer
        // has arrived.
        TestBackend.await(() -> confirm.findViewById(R.id.confirm_pay_address_hint).getVisibility() == View.VISIBLE
                || confirm.findViewById(R.id.confirm_pay_address_layout).getVisibility() == View.VISIBLE);
        return confirm;
    }

    private int orders(String userId) {
        int n = 0;
        for (JsonElement o : server.data().getAsJsonArray("orders")) {
            // Counts the server's orders whose user_id equals the given id.
            n += o.getAsJsonObject().get("user_id").getAsString().equals(userId) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void addToCartPutsTheChosenSkuAndCountInTheCart() {
        View sheet = buySheet("token-creator", "1");
        RadioGroup skus = sheet.findViewById(R.id.video_product_sku_group);
        // The second SKU has a stock of 3.
        skus.getChildAt(1).performClick();
        assertEquals("3", text(sheet, R.id.video_product_stock));
        // Three taps on plus end at a quantity of 3 and leave the limit toast.
        for (int i = 0; i < 3; i++) {
            sheet.findViewById(R.id.plus).performClick();
        }
        assertEquals("3", text(sheet, R.id.quantity));
        assertEquals("已达上限，不能再买更多啦", ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.video_product_cart).performClick();
        // The cart is keyed by the creator's id "1" and holds one line for SKU 1002, with a count
        // of 3.
        TestBackend.await(() -> server.data().getAsJsonObject("carts").has("1"));
        JsonArray cart = server.data().getAsJsonObject("carts").getAsJsonArray("1");
        assertEquals(1, cart.size());
        assertEquals("1002", cart.get(0).getAsJsonObject().get("sku_id").getAsString());
        assertEquals(3, cart.get(0).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void buyNowWithoutAddressShowsTheHintAndRefusesToPay() {
        View confirm = confirmSheet("token-creator", "1");
        // The creator has no default address, so the hint shows.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirm_pay_address_hint).getVisibility());

        confirm.findViewById(R.id.confirm_pay_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        // Without an address, paying is refused and no order is created for user "1".
        assertEquals(0, orders("1"));
    }

    @Test
    public void unpaidAnswerCreatesTheOrderAndShowsTheFailureToast() {
        List<String> busResults = new ArrayList<>();
        // Records every text payload posted on the bus, giving the payment outcomes in order.
        RxBus.getInstance().toObservable(TextPayload.class).subscribe(p -> busResults.add(p.getText()));
        int before = orders("2");
        View confirm = confirmSheet("token-viewer", "5");
        assertEquals("王小明", text(confirm, R.id.confirm_pay_address_name));

        confirm.findViewById(R.id.confirm_pay_btn).performClick();
        String failed = confirm.getContext().getString(R.string.pay_failed);
        // An unpaid answer shows the failure toast from the app's resources.
        TestBackend.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, orders("2"));
        // The order is still created, the bus gets "cancel", and no success sheet opens.
        assertEquals("[cancel]", busResults.toString());
        assertNull(sheet(PaySuccessDialog.class));

        // Paying again with the other channel asks a charge of that channel for the same order.
        confirm.findViewById(R.id.confirm_pay_select_pay).performClick();
        sheet(PayChannelDialog.class).findViewById(R.id.pay_channel_wx_rl).performClick();
        confirm.findViewById(R.id.confirm_pay_btn).performClick();
        // The second payment's outcome is the second bus entry.
        TestBackend.await(() -> busResults.size() == 2);
        List<String> channels = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> c : server.data().getAsJsonObject("charges").entrySet()) {
            channels.add(c.getValue().getAsJsonObject().get("channel").getAsString());
        }
        // Two charges, one per channel, for a single order: the count stays at before + 1.
        assertEquals("[alipay, wx]", channels.toString());
        assertEquals(before + 1, orders("2"));
    }

    @Test
    public void successShowsTheSheetWithTotalPlusDeliveryFee() {
        // Makes the next payment answer a success.
        Pingpp.setNextResultForTest("success");
        View confirm = confirmSheet("token-viewer", "5");
        // 69.00 for the helmet plus 8.00 delivery: the seller's free delivery starts at 200.00.
        assertEquals("¥77.00", text(confirm, R.id.confirm_pay_total_price));

        confirm.findViewById(R.id.confirm_pay_btn).performClick();
        TestBackend.await(() -> sheet(PaySuccessDialog.class) != null);
        PaySuccessDialog success = sheet(PaySuccessDialog.class);
        assertNotNull(success);
        // The success sheet shows the same total as the confirm sheet.
        assertEquals("¥77.00", text(success.findViewById(android.R.id.content), R.id.pay_success_price));
    }
}
