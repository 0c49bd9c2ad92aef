/*
 * Shows a row of order shortcuts inflated from view_user_center: each of five text views opens the
 * order list on a fixed tab, and four of them also show a count. The constructor wires the clicks
 * and keeps the four counted views. setOrderCount later fills their text from the profile's order
 * counts.
 */
package tv.teldetia.VideoShop.business.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.entity.response.ProfileResponse;
import tv.teldetia.VideoShop.business.order.activity.OrderListActivity;
import tv.teldetia.VideoShop.business.order.activity.OrderListActivity.OrderTab;

/**
 * Order shortcuts: all orders and the count of each order state, each opening its order tab.
 */
public class UserCenterView extends LinearLayout {
    private final TextView unpaid;
    private final TextView paid;
    private final TextView exporting;
    private final TextView delivered;

    public UserCenterView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_user_center, this, true);
        open(R.id.user_center_all, OrderTab.ALL);
        // open returns its view, so the counted views are kept, while the all-orders view needs no
        // field.
        unpaid = open(R.id.user_center_unpaid, OrderTab.PAID);
        paid = open(R.id.user_center_paid, OrderTab.SHIPPED);
        exporting = open(R.id.user_center_exporting, OrderTab.RECEIPT);
        delivered = open(R.id.user_center_delivered, OrderTab.FINISH);
    }

    /**
     * Finds the view in the inflated layout, so it only works after inflate; the tab reaches the
     * order list by its enum name.
     */
    private TextView open(int id, final OrderTab tab) {
        TextView view = (TextView) findViewById(id);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.start(getContext(), tab.name());
            }
        });
        return view;
    }

    /** A null order (not loaded yet) shows every count as 0. */
    public void setOrderCount(ProfileResponse.OrderBean order) {
        // Each count fills a format string; with a null order each one gets 0, so
        // R.string.user_center_unpaid is formatted with 0.
        unpaid.setText(getResources().getString(R.string.user_center_unpaid, order == null ? 0 : order.getUnpaid()));
        paid.setText(getResources().getString(R.string.user_center_paid, order == null ? 0 : order.getPaid()));
        exporting.setText(getResources().getString(R.string.user_center_exporting, order == null ? 0 : order.getExporting()));
        delivered.setText(getResources().getString(R.string.user_center_delivered, order == null ? 0 : order.getDelivered()));
    }
}
