/*
 * Shows the amount just paid, read from the "total" int extra, with two exits. One opens the order
 * list on the SHIPPED tab and the other opens the main screen; either way this activity finishes.
 */
package tv.teldetia.VideoShop.business.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.activity.MainActivity;
import tv.teldetia.VideoShop.business.order.activity.OrderListActivity;
import tv.teldetia.VideoShop.util.FormatUtil;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private int total;
    private TextView totalPriceView;

    /**
     * The total goes in as an int extra under "total"; onCreate reads the same key.
     */
    public static void start(Context context, int total) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("total", total);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is then shown as the paid amount.
        total = getIntent().getIntExtra("total", 0);
        setContentView(R.layout.activity_pay_success);
        initViews();
    }

    private void initViews() {
        totalPriceView = (TextView) findViewById(R.id.id_order_total);
        // The int is turned into a string before formatting because formatPrice takes text.
        totalPriceView.setText(FormatUtil.formatPrice(total + ""));

        findViewById(R.id.id_to_order_list).setOnClickListener(this);
        findViewById(R.id.id_to_index).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_to_order_list:
                OrderListActivity.start(context, OrderListActivity.OrderTab.SHIPPED.name());
                finish();
                break;
            case R.id.id_to_index:
                MainActivity.start(context);
                finish();
                break;
        }
    }
}
