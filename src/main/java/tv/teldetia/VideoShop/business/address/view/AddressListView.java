/*
 * Shows the user's saved delivery addresses in a ListView backed by AddressAdapter, with an empty
 * view when there are none. init inflates the layout, sets up the adapter, starts refresh, and
 * places the empty view. refresh asks AddressApi for the list and passes the result to the
 * adapter. The add button opens either AddAddressDialog or AddAddressActivity, depending on
 * videoMode.
 */
package tv.teldetia.VideoShop.business.address.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.AddressApi;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.AddAddressActivity;
import tv.teldetia.VideoShop.business.address.adapter.AddressAdapter;
import tv.teldetia.VideoShop.business.video.dialog.AddAddressDialog;
import tv.teldetia.commonui.widget.EmptyView;

public class AddressListView extends LinearLayout implements View.OnClickListener {
    private Context context;

    /**
     * Only the constructor that takes autoReturn sets it. It becomes the adapter's select mode and
     * is passed to AddAddressActivity.start.
     */
    private boolean autoReturn = false;
    /**
     * When true, the add button opens AddAddressDialog in place of AddAddressActivity. Only the
     * three-argument constructor with extraView sets it.
     */
    private boolean videoMode = false;
    private ListView listView;
    private AddressAdapter adapter;

    private View extraView;

    /**
     * autoReturn goes to AddAddressActivity.start when the add button is tapped, and to the
     * adapter, so editing a row returns to the checkout too.
     */
    public AddressListView(Context context, boolean autoReturn) {
        super(context);
        this.context = context;
        this.autoReturn = autoReturn;
        init(context);
    }

    public AddressListView(Context context, boolean videoMode, View extraView) {
        super(context);
        this.context = context;
        this.videoMode = videoMode;
        this.extraView = extraView;
        init(context);
    }

    public AddressListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // context is not assigned before this call, but init assigns it first.
        init(context);
    }

    public AddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_address_list, this, true);

        listView = (ListView) findViewById(R.id.address_list);
        findViewById(R.id.id_add).setOnClickListener(this);

        adapter = new AddressAdapter(context);
        // The select mode is read only from autoReturn, so with the videoMode constructor it stays
        // false.
        adapter.setSelectMode(autoReturn);
        listView.setAdapter(adapter);

        // The request runs through a LoadingObserver, and rows appear only when onResult passes
        // the list to the adapter.
        refresh();

        // Shown whenever the adapter count is 0, including when the request returns a null list.
        // It takes the list's place in the list's own parent.
        EmptyView emptyView = new EmptyView(context, "阿喔，快去添加你的地址吧~");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    /**
     * Loads the addresses again, e.g. when the screen comes back after an address was added or
     * edited.
     */
    public void refresh() {
        // The result list is handed to the adapter as it is, and the adapter edits it in place
        // from then on.
        AddressApi.getInstance().getAddresses(
                new LoadingObserver(new ResultCallback<List<AddressBean>>() {
                    @Override
                    public void onResult(List<AddressBean> result) {
                        adapter.setAddresses(result);
                    }
                }, context)
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_add:
                // The dialog gets this view as an argument as well as the context.
                if (this.videoMode) {
                    new AddAddressDialog(context, this).show();
                }
                else
                AddAddressActivity.start(context, autoReturn);
                break;
            default:
                break;
        }
    }
}
