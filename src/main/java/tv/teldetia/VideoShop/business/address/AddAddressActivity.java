/*
 * Shows an address form for a new address or for a passed-in one, using AddressEditView, and acts
 * when that view reports a save through AddressSavedListener. The isOrder extra selects what
 * happens after a save. From the order flow, it opens StatementsActivity with the saved address,
 * posts an AddressPayload event carrying it and closes. Otherwise it simply closes.
 */
package tv.teldetia.VideoShop.business.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import framework.event.payload.AddressPayload;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.listener.AddressSavedListener;
import tv.teldetia.VideoShop.business.address.view.AddressEditView;
import tv.teldetia.VideoShop.business.cart.activity.StatementsActivity;
import tv.teldetia.VideoShop.widget.TitleBar;

public class AddAddressActivity extends BaseActivity implements AddressSavedListener {

    private LinearLayout contentLayout;
    private TitleBar titleBar;
    /**
     * Boxed Boolean, but setupViews always assigns it from getBooleanExtra, so it is non-null when
     * onAddressSaved unboxes it.
     */
    private Boolean isOrder = false;

    public static void start(Context context, Boolean isOrder) {
        Intent intent = new Intent(context, AddAddressActivity.class);
        intent.putExtra("isOrder", isOrder);
        context.startActivity(intent);
    }

    /**
     * The address goes into a Bundle added with putExtras; setupViews reads it back with
     * getSerializableExtra under the same key, so the two key strings must match.
     */
    public static void startWithAddress(Context context, AddressBean addressBean, Boolean isOrder) {
        Intent intent = new Intent(context, AddAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("addressBean", addressBean);
        intent.putExtra("isOrder", isOrder);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);

        setupViews();
    }

    @Override
    public void setupViews() {
        isOrder = getIntent().getBooleanExtra("isOrder", false);
        // Null when the screen was opened with start, since only startWithAddress adds this extra.
        AddressBean addressBean = (AddressBean) getIntent().getSerializableExtra("addressBean");

        contentLayout = (LinearLayout) findViewById(R.id.content);
        titleBar = (TitleBar) findViewById(R.id.id_title_bar);
        titleBar.setTitle("新建收货地址");
        // Both branches build the same view and differ only in passing addressBean or null.
        if (addressBean != null) {
            AddressEditView addressEditView = new AddressEditView(this, addressBean, this);
            contentLayout.addView(addressEditView);
        } else {
            AddressEditView addressEditView = new AddressEditView(this, null, this);
            contentLayout.addView(addressEditView);
        }
    }


    @Override
    public void onAddressSaved(AddressBean bean) {
        // The address is handed on twice, once directly to StatementsActivity and once as an event
        // for other listeners, before this screen closes.
        if (isOrder) {
            StatementsActivity.startWithAddress(this, bean);
            AddressPayload payload = new AddressPayload();
            payload.setAddress(bean);
            postEvent(payload);
            finish();
        } else {
            finish();
        }
    }
}
