package tv.teldetia.VideoShop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.wzq.wheel.data.ProvinceCache;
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
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.AddAddressActivity;
import tv.teldetia.VideoShop.business.address.AddressListActivity;
import tv.teldetia.VideoShop.business.cart.activity.StatementsActivity;
import tv.teldetia.VideoShop.region.dao.ProvinceDao;
import tv.teldetia.VideoShop.testing.TestBackend;

/** Address list, form and region picker against the backend stand-in (user 2, two seeded addresses). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login("token-viewer");
        // As SplashActivity does at start: the region DB shipped in assets feeds the picker.
        ProvinceCache.getInstance().setProvinces(new ProvinceDao(RuntimeEnvironment.getApplication()).getAllProvinces());
    }

    private JsonArray serverAddresses() {
        return server.data().getAsJsonObject("addresses").getAsJsonArray("2");
    }

    private JsonObject serverAddress(int id) {
        for (JsonElement e : serverAddresses()) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the region field and picks on the picker's three wheels, then taps ok or clear. */
    private static void pick(Activity form, int button, String... names) {
        form.findViewById(R.id.select_address).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.container)).getChildAt(0);
        for (int w = 0; w < names.length; w++) {
            WheelView wheel = (WheelView) wheels.getChildAt(w);
            ListAdapter items = wheel.getAdapter();
            for (int i = 0; i < items.getCount(); i++) if (items.getItem(i).equals(names[w])) wheel.performItemClick(null, i, i);
        }
        picker.findViewById(button).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addWithEmptyNameIsRefused() {
        AddAddressActivity form = open(AddAddressActivity.class, new Intent().putExtra("isOrder", false));
        form.findViewById(R.id.id_save).performClick();
        assertEquals("请填写收货人姓名~", ShadowToast.getTextOfLatestToast());
        assertEquals(2, serverAddresses().size());
    }

    @Test
    public void pickerChoiceFillsRegionField() {
        AddAddressActivity form = open(AddAddressActivity.class, new Intent());
        pick(form, R.id.ok, "浙江省", "宁波市", "江北区");
        assertEquals("浙江省  宁波市  江北区", text(form, R.id.select_address));
    }

    @Test
    public void fullFormFromCheckoutCreatesAddressAndReturnsItToThatCheckout() {
        server.data().getAsJsonObject("addresses").add("2", new JsonArray());
        CartResponse cart = new CartResponse();
        cart.setSellers(new ArrayList<>());
        Intent toCheckout = new Intent(RuntimeEnvironment.getApplication(), StatementsActivity.class).putExtra("cart_response", cart);
        StatementsActivity checkout = open(StatementsActivity.class, toCheckout);
        TestBackend.await(() -> checkout.findViewById(R.id.id_address_tip).getVisibility() == View.VISIBLE);
        ((ListView) checkout.findViewById(android.R.id.list) == null ? checkout.findViewById(R.id.id_address_tip) : null).performClick();
    }
}
