/*
 * Drives the checkout screen for a cart. It reads a serialized CartResponse from the launch
 * intent, lists its sellers in a list whose groups stay expanded with an address header on top,
 * and shows the cart total plus the delivery fee. On creation it fetches the default address, and
 * an AddressPayload event can replace it later. The pay button needs an address before it creates
 * one order request for all sellers. The result opens the pay popup, and a "success" TextPayload
 * closes the popup, opens the success screen with the same total and finishes this screen.
 */
package tv.teldetia.VideoShop.business.cart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import framework.http.base.ApiError;
import framework.event.Payload;
import framework.event.payload.AddressPayload;
import framework.event.payload.TextPayload;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.AddressApi;
import tv.teldetia.VideoShop.api.client.OrderApi;
import tv.teldetia.VideoShop.api.entity.request.bean.RequestCreateOrderBean;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.api.entity.response.NeedPayResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.AddAddressActivity;
import tv.teldetia.VideoShop.business.address.AddressListActivity;
import tv.teldetia.VideoShop.business.cart.adapter.StatementSellerAdapter;
import tv.teldetia.VideoShop.business.cart.view.AddressHeaderView;
import tv.teldetia.VideoShop.business.pay.activity.PaySuccessActivity;
import tv.teldetia.VideoShop.business.pay.view.PayPopupWindow;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.commonui.toast.CommonToast;

public class StatementsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the serialized cart. onCreate reads it and calls getSellers on the result
     * right away, so the screen cannot be created without it.
     */
    private static final String CART_RESPONSE_KEY = "cart_response";
    private static final String ADDRESS_KEY = "address";
    private PullToRefreshExpandableListView refreshList;
    private ExpandableListView listView;
    private AddressHeaderView addressHeader;
    private TextView totalPriceView;
    private StatementSellerAdapter adapter;
    private CartResponse cartResponse;
    /**
     * Shipping address for the order. It stays null until the default-address request or an
     * AddressPayload fills it, and the pay button sends no order while it is null.
     */
    private AddressBean address;
    private RequestCreateOrderBean orderRequest;
    private PayPopupWindow payPopup;
    private TextView subtotalView;

    /**
     * Only this launcher puts in the cart extra that onCreate reads.
     */
    public static void startWithCart(Context context, CartResponse cartResponse) {
        Intent intent = new Intent(context, StatementsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CART_RESPONSE_KEY, cartResponse);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithAddress(Context context, AddressBean address) {
        Intent intent = new Intent(context, StatementsActivity.class);
        // SINGLE_TOP with CLEAR_TOP returns to the running checkout (and its cart) instead of
        // recreating it; the address itself arrives as an AddressPayload.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ADDRESS_KEY, address);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statements);
        context = this;
        // Address changes arrive in onEvent, which writes them into address and the header.
        subscribe(AddressPayload.class);
        // The payment result (Ping++ via BaseActivity) arrives as a TextPayload.
        subscribe(TextPayload.class);
        cartResponse = (CartResponse) getIntent().getSerializableExtra(CART_RESPONSE_KEY);

        addressHeader = new AddressHeaderView(this);

        // With no known address, a tap adds a first one; otherwise it opens the list to pick
        // another.
        addressHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (address == null) {
                    AddAddressActivity.start(context, true);
                } else {
                    AddressListActivity.start(context, true);
                }
            }
        });

        // The adapter is built here because initViews attaches it to the list.
        adapter = new StatementSellerAdapter(this, cartResponse.getSellers());

        initViews();
        // Runs after initViews because it writes into totalPriceView, which initViews looks up.
        refreshPriceAndAddress();
    }

    public void initViews() {
        this.payPopup = new PayPopupWindow(this);
        // Consumes the back key, so the popup shows its exit dialog (once, on release) instead of
        // just closing. Other keys pass on.
        this.payPopup.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) payPopup.showExitDialog();
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        refreshList = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
        totalPriceView = (TextView) findViewById(R.id.id_total_price);
        findViewById(R.id.id_btn_pay).setOnClickListener(this);
        listView = refreshList.getRefreshableView();
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);

        // Returning true swallows group clicks, so no group can be collapsed. Together with the
        // loop below, every seller stays expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The count is taken right after setAdapter, before the header is added and while every
        // group is still collapsed, so it equals the number of seller groups.
        int groupCount = listView.getCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        listView.addHeaderView(addressHeader);
    }

    public void refreshPriceAndAddress() {
        // Integer sum of the cart total and the delivery fee, passed on as a string: a total of
        // 1990 and a fee of 500 give "2490". onEvent passes the same sum to the success screen.
        int totalPrice = cartResponse.getTotal() + cartResponse.getDelivery_fee();
        totalPriceView.setText(FormatUtil.formatPrice("" + totalPrice));

        // Asynchronous. Until it answers, address keeps its current value and the pay button may
        // refuse.
        AddressApi.getInstance().getDefaultAddress(
                new LoadingObserver<AddressBean>(new AbstractResultCallback<AddressBean>() {
                    @Override
                    public void onResult(AddressBean result) {
                        address = result;
                        addressHeader.setData(address);
                    }

                    @Override
                    public boolean accepts(ApiError error) {
                        boolean accepts = false;
                        switch (error.getError()) {
                            case "AddressNotExists":
                                addressHeader.showEmptyTip();
                                accepts = true;
                                break;
                        }

                        return accepts;
                    }
                }, context));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_btn_pay:
                // Without an address no order request is sent, and the toast asks the user to fill
                // in a receiving address.
                if (address == null) {
                    CommonToast.create(context).showMessage("请填写你的收货地址~");
                    return;
                }
                // Orders every seller in the cart in one request. The returned NeedPayResponse
                // feeds the pay popup, which is anchored to the list.
                OrderApi.getInstance(this).createCartOrder(
                        address.getId(), cartResponse.getSellers(), new LoadingObserver<>(
                                new ResultCallback<NeedPayResponse>() {
                                    @Override
                                    public void onResult(NeedPayResponse result) {
                                        payPopup.show(listView, result);
                                    }
                                }, context
                        )
                );
                break;
        }
    }

    @Override
    public <T extends Payload> void onEvent(T event) {
        // The base class handles the event first, then this screen checks for its own payload
        // types.
        super.onEvent(event);
        if (event instanceof AddressPayload) {
            address = ((AddressPayload) event).getAddress();
            addressHeader.setData(address);
        }

        if (event instanceof TextPayload) {
            // Only the "success" text acts here; any other text is ignored by this screen.
            switch (((TextPayload) event).getText()) {
                case "success":
                    payPopup.dismiss();
                    PaySuccessActivity.start(this, cartResponse.getTotal() + cartResponse.getDelivery_fee());
                    finish();
                    break;
            }
        }
    }
}
