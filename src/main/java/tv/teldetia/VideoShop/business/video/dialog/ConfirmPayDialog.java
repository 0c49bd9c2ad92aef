/*
 * Checkout sheet for one cart item. It shows the first seller's first SKU with price, count,
 * freight and a free-shipping note, plus the delivery address and a payment channel. It then
 * places the order and hands the payment to Pingpp. On binding, it subscribes to AddressPayload
 * events on the RxBus, dropping the subscription on dismiss, and it loads the default address. The
 * shown address can therefore change from the server response or from the child address dialogs.
 * Pressing pay creates the order once, requests a payment object for the chosen channel,
 * serializes it to JSON and starts payment; later presses reuse the stored order or payload.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import framework.event.RxBus;
import framework.event.payload.AddressPayload;
import framework.http.base.ApiError;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.AddressApi;
import tv.teldetia.VideoShop.api.client.OrderApi;
import tv.teldetia.VideoShop.api.client.PayApi;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.api.entity.response.NeedPayResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.business.video.activity.VideoPlayActivity;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.util.WeChatUtil;
import tv.teldetia.commonui.toast.CommonToast;

public class ConfirmPayDialog extends BaseDialog implements View.OnClickListener
{
    private Context context;
    private View anchorView;

    private TextView nameView;
    private TextView priceView;
    private TextView skuView;
    private TextView countView;
    private ImageView closeButton;
    private TextView addressHintView;
    private LinearLayout addressLayout;
    private TextView addressNameView;
    private TextView addressPhoneView;
    private TextView addressView;
    private TextView fareView;

    private TextView benefitView;
    private TextView totalView;
    private ImageView channelIconView;
    private TextView channelNameView;
    private Button payButton;
    private RelativeLayout selectAddressLayout;
    private LinearLayout selectPayLayout;
    private TextView addressTitleView;

    /**
     * total and count come from the cart and its first SKU. count is only displayed and is not
     * part of any sum here.
     */
    private int total, count;
    private SkuBean sku;
    private SellersBean seller;
    /**
     * deliveryFee decides which benefit note is shown and is added to the total when non-zero.
     * payChannelIndex mirrors payChannel as a PayChannelDialog constant and preselects that
     * dialog's row.
     */
    private int deliveryFee, payChannelIndex;
    /**
     * JSON form of the last payment object. It is replayed when pay is pressed again with the same
     * channel.
     */
    private String payPayload;
    /**
     * Id of the shown address, sent when the order is created. It is meaningful only while
     * hasAddress is true.
     */
    private int addressId;

    /**
     * These references are kept so onAddressChanged can close whichever child dialog is still
     * open.
     */
    private AddressSelectDialog addressSelectDialog;
    private AddAddressDialog addAddressDialog;

    /**
     * payChannel is the channel currently on screen. payloadChannel is the channel payPayload was
     * requested for. The two are compared on each pay press.
     */
    private PayApi.PayChannel payChannel, payloadChannel;
    /**
     * Response from the first successful order creation. It is reused to request a payment for
     * another channel without creating a second order.
     */
    private NeedPayResponse order;
    /**
     * paid becomes true once the server returns a payment object. After that, the pay button
     * replays the saved payPayload instead of creating another order, or asks a new one for the
     * same order when another channel was chosen, and address picking does nothing.
     */
    private boolean hasAddress, paid = false;


    public ConfirmPayDialog(View anchorView, Context context, CartResponse cartResponse)
    {
        super(context);

        // Only the first seller and that seller's first item are read. An empty list here throws
        // IndexOutOfBoundsException.
        this.seller = cartResponse.getSellers().get(0);
        this.sku = seller.getItems().get(0);
        this.anchorView = anchorView;
        this.deliveryFee = cartResponse.getDelivery_fee();
        this.total = cartResponse.getTotal();
        this.count = sku.getCount();
        this.context = context;

        // Every field that bindViews reads is set above this call, because setupWindow reaches
        // bindViews through onContentViewCreated.
        setupWindow();
    }

    private void bindViews(View view)
    {
        // Events are observed on the main thread, because onAddressChanged changes views.
        final Subscription subscription = RxBus.getInstance().toObservable(AddressPayload.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AddressPayload>()
                {
                    @Override
                    public void call(AddressPayload addressPayload)
                    {
                        if (addressPayload != null)
                        {
                            onAddressChanged(addressPayload);
                        }
                    }
                });
        // The subscription lasts as long as the dialog and is released when it closes, so a
        // dismissed dialog receives no more address events.
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                subscription.unsubscribe();
            }
        });

        //获取默认地址
        loadDefaultAddress();

        nameView = (TextView) view.findViewById(R.id.confirm_pay_name);
        priceView = (TextView) view.findViewById(R.id.confirm_pay_price);
        skuView = (TextView) view.findViewById(R.id.confirm_pay_sku);
        countView = (TextView) view.findViewById(R.id.confirm_pay_num);
        closeButton = (ImageView) view.findViewById(R.id.confirm_pay_close);
        addressHintView = (TextView) view.findViewById(R.id.confirm_pay_address_hint);
        addressLayout = (LinearLayout) view.findViewById(R.id.confirm_pay_address_layout);
        addressNameView = (TextView) view.findViewById(R.id.confirm_pay_address_name);
        addressPhoneView = (TextView) view.findViewById(R.id.confirm_pay_address_phone);
        addressView = (TextView) view.findViewById(R.id.confirm_pay_address);
        fareView = (TextView) view.findViewById(R.id.confirm_pay_fare);

        benefitView = (TextView) view.findViewById(R.id.confirm_pay_benefit);
        totalView = (TextView) view.findViewById(R.id.confirm_pay_total_price);
        channelIconView = (ImageView) view.findViewById(R.id.confirm_pay_channel_icon);
        channelNameView = (TextView) view.findViewById(R.id.confirm_pay_channel_name);
        payButton = (Button) view.findViewById(R.id.confirm_pay_btn);
        selectAddressLayout = (RelativeLayout) view.findViewById(R.id.confirm_pay_select_address);
        selectPayLayout = (LinearLayout) view.findViewById(R.id.confirm_pay_select_pay);
        addressTitleView = (TextView) view.findViewById(R.id.confirm_pay_address_title);

        nameView.setText(sku.getProductName());
        // The price line shows total alone, without the delivery fee.
        priceView.setText(FormatUtil.formatPrice("" + total));
        skuView.setText(sku.getSpecific());
        countView.setText("" + count);
        String fare = seller.getFreight() + "";
        fareView.setText(FormatUtil.formatPrice(fare));
        // Two cases, decided by deliveryFee. When it is zero, the note prints the free-freight
        // threshold: free_freight 9900 prints 99.0 through has_benefit, and the total shows total
        // alone. Otherwise, the note prints the amount still missing: threshold 9900 minus total
        // 6000 gives 3900, printed as 39.0 through no_benefit, and the total shows total plus
        // deliveryFee.
        if (deliveryFee == 0)
        {
            benefitView.setText(String.format(context.getString(R.string.has_benefit), (float) seller.getFree_freight() / 100));
            totalView.setText(FormatUtil.formatPrice("" + total));
        } else
        {
            // diff is a float, so dividing it by 100 keeps the fraction instead of truncating.
            float diff = seller.getFree_freight() - total;
            benefitView.setText(String.format(context.getString(R.string.no_benefit), diff / 100));
            totalView.setText(FormatUtil.formatPrice("" + (total + deliveryFee)));
        }

        // The default channel is WeChat when WeChatUtil reports it available, and Alipay
        // otherwise. showPayChannel also sets payChannel and payChannelIndex.
        if (WeChatUtil.isWeChatAvailable(context))
        {
            showPayChannel(PayApi.PayChannel.WX);
        }
        else
        {
            showPayChannel(PayApi.PayChannel.ALIPAY);
        }

        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        selectAddressLayout.setOnClickListener(this);
        selectPayLayout.setOnClickListener(this);
    }

    private void loadDefaultAddress()
    {
        AddressApi.getInstance().getDefaultAddress(new LoadingObserver<>(new AbstractResultCallback<AddressBean>()
        {
            @Override
            public boolean accepts(ApiError error)
            {
                // Only the AddressNotExists error is handled here. It hides the address block,
                // shows the hint, clears hasAddress and returns true to mark the error as handled.
                // Any other error returns false.
                if (error.getError().equalsIgnoreCase("AddressNotExists"))
                {
                    addressLayout.setVisibility(View.INVISIBLE);
                    addressHintView.setVisibility(View.VISIBLE);
                    hasAddress = false;

                    return true;
                }
                return false;
            }

            @Override
            public void onResult(AddressBean address)
            {
                showAddress(address);
            }
        }, context));
    }

    /**
     * Besides filling the views, this sets hasAddress and addressId, which the pay button's checks
     * and the order request rely on.
     */
    protected void showAddress(AddressBean address)
    {
        hasAddress = true;
        addressId = address.getId();
        addressLayout.setVisibility(View.VISIBLE);
        addressHintView.setVisibility(View.GONE);
        addressView.setText(address.getAddress());
        addressNameView.setText(address.getReceiverName());
        addressPhoneView.setText(address.getPhone());
        // Aligns the address title to the top of its parent and clears vertical centering, so the
        // title sits above the filled block. onAddressChanged adds the centering rule back when
        // the address is cleared.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addressTitleView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.confirm_pay_close:
                dismiss();
                break;
            case R.id.confirm_pay_select_address:
                // Once a payment object exists, the address is fixed and this click does nothing.
                if (!paid)
                {
                    // With an address, the list picker opens; without one, the add form opens.
                    // Either choice comes back through the bus subscription set up in bindViews.
                    if (hasAddress)
                    {
                        addressSelectDialog = new AddressSelectDialog(context, anchorView);
                        addressSelectDialog.show();
                    }
                    else
                    {
                        addAddressDialog = new AddAddressDialog(context, anchorView);
                        addAddressDialog.show();
                    }
                }
                break;
            case R.id.confirm_pay_select_pay:
                // The current index preselects a row in the picker. The listener maps the returned
                // index back to a PayApi channel and refreshes the row. It only changes
                // payChannel, so an existing payload is replaced at the next pay press.
                new PayChannelDialog(context, payChannelIndex, new PayChannelDialog.OnChannelSelectedListener()
                {
                    @Override
                    public void onChannelSelected(int index)
                    {
                        payChannelIndex = index;
                        if (payChannelIndex == PayChannelDialog.CHANNEL_WX)
                        {
                            showPayChannel(PayApi.PayChannel.WX);
                        } else if (payChannelIndex == PayChannelDialog.CHANNEL_ALIPAY)
                        {
                            showPayChannel(PayApi.PayChannel.ALIPAY);
                        }
                    }
                }).show();
                break;
            case R.id.confirm_pay_btn:
                // This is checked before any request, so no order is created without an address.
                if (!hasAddress)
                {
                    CommonToast.create(context).showMessage("收货地址不能为空");
                    break;
                }

                // Three cases. Not yet paid: create the order, then request a payment. Paid, but
                // the channel has changed: request a new payment for the stored order. Paid with
                // the same channel: replay payPayload with no request.
                if (!paid || payChannel != payloadChannel)
                {
                    // Two calls run in order. First the order is created for this address and
                    // seller (once). Then a payment object is requested for the chosen channel from
                    // that response. context must be an RxAppCompatActivity.
                    ResultCallback<NeedPayResponse> payOrder = new ResultCallback<NeedPayResponse>()
                    {
                        @Override
                        public void onResult(NeedPayResponse response)
                        {
                            // The order is stored before the payment request, so a later channel
                            // switch can reuse it.
                            order = response;
                            PayApi.getInstance().requestPayment(payChannel, response, new LoadingObserver<>(new AbstractResultCallback()
                            {
                                @Override
                                public void onResult(Object payment)
                                {
                                    // paid and payloadChannel change only when a payment object
                                    // arrives. They record which channel the stored payload
                                    // belongs to.
                                    paid = true;
                                    payloadChannel = payChannel;

                                    Gson gson = new Gson();
                                    payPayload = gson.toJson(payment);
                                    startPayment(payPayload);
                                }

                                @Override
                                public boolean accepts(ApiError errorResponse)
                                {
                                    // Returning false leaves every payment-request error unhandled
                                    // by this callback.
                                    return false;
                                }
                            }, context));
                        }
                    };
                    if (!paid)
                    {
                        // The cast requires the context to be an RxAppCompatActivity. The created
                        // order is delivered to payOrder above.
                        OrderApi.getInstance((RxAppCompatActivity) context).createVideoOrder(addressId, seller, new LoadingObserver<>(payOrder, context));
                    }
                    else
                    {
                        // Calls the callback directly with the stored order, skipping the create
                        // request, so only a new payment for the current channel is requested.
                        payOrder.onResult(order);
                    }
                }
                else
                {
                    startPayment(payPayload);
                }
                break;
        }
    }

    /**
     * context must be both a BaseActivity and a VideoPlayActivity, or a cast throws. The amount
     * paid (total with delivery fee) is passed on as the paid index before payment starts.
     */
    private void startPayment(String payload)
    {
        ((VideoPlayActivity) context).setPaidPrice(total + deliveryFee);
        // Pingpp receives the JSON built from the server's payment object. The cast requires a
        // BaseActivity.
        Pingpp.createPayment((BaseActivity) context, payload);
    }

    /**
     * Keeps three things in step for the given channel: the label and icon on screen, payChannel
     * for the next request, and payChannelIndex for PayChannelDialog. Any other enum value leaves
     * all three unchanged.
     */
    protected void showPayChannel(PayApi.PayChannel payChannel)
    {
        switch (payChannel)
        {
            case ALIPAY:
                channelNameView.setText(context.getString(R.string.pay_alipay));
                this.payChannel = PayApi.PayChannel.ALIPAY;
                payChannelIndex = PayChannelDialog.CHANNEL_ALIPAY;
                channelIconView.setImageResource(R.drawable.icon_pay_alipay_a_normal);
                break;
            case WX:
                channelNameView.setText(context.getString(R.string.pay_wx));
                this.payChannel = PayApi.PayChannel.WX;
                payChannelIndex = PayChannelDialog.CHANNEL_WX;
                channelIconView.setImageResource(R.drawable.icon_pay_wechat_b_normal);
                break;
        }
    }

    /**
     * Handles address events from the bus. A payload with no address hides the block, shows the
     * hint and clears hasAddress. Otherwise, the new address is shown and whichever child dialog
     * is still showing is closed.
     */
    private void onAddressChanged(AddressPayload payload)
    {
        if (payload.getAddress() == null)
        {
            addressLayout.setVisibility(View.INVISIBLE);
            addressHintView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addressTitleView.getLayoutParams();
            // Restores the vertical centering that showAddress removed from the title.
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            hasAddress = false;
        }
        else
        {
            addressId = payload.getAddress().getId();
            hasAddress = true;
            showAddress(payload.getAddress());
            // Both child dialogs are checked because either one may have produced the payload. A
            // null field means that dialog was never opened.
            if (addressSelectDialog != null && addressSelectDialog.isShowing())
            {
                addressSelectDialog.dismiss();
            }
            if (addAddressDialog != null && addAddressDialog.isShowing())
            {
                addAddressDialog.dismiss();
            }
        }
    }

    @NonNull
    @Override
    public View createContentView()
    {
        return LayoutInflater.from(context).inflate(R.layout.window_confirm_buy, null);
    }

    @Override
    public void onContentViewCreated(View view)
    {
        bindViews(view);
    }
}
