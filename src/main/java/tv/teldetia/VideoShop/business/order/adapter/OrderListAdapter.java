/*
 * Feeds an expandable order list. Each group is one order, headed by its vendor's name and a
 * status label, and each child is one product of that order. The last child of each order also
 * carries a footer with the item count, the total, the delivery fee and a row of up to three
 * actions chosen by the order's status code. Closing an order, confirming receipt and reminding
 * the seller go through OrderApi. Closing and confirming write the returned status back into the
 * order and call notifyDataSetChanged, so the footer redraws with the buttons for the new status.
 * Paying needs no request: it records selectedOrder and opens the one shared PayPopupWindow.
 */
package tv.teldetia.VideoShop.business.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.OrderApi;
import tv.teldetia.VideoShop.api.entity.response.NeedPayResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.OrderBean;
import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.business.order.activity.OrderInfoActivity;
import tv.teldetia.VideoShop.business.pay.view.PayPopupWindow;
import tv.teldetia.VideoShop.business.webview.activity.BrowserActivity;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.util.TimeUtil;
import tv.teldetia.VideoShop.widget.CallDialogs;
import tv.teldetia.commonui.dialog.MessageDialog;
import tv.teldetia.commonui.toast.CommonToast;

public class OrderListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Starts empty, so both counts are zero before setOrders is called. setOrders stores the
     * caller's list itself.
     */
    private List<OrderBean> orders = new ArrayList<>();
    private Context context;
    /**
     * The order whose pay button was tapped last. It is set in the pay listener just before the
     * popup shows.
     */
    private OrderBean selectedOrder;
    /**
     * One popup for the whole adapter, created in the constructor and shared by every pay button.
     * setPayPopup replaces it.
     */
    private PayPopupWindow payPopup;

    public PayPopupWindow getPayPopup() {
        return payPopup;
    }

    public void setPayPopup(PayPopupWindow payPopup) {
        this.payPopup = payPopup;
    }

    public List<OrderBean> getOrders() {
        return orders;
    }

    /**
     * Must not be null, because getGroupCount reads its size. notifyDataSetChanged makes the list
     * redraw from the new list.
     */
    public void setOrders(List<OrderBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public OrderBean getSelectedOrder() {
        return selectedOrder;
    }

    public void setSelectedOrder(OrderBean selectedOrder) {
        this.selectedOrder = selectedOrder;
    }


    /**
     * context must be an Activity, because it is cast to one for the popup here. The order actions
     * further cast it to RxAppCompatActivity.
     */
    public OrderListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        payPopup = new PayPopupWindow((Activity) context);
    }

    @Override
    public int getGroupCount() {

        return orders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Each order needs a non-null item list here, because its size is read directly.
        return orders.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return getOrder(groupPosition);
    }

    public OrderBean getOrder(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<SkuBean> items = orders.get(groupPosition).getItems();
        // An order without an item list yields null instead of throwing.
        return items == null ? null : items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, so the list does not apply layout params to the row root
            // here.
            convertView = inflater.inflate(R.layout.item_order_list_merchant, null);

            holder.statusText = (TextView) convertView.findViewById(R.id.id_status);
            holder.groupLine = convertView.findViewById(R.id.id_group_line);
            holder.merchantName = (TextView) convertView.findViewById(R.id.id_merchant_name);


            // The holder is stored as the view's tag, so a recycled view skips the lookups above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SellersBean owner = orders.get(groupPosition).getVendor();
        holder.merchantName.setText(owner.getName());
        holder.statusText.setText(getStatusText(orders.get(groupPosition).getStatus()));
        // The separator is hidden above the first order only. Both branches set it because a
        // recycled view may carry either state.
        if (groupPosition == 0) {
            holder.groupLine.setVisibility(View.GONE);
        } else {
            holder.groupLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final
    ViewGroup parent) {
        ViewHolder holder;
        // A null SKU entry still gets a row; it just shows no product details.
        List<SkuBean> skuBeanList = orders.get(groupPosition).getItems();
        SkuBean sku = skuBeanList.get(childPosition);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_children, null);
            holder.footerLayout = (LinearLayout) convertView.findViewById(R.id.id_footer);
            holder.shippingText = (TextView) convertView.findViewById(R.id.id_shipping);
            holder.goodsImage = (SimpleDraweeView) convertView.findViewById(R.id.id_img_goodsimg);
            holder.goodsNameText = (TextView) convertView.findViewById(R.id.id_tv_goods_name);
            holder.goodsInfoText = (TextView) convertView.findViewById(R.id.id_tv_someinfo);
            holder.goodsPriceText = (TextView) convertView.findViewById(R.id.id_tv_goods_price);
            holder.totalText = (TextView) convertView.findViewById(R.id.id_total);
            holder.itemCountText = (TextView) convertView.findViewById(R.id.id_item_count);
            holder.countText = (TextView) convertView.findViewById(R.id.id_count);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.id_order_create_time);
            holder.operationLayout = (LinearLayout) convertView.findViewById(R.id.operation);
            holder.primaryButton = (Button) convertView.findViewById(R.id.button_1);
            holder.secondaryButton = (Button) convertView.findViewById(R.id.button_2);
            holder.tertiaryButton = (Button) convertView.findViewById(R.id.button_3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is rebound on every bind because a recycled row may now belong to another
        // order. Tapping any product row opens that order's details by its order number.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfoActivity.start(context, orders.get(groupPosition).getOrderSn());
            }
        });

        // The creation time is shown as a date only, in the form yyyy-MM-dd.
        holder.createTimeText.setText(TimeUtil.parseTime(orders.get(groupPosition).getCreateAt(), "yyyy-MM-dd"));

        if (sku != null) {
            holder.goodsImage.setImageURI(sku.getImage());
            holder.goodsNameText.setText(sku.getProductName());
            holder.goodsInfoText.setText(sku.getSpecific());
            // The price is divided by 100 as a float: 1990 shows as ￥19.9, and 2000 shows as
            // ￥20.0.
            holder.goodsPriceText.setText("￥" + sku.getPrice() / 100f);
            holder.countText.setText("x " + sku.getCount());
        }

        // Only the last product of an order carries the footer. With 3 items, child position 2
        // gives 3 == 2 + 1. Both branches set visibility because rows are recycled.
        if (skuBeanList.size() == childPosition + 1) {
            holder.footerLayout.setVisibility(View.VISIBLE);
            // States how many items the order has in total. Then the order total and the delivery
            // fee are passed to formatPrice as strings.
            holder.itemCountText.setText("共" + orders.get(groupPosition).getItems().size() + "件商品, 合计");
            holder.totalText.setText(FormatUtil.formatPrice("" + orders.get(groupPosition).getTotalPrice()));
            holder.shippingText.setText(FormatUtil.formatPrice("" + orders.get(groupPosition).getDeliveryFee()));


            // setupButtons wires the buttons for the order's status and reports whether any apply.
            // When none apply, the whole operation row is hidden.
            if (setupButtons(groupPosition, holder.primaryButton, holder.secondaryButton, holder.tertiaryButton)) {
                holder.operationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.operationLayout.setVisibility(View.GONE);
            }

            // After setupButtons has run, the secondary button on every footer row opens the call
            // dialog, whatever the status.
            holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallDialogs.showCallDialog(context);
                }
            });
        } else {
            holder.footerLayout.setVisibility(View.GONE);
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder class serves both kinds of row. A holder only has the fields found in the layout
     * it was built from: status, line and merchant name for groups, and the rest for products.
     */
    class ViewHolder {
        public TextView statusText;
        public View groupLine;
        public TextView merchantName;
        public LinearLayout footerLayout;
        public TextView shippingText;
        public SimpleDraweeView goodsImage;
        public TextView goodsNameText;
        public TextView goodsInfoText;
        public TextView goodsPriceText;
        public TextView countText;
        public TextView totalText;
        public TextView itemCountText;
        public TextView createTimeText;
        public LinearLayout operationLayout;
        public Button primaryButton;
        public Button secondaryButton;
        public Button tertiaryButton;
    }

    /**
     * Maps an order status code to its label. Codes 0 and 11 share the awaiting-payment label, and
     * any code not listed falls back to a generic processing label.
     */
    private String getStatusText(int status) {
        String statusText;
        switch (status) {
            case 0:
            case 11:
                statusText = "等待付款";
                break;
            case 20:
                statusText = "商家已发货";
                break;
            case 30:
                statusText = "交易成功";
                break;
            case 40:
                statusText = "已完成";
                break;
            case 50:
                statusText = "已取消";
                break;
            case 51:
                statusText = "客服取消";
                break;
            case 52:
                statusText = "系统自动取消";
                break;
            case 53:
                statusText = "超时未支付";
                break;
            case 60:
                statusText = "已退款";
                break;
            case 70:
                statusText = "等待商家发货";
                break;
            default:
                statusText = "处理中";
                break;
        }
        return statusText;
    }

    /**
     * Sets text, visibility and listeners of the three buttons for the order's status, and returns
     * false only for statuses with no actions. Every case sets the visibility of all three
     * buttons, so a recycled row never shows a button left over from another status.
     */
    private boolean setupButtons(final int groupPosition, Button primary, Button secondary, final Button tertiary) {
        boolean showOperation = true;
        // The listeners below capture groupPosition and look the order up again when clicked. They
        // act on whichever order sits at that position at click time.
        switch (orders.get(groupPosition).getStatus()) {
            case 0:
            case 11:
                primary.setVisibility(View.VISIBLE);
                primary.setText("关闭订单");
                primary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing asks for confirmation first; only the dialog's close button
                        // sends cancelOrder.
                        final MessageDialog dialog = new MessageDialog(context);
                        dialog.setTitle("是否确定关闭订单？");
                        dialog.addButton("关闭订单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The returned order's status is written into the local order and
                                // the list redraws, so this footer switches to the buttons of the
                                // new status.
                                OrderApi.getInstance((RxAppCompatActivity) context).cancelOrder
                                        (orders.get(groupPosition).getOrderSn(),
                                                new LoadingObserver<>(new ResultCallback<OrderBean>() {
                                                    @Override
                                                    public void onResult(OrderBean result) {
                                                        orders.get(groupPosition).setStatus(result.getStatus());
                                                        notifyDataSetChanged();
                                                    }
                                                }, context));
                                // The dialog closes as soon as the request is sent, not when it
                                // answers.
                                dialog.dismiss();
                            }
                        });
                        dialog.addDivider();
                        dialog.addButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                secondary.setVisibility(View.VISIBLE);
                secondary.setText("联系卖家");
                secondary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallDialogs.showCallDialog(context);

                    }
                });
                tertiary.setVisibility(View.VISIBLE);
                tertiary.setText("去付款");
                tertiary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers the order being paid, then builds the pay data locally without
                        // a server call. It holds one order number and uses the order's payment
                        // amount, not its total price, as the total.
                        selectedOrder = orders.get(groupPosition);
                        NeedPayResponse response = new NeedPayResponse();
                        List<String> orderNeedPay = new ArrayList<>();
                        orderNeedPay.add(orders.get(groupPosition).getOrderSn());
                        response.setOrderNeedPay(orderNeedPay);
                        response.setTotal(orders.get(groupPosition).getPaymentAmount());
                        // The shared popup opens anchored to the tapped button.
                        payPopup.show(tertiary, response);
                    }
                });
                break;
            case 20:
                primary.setVisibility(View.VISIBLE);
                primary.setText("查看物流");
                primary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the order's delivery page in the in-app browser, with the order
                        // number appended to the address path.
                        String url = "http://m.shop.example/video_shop/#!/delivery/" + orders.get(groupPosition).getOrderSn();
                        BrowserActivity.launch(context, url);
                    }
                });
                secondary.setVisibility(View.VISIBLE);
                secondary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallDialogs.showCallDialog(context);
                    }
                });
                tertiary.setVisibility(View.VISIBLE);
                tertiary.setText("确认收货");
                tertiary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirming receipt also asks first. In this dialog the cancel button
                        // comes before the confirm button.
                        final MessageDialog dialog = new MessageDialog(context);
                        dialog.setTitle("是否确认收货？");
                        dialog.addButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.addDivider();
                        dialog.addButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same write-back as closing: the returned status replaces the
                                // local one and the rows redraw.
                                OrderApi.getInstance((RxAppCompatActivity) context).confirmOrder
                                        (orders.get(groupPosition).getOrderSn(),
                                                new LoadingObserver<>(new ResultCallback<OrderBean>() {
                                                    @Override
                                                    public void onResult(OrderBean result) {
                                                        orders.get(groupPosition).setStatus(result.getStatus());
                                                        notifyDataSetChanged();
                                                    }
                                                }, context));
                                dialog.dismiss();
                            }
                        });
                    }
                });

                break;
            case 70:
                primary.setVisibility(View.VISIBLE);
                primary.setText("催促发货");
                primary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the order number and only shows a toast on success. The order's
                        // local status is not changed.
                        OrderApi.getInstance((RxAppCompatActivity) context).remindOrder(orders.get(groupPosition)
                                .getOrderSn(), new LoadingObserver<>(new ResultCallback<OrderBean>() {
                            @Override
                            public void onResult(OrderBean result) {
                                CommonToast.create(context).showMessage("已通知商家为你发货，请耐心等待！");
                            }
                        }, context));
                    }
                });
                secondary.setVisibility(View.VISIBLE);
                secondary.setText("联系卖家");
                secondary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallDialogs.showCallDialog(context);
                    }
                });
                // No third action while the order waits for the seller to ship.
                tertiary.setVisibility(View.GONE);
                break;
            // Any other status, such as finished, cancelled, refunded or an unknown code, has no
            // actions, so the caller hides the operation row.
            default:
                primary.setVisibility(View.GONE);
                secondary.setVisibility(View.GONE);
                tertiary.setVisibility(View.GONE);
                showOperation = false;
                break;
        }
        return showOperation;
    }
}
