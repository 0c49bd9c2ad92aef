/*
 * Shows the detail screen for one order. onCreate reads the order number from the launch intent
 * and fetches the order through OrderApi. Each reply that reaches its callback, whether from load,
 * cancel or confirm, is stored in the order field and redrawn by refreshOrder. The list view
 * carries a header with status, tip, receiver and merchant, the adapter's SKU rows, and a footer
 * with amounts and timestamps. refreshOrder fills both parts and hands the order to
 * OrderSkuAdapter, while describeStatus picks the label and rewires the operation buttons for the
 * current status. Paying starts from the unpaid state's pay sheet, and a "success" text event
 * aimed at this activity leads on to the payment success screen.
 */
package tv.teldetia.VideoShop.business.order.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import framework.event.Payload;
import framework.event.payload.TextPayload;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.OrderApi;
import tv.teldetia.VideoShop.api.entity.response.NeedPayResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.OrderBean;
import tv.teldetia.VideoShop.business.order.adapter.OrderSkuAdapter;
import tv.teldetia.VideoShop.business.pay.activity.PaySuccessActivity;
import tv.teldetia.VideoShop.business.pay.view.PayPopupWindow;
import tv.teldetia.VideoShop.business.webview.activity.BrowserActivity;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.util.TimeUtil;
import tv.teldetia.VideoShop.widget.CallDialogs;
import tv.teldetia.commonui.dialog.MessageDialog;
import tv.teldetia.commonui.toast.CommonToast;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inflated in initViews and added to orderList as header and footer, so they scroll with the
     * SKU rows. Every text field below except the buttons lives inside one of them.
     */
    private View headerView;
    private View footerView;
    private ListView orderList;

    private TextView statusText;
    private TextView tipText;

    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private TextView merchantText;

    private TextView orderSnText;
    private TextView createTimeText;
    private TextView payTimeText;
    private TextView deliverTimeText;
    private TextView deliverNumText;
    private TextView deliverNameText;
    private TextView completeTimeText;
    private TextView shippingText;
    private TextView itemCountText;
    private TextView paymentAmountText;
    private TextView totalText;

    /**
     * Holds the delivery number and courier rows. It is shown together with deliverTimeText only
     * when the order has a positive delivery time.
     */
    private LinearLayout deliverLayout;

    /**
     * Row holding the three action buttons. describeStatus shows it, hides it or relabels its
     * buttons on every redraw.
     */
    private LinearLayout operationLayout;
    private Button primaryButton;
    private Button secondaryButton;
    private Button tertiaryButton;

    private OrderSkuAdapter adapter;

    /**
     * Null until the first getOrder reply arrives, then replaced whole by each cancel or confirm
     * reply. The listeners set in describeStatus read this field at click time, not when they are
     * created.
     */
    private OrderBean order;
    /**
     * Order number from the launch intent. It is used to fetch the order, copied by the footer
     * copy button, and sent as the single entry of the pay request.
     */
    private String orderSn;
   /**
    * Created once in onCreate and reused for every pay attempt. onEvent dismisses it after a
    * matching success event.
    */
   private PayPopupWindow payPopup;
    /**
     * The order number travels under the "orderSn" extra, which onCreate reads back with the same
     * key.
     */
    public static void start(Context context, String orderSn) {
        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("orderSn", orderSn);
        context.startActivity(intent);
    }

    /**
     * Order of steps matters here. The pay sheet and the TextPayload subscription exist before
     * anything can trigger them, and initViews binds every header and footer field before the
     * getOrder callback runs refreshOrder, which writes to all of them. Until that callback runs,
     * the screen shows its layout contents unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        orderSn = getIntent().getStringExtra("orderSn");
       payPopup = new PayPopupWindow(this);
        subscribe(TextPayload.class);
        initViews();
        OrderApi.getInstance(this).getOrder(orderSn, new LoadingObserver<>(new ResultCallback<OrderBean>() {
            @Override
            public void onResult(OrderBean orderBean) {
                order = orderBean;
                refreshOrder();
            }
        }, this));
    }

    /**
     * Looks up the list and the three operation buttons, sets the adapter, and inflates the header
     * and footer with no parent before adding them to the list. The bind calls must come after the
     * inflation, because they search inside those inflated views rather than in the activity
     * layout.
     */
    private void initViews() {
        orderList = (ListView) findViewById(R.id.product_list);

        operationLayout = (LinearLayout) findViewById(R.id.operation);
        primaryButton = (Button) findViewById(R.id.button_1);
        secondaryButton = (Button) findViewById(R.id.button_2);
        tertiaryButton = (Button) findViewById(R.id.button_3);

        adapter = new OrderSkuAdapter(this);
        orderList.setAdapter(adapter);
        headerView = LayoutInflater.from(this).inflate(R.layout.view_order_info_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_order_info_foot, null);
        orderList.addHeaderView(headerView);
        orderList.addFooterView(footerView);

        bindHeaderViews();
        bindFooterViews();
    }

    private void bindHeaderViews() {
        statusText = (TextView) headerView.findViewById(R.id.id_order_status);
        tipText = (TextView) headerView.findViewById(R.id.id_order_tip);

        receiverText = (TextView) headerView.findViewById(R.id.id_address_name);
        phoneText = (TextView) headerView.findViewById(R.id.id_address_phone);
        addressText = (TextView) headerView.findViewById(R.id.id_address_info);
        // The group line and the status row of the shared header layout are hidden on this screen,
        // and nothing in this class shows them again.
        headerView.findViewById(R.id.id_group_line).setVisibility(View.GONE);
        headerView.findViewById(R.id.id_status).setVisibility(View.GONE);
        merchantText = (TextView) headerView.findViewById(R.id.id_merchant_name);
    }

    private void bindFooterViews() {
        orderSnText = (TextView) footerView.findViewById(R.id.id_order_sn);
        shippingText = (TextView) footerView.findViewById(R.id.id_shipping);
        itemCountText = (TextView) footerView.findViewById(R.id.id_item_count);
        paymentAmountText = (TextView) footerView.findViewById(R.id.id_payment_amount);
        totalText = (TextView) footerView.findViewById(R.id.id_total);

        createTimeText = (TextView) footerView.findViewById(R.id.id_order_create_time);
        payTimeText = (TextView) footerView.findViewById(R.id.id_order_pay_time);

        deliverLayout = (LinearLayout) footerView.findViewById(R.id.id_deliver);
        deliverTimeText = (TextView) footerView.findViewById(R.id.id_order_deliver_time);
        deliverNumText = (TextView) footerView.findViewById(R.id.id_deliver_num);
        deliverNameText = (TextView) footerView.findViewById(R.id.id_deliver_name);

        completeTimeText = (TextView) footerView.findViewById(R.id.id_order_complete_time);

        // Both copy buttons route to this activity's onClick, which tells them apart by view id.
        footerView.findViewById(R.id.id_btn_copy_order_sn).setOnClickListener(this);
        footerView.findViewById(R.id.id_btn_copy_deliver_num).setOnClickListener(this);


    }

    /**
     * Redraws the whole screen from the current order and runs again after every reply, so each
     * optional row is set both visible and hidden here; a branch that set only one way would leave
     * the previous order's state behind. Address, vendor and item list are read without null
     * checks, so the reply has to carry them.
     */
    private void refreshOrder() {
        // describeStatus runs first and hides payTimeText for closed statuses, but the pay-time
        // checks below then set that row from getPayAt, so they decide the final result. For
        // example, with status 30 and a pay time, describeStatus hides the row and the check below
        // shows it again.
        statusText.setText(describeStatus(order.getStatus()));
        receiverText.setText(order.getAddress().getReceiverName());
        phoneText.setText(order.getAddress().getPhone());
        // The address parts are joined with single spaces, from province through city and county
        // to the street address.
        addressText.setText(order.getAddress().getProvince() + " " +
                order.getAddress().getCity() + " " +
                order.getAddress().getCounty() + " " +
                order.getAddress().getAddress());
        merchantText.setText(order.getVendor().getName());

        // The fee and payment amount are passed to FormatUtil.formatPrice as strings. totalText
        // instead divides by 100f and prints the float directly, so a total of 12990 shows as
        // 129.9.
        shippingText.setText(FormatUtil.formatPrice("" + order.getDeliveryFee()));
        // Counts SKU entries, not units: three lines with a quantity of 2 each still show 3.
        itemCountText.setText("共" + order.getItems().size() + "件商品, " + "共计");
        paymentAmountText.setText(FormatUtil.formatPrice("" + order.getPaymentAmount()));
        totalText.setText(order.getTotalPrice() / 100f + "");

        orderSnText.setText("订单编号: " + order.getOrderSn());
        createTimeText.setText("下单时间: " + TimeUtil.formatWithPattern(order.getCreateAt(), "yyyy-MM-dd HH:mm"));
        // A pay time of 0 or less is taken as not paid, so the row is hidden instead of showing a
        // formatted zero.
        if (order.getPayAt() > 0) {
            payTimeText.setText("付款时间: " + TimeUtil.formatWithPattern(order.getPayAt(), "yyyy-MM-dd HH:mm"));
            payTimeText.setVisibility(View.VISIBLE);
        } else {
            payTimeText.setVisibility(View.GONE);
        }

        if (order.getPayAt() > 0) {
            payTimeText.setText("付款时间: " + TimeUtil.formatWithPattern(order.getPayAt(), "yyyy-MM-dd HH:mm"));
            payTimeText.setVisibility(View.VISIBLE);
        } else {
            payTimeText.setVisibility(View.GONE);
        }

        // The delivery time row and the delivery number and courier block appear and disappear
        // together, keyed on a positive delivery time.
        if (order.getDeliverAt() > 0) {
            deliverTimeText.setText("发货时间: " + TimeUtil.formatWithPattern(order.getDeliverAt(), "yyyy-MM-dd HH:mm"));
            deliverTimeText.setVisibility(View.VISIBLE);
            deliverLayout.setVisibility(View.VISIBLE);
        } else {
            deliverTimeText.setVisibility(View.GONE);
            deliverLayout.setVisibility(View.GONE);
        }

        // Same rule for the completion time: 0 or less hides the row.
        if (order.getCompleteAt() > 0) {
            completeTimeText.setText("成交时间: " + TimeUtil.formatWithPattern(order.getCompleteAt(), "yyyy-MM-dd HH:mm"));
            completeTimeText.setVisibility(View.VISIBLE);
        } else {
            completeTimeText.setVisibility(View.GONE);
        }
        // Handing the order to the adapter last replaces its rows and triggers a list redraw. The
        // adapter also reads the order status to decide on its refund blocks.
        adapter.setOrder(order);
    }

    /**
     * Returns the header label for a status code and, as side effects, sets the tip text and the
     * visibility, labels and listeners of the operation buttons. Codes 0 and 11 share the unpaid
     * branch, 20 and 70 each have their own actions, and 30, 40, 50 to 53, 60 and any unknown code
     * hide both the operation row and the pay time row. It needs a non-null order and is called
     * only from refreshOrder.
     */
    private String describeStatus(int status) {
        final String result;
        // Hidden unless the status below has a tip, so a redraw after cancel drops the old one.
        tipText.setVisibility(View.GONE);
        switch (status) {
            case 0:
            case 11:
                // The countdown is computed once from the wall clock, with the deadline in
                // milliseconds: a deadline 90000 ms ahead hands the formatter 90 seconds. Nothing
                // in this class redraws it as time passes, and a deadline already past gives a
                // negative count.
                if (order.getProperties() != null && order.getProperties().getPayDeadline() > 0) {
                    tipText.setText("剩余" + TimeUtil.formatCountdown((order.getProperties().getPayDeadline() - System.currentTimeMillis()) / 1000) + "自动关闭订单");
                    tipText.setVisibility(View.VISIBLE);
                }
                operationLayout.setVisibility(View.VISIBLE);
                result = "等待您付款";
                primaryButton.setText("关闭订单");
                // A new listener replaces the previous one on every redraw. Because it reads the
                // order field when clicked, it acts on whichever order is current at that moment.
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final MessageDialog dialog = new MessageDialog(context);
                        dialog.setTitle("是否确定关闭订单？");
                        dialog.addButton("关闭订单", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The cancel reply replaces the order and redraws the screen, and
                                // describeStatus then rewires or hides the buttons for the new
                                // status. The dialog is dismissed right away without waiting for
                                // the reply.
                                OrderApi.getInstance((RxAppCompatActivity) context).cancelOrder(order.getOrderSn(), new LoadingObserver<>(new ResultCallback<OrderBean>() {
                                    @Override
                                    public void onResult(OrderBean orderBean) {
                                        order = orderBean;
                                        refreshOrder();
                                    }
                                }, OrderInfoActivity.this));
                                dialog.dismiss();
                            }
                        });
                        dialog.addDivider();
                        dialog.addButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallDialogs. showCallDialog(context);
                    }
                });
                tertiaryButton.setText("去付款");
                tertiaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pay request is built locally rather than fetched. Its list holds
                        // only this screen's order number and its total is the order's payment
                        // amount, so the sheet pays for this one order.
                        final NeedPayResponse needPayResponse = new NeedPayResponse();

                        final List<String> orderSns = new ArrayList<>();
                         orderSns.add(orderSn);
                          needPayResponse.setOrderNeedPay(orderSns);
                        needPayResponse.setTotal(order.getPaymentAmount());

                        payPopup.show(footerView, needPayResponse);
                    }
                });
                break;
            // Shipped branch. The logistics button opens the in-app browser on a page path ending
            // in the order number, and a confirm reply replaces the order and redraws, just like
            // cancel.
            case 20:
                primaryButton.setText("查看物流");
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowserActivity.launch(OrderInfoActivity.this, "http://m.shop.example/video_shop/#!/delivery/" + order.getOrderSn());
                    }
                });
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallDialogs. showCallDialog(context);
                    }
                });
                tertiaryButton.setText("确认收货");
                tertiaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final MessageDialog dialog = new MessageDialog(context);
                        dialog.setTitle("是否确认收货？");
                        dialog.addButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.addDivider();
                        dialog.addButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                OrderApi.getInstance(OrderInfoActivity.this).confirmOrder(order.getOrderSn(), new LoadingObserver<>(new ResultCallback<OrderBean>() {
                                    @Override
                                    public void onResult(OrderBean orderBean) {
                                        order = orderBean;
                                        refreshOrder();
                                    }
                                }, OrderInfoActivity.this));
                                dialog.dismiss();
                            }
                        });
                    }
                });
                // The tip is set after the buttons in this branch. Because it was hidden at the
                // top, it appears only when a confirm deadline is present, and it counts down from
                // the wall clock in the same way as the pay deadline.
                if (order.getProperties() != null && order.getProperties().getConfirmDeadline() > 0) {
                    tipText.setText("剩余" + TimeUtil.formatCountdown((order.getProperties().getConfirmDeadline() - System.currentTimeMillis()) / 1000) + "自动确认收货");
                    tipText.setVisibility(View.VISIBLE);
                }
                result = "商家已发货";
                break;
            // Reminder branch. The remind reply is only acknowledged with a toast and does not
            // replace the order, so the screen keeps its current state.
            case 70:
                operationLayout.setVisibility(View.VISIBLE);
                primaryButton.setText("催促发货");
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderApi.getInstance(OrderInfoActivity.this).remindOrder(order.getOrderSn(), new LoadingObserver<>(new ResultCallback<OrderBean>() {
                            @Override
                            public void onResult(OrderBean orderBean) {
                                CommonToast.create(context).showMessage("已通知商家为你发货，请耐心等待！");
                            }
                        }, context));
                    }
                });
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallDialogs. showCallDialog(context);
                    }
                });
                tertiaryButton.setVisibility(View.GONE);
                tipText.setText("商家正在积极准备发货");
                tipText.setVisibility(View.VISIBLE);
                result = "等待商家发货";
                break;
            // Finished and closed statuses hide the whole operation row. Listeners set by an
            // earlier status stay attached to the buttons but cannot be reached.
            case 30:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "交易成功";
                break;
            case 40:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "已评价";
                break;
            case 50:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "已取消";
                break;
            case 51:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "客服取消";
                break;
            case 52:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "系统自动取消";
                break;
            case 53:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "超时未支付";
                break;
            case 60:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "已退款";
                break;
            // Any code not listed above lands here and is labelled as processing, with no actions.
            default:
                operationLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.GONE);
                result = "处理中";
                break;
        }
        return result;
    }

    /**
     * Puts the text on the system clipboard through the plain-text setter of
     * android.content.ClipboardManager, then confirms with a toast.
     */
    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(text);
        CommonToast.create(this).showMessage("复制成功");
    }


    /**
     * Handles only the two footer copy buttons registered in bindFooterViews; any other id falls
     * through and does nothing. The order-number case copies the intent value, so it works before
     * the order has loaded.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_btn_copy_order_sn:
                copyText(orderSn);
                break;
            case R.id.id_btn_copy_deliver_num:
                copyText(order.getOrderSn());
                break;
        }
    }

    /**
     * Receives events from the TextPayload subscription made in onCreate, and the cast assumes
     * every delivered event is a TextPayload. On a matching "success", it closes the pay sheet,
     * starts the success screen with the item total plus the delivery fee (12990 plus 1000 passes
     * 13990), and finishes this screen.
     */
    @Override
    public <T extends Payload> void onEvent(T event) {
        switch (((TextPayload) event).getText()) {
            case "success":
                // Only a payment started from this screen (its own pay sheet) is acted on.
                if (event.getValue() != this) {
                    break;
                }
                payPopup.dismiss();
                PaySuccessActivity.start(this,  order.getTotalPrice() + order.getDeliveryFee());
                finish();
                break;
            default:
                break;
        }
    }
}
