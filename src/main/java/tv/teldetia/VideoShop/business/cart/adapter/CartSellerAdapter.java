/*
 * Shows the shopping cart as an expandable list, with one group per seller and one child per SKU.
 * Sellers are read afresh from XpaiApplication.getCart() on every call, and the adapter holds no
 * copy of them. Each tap on a row goes through CartItemClickListener. It sends a CartApi request
 * to remove an item, change its selection or change its count, then hands the returned
 * CartResponse to the CartLoadListener. The adapter changes no cart data itself. The last child of
 * each seller also carries a footer with that seller's shipping terms.
 */
package tv.teldetia.VideoShop.business.cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.CartApi;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.business.cart.helper.CartSelectionHelper;
import tv.teldetia.VideoShop.business.cart.listener.CartLoadListener;
import tv.teldetia.VideoShop.business.product.activity.ProductListActivity;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.widget.CallDialogs;
import tv.teldetia.commonui.toast.CommonToast;

public class CartSellerAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Context context;
    private CartLoadListener callback;


    public CartSellerAdapter(Context context , CartLoadListener callback){
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null cart yields an empty list, so every count becomes zero; positions captured earlier
     * are looked up in whatever cart is current when they are used.
     */
    private List<SellersBean> getSellers(){
        if(XpaiApplication.getCart()==null){
            return new ArrayList<>();
        }
        return XpaiApplication.getCart().getSellers();
    }

    @Override
    public int getGroupCount() {
        return getSellers().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getChild, this does not check getItems for null, so every seller in the cart
        // needs a non-null item list.
        return getSellers().get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getSellers().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<SkuBean> items = getSellers().get(groupPosition).getItems();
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

    /**
     * One holder class serves both row kinds. A group row fills only shopInfo, groupLine,
     * storeCheck, customerService and merchantName, and a child row fills the rest, so the fields
     * a row does not use stay null.
     */
    class CartViewHolder{
        public LinearLayout deleteButton;
        TextView customerService;
        TextView merchantName;
        View groupLine;
        CheckBox storeCheck;
        CheckBox goodsCheck;
        TextView goodsName;
        TextView goodsInfo;
        TextView groupBuyText;
        TextView goodsPrice;
        TextView tipText;
        TextView stockText;
        ImageButton reduceButton;
        ImageButton plusButton;
        public SimpleDraweeView goodsImage;
        public TextView quantityText;
        public LinearLayout footer;
        public TextView shippingText;
        public LinearLayout shopInfo;
    }
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view,  ViewGroup viewGroup) {
        CartViewHolder holder = null;
        // A null view means a fresh inflate and lookup; otherwise the holder is recovered from the
        // tag set on the first inflate.
        if(view==null){
            holder=new CartViewHolder();
            view = inflater.inflate(R.layout.item_cart_list_merchant,null);
            holder.shopInfo = (LinearLayout)view.findViewById(R.id.lay_shop_info);
            holder.groupLine = view.findViewById(R.id.id_group_line);
            holder.storeCheck = (CheckBox)view.findViewById(R.id.id_storercheck);
            holder.customerService = (TextView)view.findViewById(R.id.id_customer);
            holder.merchantName = (TextView)view.findViewById(R.id.id_merchant_name);
            view.setTag(holder);
        }else{
            holder=(CartViewHolder) view.getTag();
        }
        SellersBean seller = getSellers().get(groupPosition);

        holder.merchantName.setText(seller.getName());
        // A new listener is attached on every bind; it opens the same call dialog whatever seller
        // the row shows.
        holder.customerService.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                CallDialogs.showCallDialog(context);
            }
        });
        // The helper is called first and on every bind, whatever isSelected holds, and the box is
        // checked when either returns true.
        if (CartSelectionHelper.refreshSellerSelection(seller) || seller.isSelected()) {
            holder.storeCheck.setChecked(true);
        } else {
            holder.storeCheck.setChecked(false);
        }
        holder.storeCheck.setTag(seller);
        // Child index 0 only fills the slot, because the store-check branch reads just groupIndex
        // and sends every item of that seller.
        holder.storeCheck.setOnClickListener(new CartItemClickListener(groupPosition,0));
        // The divider above a seller is hidden only for the first group.
        if (groupPosition == 0) {
            holder.groupLine.setVisibility(View.GONE);
        } else {
            holder.groupLine.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Indices are fixed when the row is bound, while getSellers is read at click time, so a click
     * acts on whatever item sits at those positions in the current cart.
     */
    class CartItemClickListener implements View.OnClickListener{

        private int groupIndex;
        private int childIndex;

        public CartItemClickListener(int groupIndex, int childIndex){
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id. Each request branch passes the new CartResponse
            // to the load callback instead of changing local data.
            switch(view.getId()){
                case R.id.id_delete:
                    CartApi.getInstance().removeCartItem(getSellers().get(groupIndex).getItems().get(childIndex).getSkuId(),
                            new LoadingObserver<CartResponse>(new ResultCallback<CartResponse>() {
                                @Override
                                public void onResult(CartResponse cartResponse) {
                                    callback.onCartLoaded(cartResponse);
                                }
                            }, context, false));
                    break;
                case R.id.id_good_check:
                    List<String> skus = new ArrayList<>();
                    skus.add(getSellers().get(groupIndex).getItems().get(childIndex).getSkuId());
                    // Requests the opposite of the item's current selection; for example, a
                    // selected item sends false.
                    boolean isSelected = !getSellers().get(groupIndex).getItems().get(childIndex).isSelected();
                    CartApi.getInstance().updateCartSelection(skus, isSelected,
                            new LoadingObserver<CartResponse>(new ResultCallback<CartResponse>() {
                                @Override
                                public void onResult(CartResponse cartResponse) {
                                    callback.onCartLoaded(cartResponse);
                                }
                            }, context, false));
                    break;
                case R.id.reduce:
                    // Sends -1 without a check here. The reduce button is disabled in getChildView
                    // unless the count is above 1 and the status is 1.
                    CartApi.getInstance().updateCartCount(getSellers().get(groupIndex).getItems().get(childIndex).getSkuId(),
                            -1, new LoadingObserver<CartResponse>(new ResultCallback<CartResponse>() {
                        @Override
                        public void onResult(CartResponse cartResponse) {
                            callback.onCartLoaded(cartResponse);
                        }
                    }, context, false));
                    break;
                case R.id.plus:
                    int count = getSellers().get(groupIndex).getItems().get(childIndex).getCount();
                    // Stops at stock. With count 5 and stock 5, 6 > 5 shows the limit toast and
                    // sends no request; with count 4 it sends +1.
                    if ((count + 1) > getSellers().get(groupIndex).getItems().get(childIndex).getStock()) {
                        CommonToast.create(context).showMessage("已达上限，不能再买更多啦");
                    } else {
                        CartApi.getInstance().updateCartCount(getSellers().get(groupIndex).getItems().get(childIndex).getSkuId(),
                                1, new LoadingObserver<CartResponse>(new ResultCallback<CartResponse>() {
                            @Override
                            public void onResult(CartResponse cartResponse) {
                                callback.onCartLoaded(cartResponse);
                            }
                        }, context, false));
                    }
                    break;
                // The footer gets this listener only in the below-threshold branch, where it opens
                // the seller's product list; other binds clear it.
                case R.id.id_footer:
                    ProductListActivity.start(context, getSellers().get(groupIndex).getId());
                    break;
                case R.id.id_storercheck:
                    // A CheckBox has already toggled itself when onClick runs, so isChecked is the
                    // new state, and that state is applied to every SKU of the seller in one
                    // request.
                    CheckBox storeCheckBox = (CheckBox) view;
                    List<String> skuList = new ArrayList<>();
                    boolean isChecked = storeCheckBox.isChecked();
                    for (SkuBean bean : getSellers().get(groupIndex).getItems()) {
                        skuList.add(bean.getSkuId());
                    }
                    CartApi.getInstance().updateCartSelection(skuList, isChecked,
                            new LoadingObserver<CartResponse>(new ResultCallback<CartResponse>() {
                        @Override
                        public void onResult(CartResponse cartResponse) {
                            callback.onCartLoaded(cartResponse);
                        }
                    }, context, false));
                    break;
            }
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        CartViewHolder holder = null;
        SellersBean seller = getSellers().get(groupPosition);
        List<SkuBean> childList = seller.getItems();
        if(view ==null){
            holder = new CartViewHolder();
            view = inflater.inflate(R.layout.item_cart_goods_children,null);
            holder.footer = (LinearLayout)view.findViewById(R.id.id_footer);
            holder.shippingText = (TextView)view.findViewById(R.id.id_shipping);
            holder.goodsImage = (SimpleDraweeView)view.findViewById(R.id.id_img_goodsimg);
            holder.goodsCheck = (CheckBox)view.findViewById(R.id.id_good_check);
            holder.goodsName = (TextView)view.findViewById(R.id.id_tv_goods_name);
            holder.goodsInfo = (TextView)view.findViewById(R.id.id_tv_someinfo);
            holder.goodsPrice = (TextView)view.findViewById(R.id.id_tv_goods_price);
            holder.stockText = (TextView)view.findViewById(R.id.id_stock);
            holder.deleteButton = (LinearLayout)view.findViewById(R.id.id_delete);
            holder.reduceButton = (ImageButton)view.findViewById(R.id.reduce);
            holder.plusButton = (ImageButton)view.findViewById(R.id.plus);
            holder.quantityText = (TextView)view.findViewById(R.id.quantity);
            holder.groupBuyText = (TextView)view.findViewById(R.id.id_coudan);
            holder.tipText = (TextView) view.findViewById(R.id.product_tip);
            view.setTag(holder);
        }else{
            holder=(CartViewHolder) view.getTag();
        }

        // A new listener per bind carries this row's positions; the four controls share it, and
        // the shortfall footer below reuses it.
        CartItemClickListener listener = new CartItemClickListener(groupPosition,childPosition);
        holder.goodsCheck.setOnClickListener(listener);
        holder.deleteButton.setOnClickListener(listener);
        holder.reduceButton.setOnClickListener(listener);
        holder.plusButton.setOnClickListener(listener);

            SkuBean item = childList.get(childPosition);
            if(item!=null){

                // Status 1 is the only state that lets the item be checked or its count changed.
                // Any other status hides and unchecks the box and disables both buttons, and
                // statuses 11 and 2 set their own tip text.
                if (item.getStatus() != 1) {
                    holder.goodsCheck.setVisibility(View.INVISIBLE);
                    holder.goodsCheck.setChecked(false);
                    holder.goodsCheck.setEnabled(false);
                    holder.tipText.setVisibility(View.VISIBLE);
                    holder.plusButton.setEnabled(false);
                    holder.reduceButton.setEnabled(false);
                    switch (item.getStatus()) {
                        case 11:
                            holder.tipText.setText("已售罄");
                            break;
                        case 2:
                            holder.tipText.setText("已下架");
                    }
                } else {
                    holder.goodsCheck.setVisibility(View.VISIBLE);
                    holder.goodsCheck.setEnabled(true);
                    holder.plusButton.setEnabled(true);
                    holder.reduceButton.setEnabled(true);
                    holder.tipText.setVisibility(View.GONE);
                    if (childList.get(childPosition).isSelected()) {
                        holder.goodsCheck.setChecked(true);
                    } else {
                        holder.goodsCheck.setChecked(false);
                    }
                }
                holder.goodsImage.setImageURI(item.getImage());
                holder.goodsName.setText(item.getProductName());
                holder.goodsInfo.setText(item.getSpecific());
                // The raw price is passed to FormatUtil as a decimal string.
                holder.goodsPrice.setText(FormatUtil.formatPrice(item.getPrice()+""));
                // Fewer than ten in stock shows a low-stock note, e.g. stock 3 gives "仅剩3件"; 10 or
                // more hides it.
                if(item.getStock()<10){
                    holder.stockText.setText("仅剩" + item.getStock() + "件");
                    holder.stockText.setVisibility(View.VISIBLE);
                }else{
                    holder.stockText.setVisibility(View.GONE);
                }
                holder.quantityText.setText(item.getCount() + "");
                // Must run after the status block, because it overrides that block's reduce
                // setting: reducing needs more than one unit and status 1, so count 1 disables it.
                if (item.getCount() > 1 && item.getStatus() == 1) {
                    holder.reduceButton.setEnabled(true);
                } else {
                    holder.reduceButton.setEnabled(false);
                }
            }
            // Only the seller's last child shows the footer; with 3 items, position 2 shows it.
            if(childList.size()==childPosition+1){
                holder.footer.setVisibility(View.VISIBLE);
                // Cleared first because a recycled view may still hold a listener from an earlier
                // bind; only the shortfall branch sets it again.
                holder.footer.setOnClickListener(null);
                // Amounts are divided by 100 for display in 元. A freight of 0 means free shipping,
                // and a free_freight of 0 means a flat fee with no threshold.
                if (seller.getFreight() == 0) {
                    holder.shippingText.setText("商家包邮");
                    holder.groupBuyText.setVisibility(View.GONE);
                } else {
                    if (seller.getFree_freight() == 0) {
                        // For example, freight 1250 is shown as "邮费12.5元".
                        holder.shippingText.setText("邮费" + seller.getFreight() / 100F + "元");
                        holder.groupBuyText.setVisibility(View.GONE);
                    } else {
                        // With a positive delivery fee, the footer shows how far the total is from
                        // the threshold. Free_freight 9900 and total 5000 give
                        // "还差49.0元，可享受"满99.0元包邮"", since Math.floor returns a double that prints
                        // with ".0".
                        if (seller.getDelivery_fee() > 0) {
                            holder.groupBuyText.setVisibility(View.VISIBLE);
                            holder.shippingText.setText("还差" + (seller.getFree_freight() - seller.getTotal()) / 100F + "元，可享受" +
                                    "\"满" + Math.floor(seller.getFree_freight() / 100F) + "元包邮\"");
                            holder.footer.setOnClickListener(listener);
                        } else {
                            // Without a delivery fee only the threshold is shown; for example,
                            // 9900 gives "满99.0元包邮".
                            holder.shippingText.setText("满" + Math.floor(seller.getFree_freight() / 100F) + "元包邮");
                            holder.groupBuyText.setVisibility(View.GONE);

                        }
                    }
                }


            }else{
                holder.footer.setVisibility(View.GONE);
            }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
