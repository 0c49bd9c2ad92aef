/*
 * Runs the cart tab, with XpaiApplication holding the shared copy of the cart and showCart drawing
 * from it. Each time the tab becomes visible, loadCart draws the kept cart at once, then fetches
 * the server's, which onCartLoaded stores and draws. The adapter is given this fragment as its
 * CartLoadListener. The select-all box sends a selection change for every item on sale, and 结算
 * opens checkout with a copy trimmed to the selected items. Only items with status 1 count for
 * select-all and checkout.
 */
package tv.teldetia.VideoShop.fragments.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.CartApi;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.business.cart.activity.StatementsActivity;
import tv.teldetia.VideoShop.business.cart.adapter.CartSellerAdapter;
import tv.teldetia.VideoShop.business.cart.listener.CartLoadListener;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.commonui.toast.CommonToast;
import tv.teldetia.commonui.widget.EmptyView;

/**
 * Cart tab: the server's cart per seller (kept in XpaiApplication), the selected total, a
 * select-all and 结算, which opens checkout with the selected items.
 */
public class CartFragment extends BaseFragment implements CartLoadListener, View.OnClickListener {
    private ExpandableListView listView;
    private CartSellerAdapter adapter;
    private CheckBox selectAllBox;
    private TextView totalView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.cart_list);
        selectAllBox = (CheckBox) view.findViewById(R.id.cart_select_all);
        totalView = (TextView) view.findViewById(R.id.cart_total);
        adapter = new CartSellerAdapter(getActivity(), this);
        // Removes the default expand arrow, since groups are kept open.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        // Seller groups stay expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a tap cannot collapse a seller group.
                return true;
            }
        });
        EmptyView emptyView = new EmptyView(getActivity(), getString(R.string.cart_empty));
        ((ViewGroup) view.findViewById(R.id.cart_content)).addView(emptyView);
        // The empty view is placed in the layout first, because the list only switches the
        // visibility of the view it is given.
        listView.setEmptyView(emptyView);
        selectAllBox.setOnClickListener(this);
        view.findViewById(R.id.cart_settle).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the tab is hidden, and onHiddenChanged covers the tab being
        // shown again, so together they load once each time the tab appears.
        if (!isHidden()) {
            loadCart();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCart();
        }
    }

    /**
     * Shows the cart kept so far at once, then the server's (items may have been added elsewhere).
     */
    private void loadCart() {
        showCart();
        CartApi.getInstance().getCart(new ApiObserver<CartResponse>(new ResultCallback<CartResponse>() {
            @Override
            public void onResult(CartResponse result) {
                onCartLoaded(result);
            }
        }, getActivity()));
    }

    @Override
    public void onCartLoaded(CartResponse result) {
        XpaiApplication.setCart(result);
        showCart();
    }

    private void showCart() {
        // Server answers can arrive after the view is gone; nothing is drawn then.
        if (getView() == null) {
            return;
        }
        CartResponse cart = XpaiApplication.getCart();
        adapter.notifyDataSetChanged();
        // Groups are expanded again after each change, because newly added seller groups start
        // collapsed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // The total comes from the server's cart, not from a sum here; with no cart it shows 0.
        totalView.setText(FormatUtil.formatPrice("" + (cart == null ? 0 : cart.getTotal())));
        List<String> onSale = skus(cart, false);
        // Checked only when something is on sale and all of it is selected: 3 on sale with 3
        // selected checks it, while 3 with 2, or 0 on sale, leaves it unchecked.
        selectAllBox.setChecked(!onSale.isEmpty() && skus(cart, true).size() == onSale.size());
    }

    /**
     * SKU ids of the items on sale (status 1), or only of the selected ones.
     */
    private static List<String> skus(CartResponse cart, boolean selectedOnly) {
        List<String> skus = new ArrayList<>();
        if (cart == null || cart.getSellers() == null) {
            return skus;
        }
        for (SellersBean seller : cart.getSellers()) {
            for (SkuBean sku : seller.getItems()) {
                // Items with any other status never count, selected or not.
                if (sku.getStatus() == 1 && (!selectedOnly || sku.isSelected())) {
                    skus.add(sku.getSkuId());
                }
            }
        }
        return skus;
    }

    @Override
    public void onClick(View v) {
        CartResponse cart = XpaiApplication.getCart();
        switch (v.getId()) {
            case R.id.cart_select_all:
                // The box has already toggled: its new state goes to every item on sale.
                List<String> onSale = skus(cart, false);
                // With nothing on sale the box's toggle is undone and no request is sent.
                if (onSale.isEmpty()) {
                    selectAllBox.setChecked(false);
                    return;
                }
                // The server answers with the updated cart, which replaces the kept one.
                CartApi.getInstance().updateCartSelection(onSale, selectAllBox.isChecked(),
                        new LoadingObserver<CartResponse>(new ResultCallback<CartResponse>() {
                            @Override
                            public void onResult(CartResponse result) {
                                onCartLoaded(result);
                            }
                        }, getActivity(), false));
                break;
            case R.id.cart_settle:
                // Needs at least one selected item on sale; selected items that are not on sale do
                // not count.
                if (skus(cart, true).isEmpty()) {
                    CommonToast.create(getActivity()).showMessage(getString(R.string.cart_nothing_selected));
                    return;
                }
                StatementsActivity.startWithCart(getActivity(), selectedPart(cart));
                break;
        }
    }

    /**
     * A copy of the cart with only the selected items on sale, and only the sellers that have some:
     * checkout lists and orders exactly these.
     */
    private static CartResponse selectedPart(CartResponse cart) {
        Gson gson = new Gson();
        // Deep copy through a JSON round trip, so trimming it leaves the kept cart untouched.
        CartResponse copy = gson.fromJson(gson.toJson(cart), CartResponse.class);
        // Iterators allow removal while looping; getSellers is non-null here because the caller
        // has already found a selected item.
        for (Iterator<SellersBean> sellers = copy.getSellers().iterator(); sellers.hasNext(); ) {
            SellersBean seller = sellers.next();
            for (Iterator<SkuBean> items = seller.getItems().iterator(); items.hasNext(); ) {
                SkuBean sku = items.next();
                if (sku.getStatus() != 1 || !sku.isSelected()) {
                    items.remove();
                }
            }
            // A seller with one selected item on sale and one unselected item keeps one; a seller
            // with none left is dropped.
            if (seller.getItems().isEmpty()) {
                sellers.remove();
            }
        }
        return copy;
    }
}
