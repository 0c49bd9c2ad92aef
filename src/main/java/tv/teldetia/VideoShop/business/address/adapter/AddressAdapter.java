/*
 * Binds a list of AddressBean items to list rows and handles the actions each row offers. getView
 * fills a row with the receiver, phone and joined address text, a default marker, a delete button
 * and a tip shown only on the last row. Tapping a non-default marker or the delete button sends a
 * request through AddressApi. On success, the handler edits the shared list in place, redraws, and
 * may post an AddressPayload event through the hosting BaseActivity. Tapping the address block
 * opens AddAddressActivity with that row's address and the current select mode.
 */
package tv.teldetia.VideoShop.business.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import framework.event.payload.AddressPayload;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.AddressApi;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.business.address.AddAddressActivity;

public class AddressAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as it is, not copied, so the default and delete handlers below
     * reorder and shrink the same list the caller passed in.
     */
    private List<AddressBean> addresses = new ArrayList<>();
    private Context context;

    /**
     * Passed on to AddAddressActivity when a row's address block is tapped; AddressListView sets
     * it from its autoReturn flag.
     */
    private boolean selectMode = false;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * The rows are redrawn at once. A null list is allowed and shows zero rows, because getCount
     * checks for it.
     */
    public void setAddresses(List<AddressBean> addresses) {
        this.addresses = addresses;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a row's id changes when a new default moves to the top or when a
        // row above it is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is inflated; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_address_list, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.people);
            holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
            holder.addressView = (TextView) convertView.findViewById(R.id.address_info);
            holder.defaultIcon = (ImageView) convertView.findViewById(R.id.id_is_def);
            holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.id_delete);
            holder.tipView = (TextView) convertView.findViewById(R.id.tip);

            holder.addressLayout = (LinearLayout) convertView.findViewById(R.id.id_address_info);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressBean address = addresses.get(position);
        // Listeners are set again on every bind because the row view may be recycled. The handler
        // reads the list at click time, using the position captured here.
        holder.addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AddAddressActivity.startWithAddress(context, addresses.get(position), selectMode);

            }
        });

        holder.nameView.setText(address.getReceiverName());

        holder.defaultIcon.setVisibility(View.VISIBLE);
        // Type 1 is the only value treated specially. Such a row gets btn_choose and no click
        // handler, and every other row gets btn_not_chooes plus a click handler.
        if (address.getType() == 1) {
            holder.defaultIcon.setImageResource(R.drawable.btn_choose);
            // The handler must be cleared because a recycled row may still carry the one set for a
            // non-default address.
            holder.defaultIcon.setOnClickListener(null);
        }
        else {
            holder.defaultIcon.setImageResource(R.drawable.btn_not_chooes);
            holder.defaultIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is sent as a string. On success the local list is changed to match,
                    // and nothing is reloaded from the server.
                    AddressApi.getInstance().setDefaultAddress(
                            "" + addresses.get(position).getId(),
                            new LoadingObserver(new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    // Example: for [A(1), B(0), C(0)], tapping C's marker at
                                    // position 2 sets A to 0 and C to 1, then moves C to index 0,
                                    // giving [C, A, B].
                                    for (int n = 0; n < addresses.size(); n++)
                                    {
                                        if (addresses.get(n).getType() == 1) addresses.get(n).setType(0);
                                    }

                                    addresses.get(position).setType(1);
                                    AddressBean address = addresses.get(position);

                                    // the new default address moves to the top of the list
                                    addresses.remove(position);
                                    addresses.add(0, address);

                                    notifyDataSetChanged();

                                    // The event carries the new default. The cast below throws
                                    // ClassCastException unless context is a BaseActivity.
                                    AddressPayload payload = new AddressPayload();
                                    payload.setAddress(address);
                                    ((BaseActivity) context).postEvent(payload);
                                }
                            }, context));
                }
            });
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful delete, the row is removed by the position captured at bind
                // time.
                AddressApi.getInstance().deleteAddress(
                        "" + addresses.get(position).getId(),
                        new LoadingObserver(new ResultCallback() {
                            @Override
                            public void onResult(Object result) {

                                addresses.remove(position);

                                // If another row is still the default, the list is only redrawn.
                                // The event below is posted only when no default is left.
                                for (int n = 0; n < addresses.size(); n++)
                                {
                                    if (addresses.get(n).getType() == 1) {
                                        notifyDataSetChanged();
                                        return;
                                    }
                                }

                                // Example: deleting A(1) from [A, B] leaves [B], and B becomes
                                // type 1 locally; no request is sent for that here. If the list is
                                // now empty, nothing is promoted, but the null event is still
                                // posted.
                                if (addresses.size() > 0)
                                    addresses.get(0).setType( 1);

                                AddressPayload payload = new AddressPayload();
                                payload.setAddress(null);
                                ((BaseActivity) context).postEvent(payload);

                                notifyDataSetChanged();
                            }
                        }, context));
            }
        });


        holder.phoneView.setText(address.getPhone());
        // The parts are joined with no separator, unlike the two spaces AddressEditView puts
        // between region parts.
        holder.addressView.setText(address.getProvince() +
                        address.getCity() +
                        address.getCounty() +
                        address.getAddress()
        );

        // Only the last row shows the tip. The other rows hide it on purpose, because a recycled
        // view may have shown it.
        if (position + 1 == addresses.size()) {
            holder.tipView.setVisibility(View.VISIBLE);
        }
        else
            holder.tipView.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is inflated.
     */
    static class ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;

        ImageView defaultIcon;
        LinearLayout deleteButton;
        TextView tipView;

        LinearLayout addressLayout;

    }
}
