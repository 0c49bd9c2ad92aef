/*
 * Exercises the address list, the add/edit form and the three-wheel region picker under
 * Robolectric. Each test checks the screens and also the JSON the server keeps under
 * addresses."2". setUp starts and logs in to the server, launches a host activity and fills the
 * picker's province cache. Tests then open screens with open, fill them with type and pick, and
 * read results back with serverAddresses and serverAddress. Network-driven changes are awaited
 * with TestBackend.await on a condition rather than asserted at once.
 */
package tv.teldetia.VideoShop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.wzq.wheel.data.ProvinceCache;
import com.github.wzq.wheel.models.Address;
import com.github.wzq.wheel.views.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.AddAddressActivity;
import tv.teldetia.VideoShop.business.address.AddressListActivity;
import tv.teldetia.VideoShop.business.address.view.AddressEditView;
import tv.teldetia.VideoShop.business.cart.activity.StatementsActivity;
import tv.teldetia.VideoShop.region.dao.ProvinceDao;
import tv.teldetia.VideoShop.testing.TestBackend;

/** Address list, form and region picker against the backend stand-in (user 2, two seeded addresses). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * The server's data() is live, mutable JSON: tests seed it before opening screens and inspect
     * it after the app writes.
     */
    private BackendServer server;
    /**
     * Used as the launching context for startWithCart and startWithAddress, whose Intents are then
     * read back with shadowOf(host).getNextStartedActivity.
     */
    private Activity host;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login("token-viewer");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get(); // starts the screens under test
        // As SplashActivity does at start: the region DB shipped in assets feeds the picker.
        ProvinceCache.getInstance().setProvinces(new ProvinceDao(RuntimeEnvironment.getApplication()).getAllProvinces());
    }

    private JsonArray serverAddresses() {
        // Returns the array object itself, so a test that replaces it with add("2", new
        // JsonArray()) changes what later calls see.
        return server.data().getAsJsonObject("addresses").getAsJsonArray("2");
    }

    private JsonObject serverAddress(int id) {
        // Compares the "id" field as an int and returns null when no entry matches, which the
        // delete test relies on.
        for (JsonElement e : serverAddresses()) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views are attached
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the region field and picks on the picker's three wheels, then taps ok or clear. */
    private static void pick(Activity form, int button, String... names) {
        form.findViewById(R.id.select_address).performClick();
        // Tapping the region field shows the picker in a popup window, and the most recent popup
        // the application shadow recorded is taken as that picker.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The wheels sit in the container's first child, in order, so names[0] goes to the first
        // wheel, names[1] to the second and so on.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.container)).getChildAt(0);
        for (int w = 0; w < names.length; w++) {
            WheelView wheel = (WheelView) wheels.getChildAt(w);
            // Each wheel's adapter is read only after the earlier wheels were clicked, so a wheel
            // whose items depend on an earlier choice is searched in its current list.
            ListAdapter items = wheel.getAdapter();
            // A name that is not found leaves that wheel untouched; with no names at all only the
            // button is tapped.
            for (int i = 0; i < items.getCount(); i++) if (items.getItem(i).equals(names[w])) wheel.performItemClick(null, i, i);
        }
        picker.findViewById(button).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addWithEmptyNameIsRefused() {
        // The form is saved with every field empty.
        AddAddressActivity form = open(AddAddressActivity.class, new Intent().putExtra("isOrder", false));
        form.findViewById(R.id.id_save).performClick();
        assertEquals("请填写收货人姓名~", ShadowToast.getTextOfLatestToast());
        // The refused save must post nothing, so the seeded count of two stays.
        assertEquals(2, serverAddresses().size());
    }

    @Test
    public void pickerChoiceFillsRegionField() {
        AddAddressActivity form = open(AddAddressActivity.class, new Intent());
        pick(form, R.id.ok, "浙江省", "宁波市", "江北区");
        // The field joins the three picked names with two spaces between each.
        assertEquals("浙江省  宁波市  江北区", text(form, R.id.select_address));
    }

    @Test
    public void fullFormFromCheckoutCreatesAddressAndReturnsItToThatCheckout() {
        // Emptying the array makes checkout show the no-address tip instead of an address.
        server.data().getAsJsonObject("addresses").add("2", new JsonArray());
        CartResponse cart = new CartResponse();
        // An empty seller list is enough for startWithCart to build the checkout Intent.
        cart.setSellers(new ArrayList<>());
        StatementsActivity.startWithCart(host, cart);
        // Building checkout from the Intent host started carries whatever extras startWithCart put
        // on it.
        StatementsActivity checkout = open(StatementsActivity.class, shadowOf(host).getNextStartedActivity());
        View tip = checkout.findViewById(R.id.id_address_tip);
        // The tip only becomes visible after checkout has loaded the (empty) address list.
        TestBackend.await(() -> tip.getVisibility() == View.VISIBLE);
        ((View) tip.getParent()).performClick(); // the address header: no address yet, so add one

        // The form is opened from checkout's own Intent, so any extras marking it as started from
        // checkout reach it.
        AddAddressActivity form = open(AddAddressActivity.class, shadowOf(checkout).getNextStartedActivity());
        type(form, R.id.people, "李雷");
        type(form, R.id.phone, "13900000009");
        // The same name is picked on the first two wheels.
        pick(form, R.id.ok, "上海市", "上海市", "徐汇区");
        type(form, R.id.street, "漕溪北路1号");
        form.findViewById(R.id.id_save).performClick();
        // The form finishing is taken as the sign that the save request completed.
        TestBackend.await(form::isFinishing);
        // Index 0 works because the array was emptied above, so the new address is its only entry.
        JsonObject saved = serverAddresses().get(0).getAsJsonObject();
        assertEquals("李雷", saved.get("receiver_name").getAsString());
        // The county code must come from the picked district.
        assertEquals("310104", saved.get("county_code").getAsString());

        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(StatementsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0); // the running checkout, not a new one
        // Checkout shows the address content only after it has received the new address.
        TestBackend.await(() -> checkout.findViewById(R.id.id_address_content).getVisibility() == View.VISIBLE);
        assertEquals("李雷", text(checkout, R.id.id_address_name));
    }

    @Test
    public void clearKeepsTheRegionOfAnEditedAddress() {
        // The bean is parsed from the server's own JSON for address 2, so the form starts with the
        // stored fields, region code included.
        AddressBean bean = new com.google.gson.Gson().fromJson(serverAddress(2), AddressBean.class);
        AddAddressActivity.startWithAddress(host, bean, false);
        AddAddressActivity form = open(AddAddressActivity.class, shadowOf(host).getNextStartedActivity());
        // Clear is tapped without turning any wheel.
        pick(form, R.id.clear);
        type(form, R.id.street, "文三路100号");
        form.findViewById(R.id.id_save).performClick();
        // Waits until the edit has reached the server, then checks that the region was not wiped.
        TestBackend.await(() -> "文三路100号".equals(serverAddress(2).get("address").getAsString()));
        // Must still hold the code address 2 had before the edit.
        assertEquals("330106", serverAddress(2).get("county_code").getAsString());
    }

    private ListView openList() {
        AddressListActivity list = open(AddressListActivity.class, new Intent());
        ListView listView = (ListView) list.findViewById(R.id.address_list);
        // Waiting for the adapter count to match the server array means the list has bound the
        // loaded data, not an empty first state.
        TestBackend.await(() -> listView.getAdapter().getCount() == serverAddresses().size());
        return listView;
    }

    /** Taps a button of the row of that address as the list binds it. */
    private static void tapRow(ListView listView, int addressId, int button) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AddressBean) adapter.getItem(i)).getId() == addressId) {
                // The row is bound fresh (null convertView) by the adapter, so the click hits the
                // listener this binding set.
                adapter.getView(i, null, listView).findViewById(button).performClick();
                return;
            }
        }
        // Fails the test when no row holds that address.
        throw new AssertionError("no row for address " + addressId);
    }

    @Test
    public void setDefaultAndDeleteReachTheirEndpoints() {
        ListView listView = openList();
        tapRow(listView, 2, R.id.id_is_def);
        // Address 2 must be at position 0 once the new default is applied.
        TestBackend.await(() -> ((AddressBean) listView.getAdapter().getItem(0)).getId() == 2); // moved to the top
        // On the server "type" is 1 for the default address and 0 for the others.
        assertEquals(1, serverAddress(2).get("type").getAsInt());
        assertEquals(0, serverAddress(1).get("type").getAsInt());

        tapRow(listView, 1, R.id.id_delete);
        TestBackend.await(() -> listView.getAdapter().getCount() == 1);
        // serverAddress answers null once the entry is removed.
        assertEquals(null, serverAddress(1));
        assertEquals(1, serverAddresses().size());
    }

    @Test
    public void defaultIconOfARecycledRowDoesNothing() {
        ListView listView = openList();
        ListAdapter adapter = listView.getAdapter();
        View row = adapter.getView(1, null, listView); // not the default
        adapter.getView(0, row, listView); // the default, in that recycled row
        // performClick returns false when no click listener is attached, so the default row bound
        // into a recycled non-default row must drop the listener it had.
        assertFalse(row.findViewById(R.id.id_is_def).performClick());
    }

    @Test
    public void formBuiltWithoutListenerSaves() {
        // The view is built directly on the host with no listener set, and saving must still work.
        AddressEditView form = new AddressEditView(host);
        ((EditText) form.findViewById(R.id.people)).setText("韩梅梅");
        ((EditText) form.findViewById(R.id.phone)).setText("13900000008");
        ((EditText) form.findViewById(R.id.street)).setText("文一路1号");
        // Builds the region the picker would deliver and hands it to onAddressPicked in place of
        // turning the wheels.
        Address region = new Address();
        region.setProvince("浙江省");
        region.setCity("杭州市");
        region.setDistrict("西湖区");
        region.setCode(330106);
        form.onAddressPicked(region);
        form.findViewById(R.id.id_save).performClick();
        // Any toast ends the wait, and its text is then checked.
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("地址保存成功", ShadowToast.getTextOfLatestToast());
        // The two seeded addresses plus the new one.
        assertEquals(3, serverAddresses().size());
    }

    @Test
    public void emptyListShowsItsEmptyView() {
        // With the array emptied first, openList waits for a count of zero.
        server.data().getAsJsonObject("addresses").add("2", new JsonArray());
        ListView listView = openList();
        // isShown needs the empty view and all of its ancestors to be visible.
        assertTrue(listView.getEmptyView().isShown());
    }
}
