/*
 * A list header that inflates its layout into itself. It shows either the receiver's name, phone
 * and full address, or a tip in their place when there is no address. setData and showEmptyTip
 * each set the visibility of both the content and the tip, so exactly one of them shows after
 * either call.
 */
package tv.teldetia.VideoShop.business.cart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.AddressBean;

public class AddressHeaderView extends LinearLayout {
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private Context context;
    private TextView tipView;
    private LinearLayout contentLayout;

    public AddressHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Passing true for attachToRoot puts the inflated views under this LinearLayout. That is
        // why the findViewById calls below can find them on this view.
        LayoutInflater.from(context).inflate(R.layout.view_statements_header, this, true);
        nameView = (TextView) findViewById(R.id.id_address_name);
        phoneView = (TextView) findViewById(R.id.id_address_phone);
        addressView = (TextView) findViewById(R.id.id_address_info);
        tipView = (TextView) findViewById(R.id.id_address_tip);
        contentLayout = (LinearLayout) findViewById(R.id.id_address_content);
    }

    public void setData(AddressBean address) {
        // A null address shows the tip instead of reaching the getters.
        if (address == null) {
            showEmptyTip();
            return;
        }
        contentLayout.setVisibility(VISIBLE);
        tipView.setVisibility(GONE);
        nameView.setText(address.getReceiverName());
        phoneView.setText(address.getPhone());
        // Province, city, county and street are joined by single spaces: parts A, B, C and D show
        // as "A B C D".
        addressView.setText(address.getProvince() + " " + address.getCity() + " " +
                address.getCounty() + " " + address.getAddress());
    }

    public void showEmptyTip() {
        contentLayout.setVisibility(GONE);
        tipView.setVisibility(VISIBLE);
    }
}
