/*
 * Tests the cart tab, checkout and payment flows under Robolectric. Each test checks the views and
 * also the JSON the server holds under carts."2" and in the orders array. setUp starts the server,
 * logs in and clears the application-wide cart. It then adds a CartFragment to a BaseActivity and
 * waits until the fragment's load has set a new cart on XpaiApplication. The row helpers find a
 * SKU's position in that cart and bind its child view straight from the ExpandableListView
 * adapter. Checkout tests follow the Intents that screens start, the pay popup and the result
 * queued on Pingpp.
 */
package tv.teldetia.VideoShop.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.ProductBean;
import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.business.cart.activity.StatementsActivity;
import tv.teldetia.VideoShop.business.cart.helper.CartSelectionHelper;
import tv.teldetia.VideoShop.business.order.activity.OrderListActivity;
import tv.teldetia.VideoShop.business.pay.activity.PaySuccessActivity;
import tv.teldetia.VideoShop.business.product.activity.ProductListActivity;
import tv.teldetia.VideoShop.fragments.cart.CartFragment;
import tv.teldetia.VideoShop.testing.TestBackend;
import tv.teldetia.VideoShop.util.FormatUtil;

/** The cart tab, checkout and payment against the backend stand-in (user 2). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private BackendServer server;
    private BaseActivity main;
    private CartFragment fragment;
    /**
     * The fragment's root view, kept after the first load so helpers can find the list and totals.
     */
    private View cartView;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login("token-viewer");
        // Cleared first so the wait below passes only once the fragment has loaded a cart of its
        // own.
        XpaiApplication.setCart(null);
        // Hosted as MainActivity hosts its tabs: added, then hidden and shown.
        main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = new CartFragment();
        // commitNow runs the transaction before returning, so the fragment's view exists on the
        // next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestBackend.await(() -> XpaiApplication.getCart() != null);
        cartView = fragment.getView();
    }

    private void hideAndShow() {
        // Each step is committed at once, so the fragment really goes hidden and then visible,
        // which makes the tab reload the cart.
        main.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
    }

    private SkuBean item(String sku) {
        for (SellersBean seller : XpaiApplication.getCart().getSellers()) {
            // Searches the cart the app currently holds and returns null once a SKU is gone.
            for (SkuBean item : seller.getItems()) if (item.getSkuId().equals(sku)) return item;
        }
        return null;
    }

    private JsonObject serverItem(String sku) {
        // Reads the server's live cart array, so edits made here are what the server serves next.
        for (JsonElement e : server.data().getAsJsonObject("carts").getAsJsonArray("2")) {
            if (e.getAsJsonObject().get("sku_id").getAsString().equals(sku)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Taps a button of the SKU's row as the cart list binds it. */
    private void tapRow(String sku, int buttonId) {
        row(sku, null).findViewById(buttonId).performClick();
    }

    /** The SKU's row as the cart list binds it, into a recycled row when one is given. */
    private View row(String sku, View recycled) {
        ExpandableListView list = (ExpandableListView) cartView.findViewById(R.id.cart_list);
        CartResponse cart = XpaiApplication.getCart();
        for (int g = 0; g < cart.getSellers().size(); g++) {
            for (int c = 0; c < cart.getSellers().get(g).getItems().size(); c++) {
                if (cart.getSellers().get(g).getItems().get(c).getSkuId().equals(sku)) {
                    // Group and child positions come from the order of the application cart, which
                    // the adapter is expected to share. isLastChild is always passed as false.
                    return list.getExpandableListAdapter().getChildView(g, c, false, recycled, list);
                }
            }
        }
        // Fails the test when the SKU is in no seller's items.
        throw new AssertionError("no row for " + sku);
    }

    @Test
    public void soldOutRowRecycledForASellableItemCanBeChecked() {
        View row = row("1004", null);
        // SKU 1004 is sold out, so its check box is disabled.
        assertFalse(row.findViewById(R.id.id_good_check).isEnabled());
        row("1001", row);
        // Binding a sellable item into that same view must enable the check box again rather than
        // keep the sold-out state.
        assertTrue(row.findViewById(R.id.id_good_check).isEnabled());
    }

    @Test
    public void sellerToggleWithOneItemUncheckedClearsEveryItem() {
        SellersBean seller = XpaiApplication.getCart().getSellers().get(0); // 1003 checked, 1001 not
        // The seller is marked selected although one of its items is not.
        seller.setSelected(true);
        // The toggle turns the seller off, and every item must follow it to unselected.
        CartSelectionHelper.toggleSelectAll(seller);
        for (SkuBean item : seller.getItems()) assertFalse(item.getSkuId(), item.isSelected());
        assertFalse(seller.isSelected());
    }

    private static PopupWindow popup() {
        // Answers the most recent popup the application has shown, or null before any.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private int orderCount() {
        return server.data().getAsJsonArray("orders").size();
    }

    @Test
    public void cartTabShowsServerCart() {
        CartResponse cart = XpaiApplication.getCart();
        ExpandableListView list = (ExpandableListView) cartView.findViewById(R.id.cart_list);
        assertEquals(cart.getSellers().size(), list.getExpandableListAdapter().getGroupCount());
        // The seeded cart has at least two sellers.
        assertTrue(cart.getSellers().size() >= 2);
        int items = 0;
        for (SellersBean seller : cart.getSellers()) items += seller.getItems().size();
        assertEquals(server.data().getAsJsonObject("carts").getAsJsonArray("2").size(), items);
        // Formats the cart total exactly as the view is expected to.
        assertEquals(FormatUtil.formatPrice("" + cart.getTotal()), ((TextView) cartView.findViewById(R.id.cart_total)).getText().toString());
    }

    @Test
    public void plusRefusedBeyondStockAndCountedWithinIt() {
        serverItem("1003").addProperty("count", 20); // its stock
        hideAndShow(); // the tab shown again reloads the cart
        // Waits until the reload has picked up the count of 20.
        TestBackend.await(() -> item("1003").getCount() == 20);
        tapRow("1003", R.id.plus);
        assertEquals("已达上限，不能再买更多啦", ShadowToast.getTextOfLatestToast());
        // The refused plus must not reach the server.
        assertEquals(20, serverItem("1003").get("count").getAsInt());

        tapRow("1001", R.id.plus);
        // One plus on 1001 must raise its server count to 2.
        TestBackend.await(() -> serverItem("1001").get("count").getAsInt() == 2);
    }

    @Test
    public void deleteRemovesRow() {
        ExpandableListView list = (ExpandableListView) cartView.findViewById(R.id.cart_list);
        // Row count of the first seller before the delete.
        int rows = list.getExpandableListAdapter().getChildrenCount(0);
        tapRow("1001", R.id.id_delete);
        TestBackend.await(() -> item("1001") == null);
        // The first seller loses exactly one row.
        assertEquals(rows - 1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(null, serverItem("1001"));
    }

    private StatementsActivity openCheckout() {
        cartView.findViewById(R.id.cart_settle).performClick();
        // Settle must start StatementsActivity, and the test builds it from that Intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StatementsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StatementsActivity.class, intent).setup().get();
    }

    @Test
    public void checkoutWithoutAddressRefuses() {
        // Emptying the address array leaves checkout with no address.
        server.data().getAsJsonObject("addresses").add("2", new JsonArray());
        StatementsActivity checkout = openCheckout();
        TestBackend.await(() -> checkout.findViewById(R.id.id_address_tip).getVisibility() == View.VISIBLE);
        int orders = orderCount();
        checkout.findViewById(R.id.id_btn_pay).performClick();
        assertEquals("请填写你的收货地址~", ShadowToast.getTextOfLatestToast());
        // No order may be created without an address.
        assertEquals(orders, orderCount());
    }

    /** Opens checkout with the default address and submits: the order is created and the pay sheet shows. */
    private PopupWindow paySheet(StatementsActivity checkout) {
        // Waits until the default address is shown, since the pay button needs an address.
        TestBackend.await(() -> checkout.findViewById(R.id.id_address_content).getVisibility() == View.VISIBLE);
        int orders = orderCount();
        checkout.findViewById(R.id.id_btn_pay).performClick();
        TestBackend.await(() -> popup() != null && popup().isShowing());
        // Submitting must add at least one order on the server before the sheet appears.
        assertTrue(orderCount() > orders);
        return popup();
    }

    @Test
    public void checkoutCreatesOrderAndPaidOpensSuccessWithAmount() {
        CartResponse cart = XpaiApplication.getCart();
        // Expected amount is the item total plus the delivery fee, read before checkout; a total
        // of 9900 with a fee of 1000 expects formatPrice("10900").
        int total = cart.getTotal() + cart.getDelivery_fee();
        StatementsActivity checkout = openCheckout();
        PopupWindow sheet = paySheet(checkout);
        // Queues the result that the next Pingpp payment returns.
        Pingpp.setNextResultForTest("success");
        sheet.getContentView().findViewById(R.id.id_btn_pay).performClick();
        TestBackend.await(checkout::isFinishing);
        // The sheet must be dismissed once payment succeeds.
        assertTrue(!sheet.isShowing());
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, next).setup().get();
        // The success screen must show that same total plus fee.
        assertEquals(FormatUtil.formatPrice("" + total), ((TextView) success.findViewById(R.id.id_order_total)).getText().toString());
    }

    @Test
    public void paySheetPaysByRemoteKeys() {
        StatementsActivity checkout = openCheckout();
        View sheet = paySheet(checkout).getContentView();
        Pingpp.setNextResultForTest("success");
        // requestFocus returning true proves the pay button can take focus from a remote.
        assertTrue(sheet.findViewById(R.id.id_btn_pay).requestFocus());
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // DPAD_CENTER down and up on the sheet clicks the focused pay button, and the wait that
        // follows is the same as for a tap.
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        TestBackend.await(checkout::isFinishing);
    }

    @Test
    public void givingUpPaymentOpensUnpaidOrders() {
        StatementsActivity checkout = openCheckout();
        // Closing the sheet asks whether to give up the payment.
        paySheet(checkout).getContentView().findViewById(R.id.id_close).performClick();
        // The dialog just shown is the confirmation asked for by the close.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，真的要放弃付款吗？", ((TextView) dialog.findViewById(com.android.commonui.R.id.dialog_title)).getText().toString());
        ((ViewGroup) dialog.findViewById(com.android.commonui.R.id.button_layout)).getChildAt(0).performClick(); // 去意已决
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        // The order list is opened on the tab named by OrderTab.PAID's enum name in the "page"
        // extra.
        assertEquals(OrderListActivity.OrderTab.PAID.name(), next.getStringExtra("page"));
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void coudanListsSellerProductsAndBuyingAddsToCart() {
        tapRow("1004", R.id.id_footer); // last row of seller 1, short of free shipping
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The footer started the product list from main, and the test builds it from that Intent.
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        ListView list = (ListView) products.findViewById(R.id.product_list);
        // Waits for the seller's products to load.
        TestBackend.await(() -> list.getAdapter().getCount() > 0);
        assertEquals("碎花连衣裙", ((ProductBean) list.getAdapter().getItem(0)).getName());
        // Buys the first product straight from its freshly bound row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.id_btn_buy).performClick();
        TestBackend.await(() -> "成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The purchase lands on SKU 1001's cart line, whose server count becomes 2.
        assertEquals(2, serverItem("1001").get("count").getAsInt());
        // The footer total uses the string resource with the cart total formatted after the
        // purchase.
        assertEquals(products.getString(R.string.product_cart_total, FormatUtil.formatPrice("" + XpaiApplication.getCart().getTotal())),
                ((TextView) products.findViewById(R.id.product_cart_total)).getText().toString());
    }
}
