/*
 * Shows the user's addresses through an AddressListView placed in the layout's content container.
 * The is_order flag from the launching intent is passed on to that view. When the activity comes
 * back to the foreground, the view is refreshed.
 */
package tv.teldetia.VideoShop.business.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.address.view.AddressListView;

public class AddressListActivity extends BaseActivity {
    private LinearLayout contentLayout;
    private boolean isOrder = false;

    public static void start(Context context, boolean isOrder) {
        Intent intent = new Intent(context, AddressListActivity.class);
        // This screen uses the key is_order, which differs from the isOrder key that
        // AddAddressActivity reads.
        intent.putExtra("is_order", isOrder);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);

        // Read before setupViews, because setupViews passes it into the AddressListView
        // constructor.
        isOrder = getIntent().getBooleanExtra("is_order", false);

        setupViews();
    }

    @Override
    public void setupViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content);

        // Added as the only child of the content container; onRestart fetches it back by index 0
        // and casts it, so nothing else may be added to that container first.
        AddressListView addressListView = new AddressListView(this, isOrder);
        contentLayout.addView(addressListView);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from adding or editing an address: show the list as the server now has it.
        ((AddressListView) contentLayout.getChildAt(0)).refresh();
    }
}
