/*
 * Shows a read-only order summary as an expandable list. Each seller is a group showing its name
 * and a customer-service link. Each SKU is a child showing its image, name, spec, price and
 * quantity. A footer on each seller's last child shows the item count, total and delivery fee. The
 * sellers come from a list given to the adapter, which setSellers replaces before notifying the
 * list, and the adapter sends no requests.
 */
package tv.teldetia.VideoShop.business.cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.SellersBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.business.cart.helper.CartSelectionHelper;
import tv.teldetia.VideoShop.widget.CallDialogs;

public class StatementSellerAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<SellersBean> sellers;


    public StatementSellerAdapter(Context context,List<SellersBean> sellers){
        this.context = context;
        // Kept by reference; it must be non-null because getGroupCount reads its size without a
        // check.
        this.sellers = sellers;
        inflater = LayoutInflater.from(context);
    }

    public void setSellers(List<SellersBean> sellers){
        this.sellers = sellers;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return sellers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getItems must be non-null for every seller; getChild checks it, but this method does
        // not.
        return sellers.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sellers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<SkuBean> items = sellers.get(groupPosition).getItems();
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

    class StatementViewHolder{
        TextView customerService;
        TextView merchantName;
        View groupLine;
        CheckBox storeCheck;
        TextView goodsName;
        TextView goodsInfo;
        TextView goodsPrice;
        public SimpleDraweeView goodsImage;
        public TextView countText;
        public LinearLayout footer;
        public TextView shippingText;
        public LinearLayout shopInfo;
        public TextView totalText;
        public TextView itemCountText;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        StatementViewHolder holder = null;
        if(view==null){
            holder=new StatementViewHolder();
            view = inflater.inflate(R.layout.item_cart_list_merchant,null);
            holder.shopInfo = (LinearLayout)view.findViewById(R.id.lay_shop_info);
            holder.groupLine = view.findViewById(R.id.id_group_line);
            holder.storeCheck = (CheckBox)view.findViewById(R.id.id_storercheck);
            holder.customerService = (TextView)view.findViewById(R.id.id_customer);
            // The shared merchant layout's store check box is hidden only on inflate; recycled
            // views keep it hidden because nothing shows it again.
            holder.storeCheck.setVisibility(View.GONE);
            holder.merchantName = (TextView)view.findViewById(R.id.id_merchant_name);
            view.setTag(holder);
        }else{
            holder=(StatementViewHolder) view.getTag();
        }
        SellersBean seller = sellers.get(groupPosition);

        holder.merchantName.setText(seller.getName());
        holder.customerService.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                CallDialogs.showCallDialog(context);
            }
        });
        // The hidden check box still gets its state set, and the helper call runs on every bind.
        if (CartSelectionHelper.refreshSellerSelection(seller) || seller.isSelected()) {
            holder.storeCheck.setChecked(true);
        } else {
            holder.storeCheck.setChecked(false);
        }
        holder.storeCheck.setTag(seller);
        if (groupPosition == 0) {
            holder.groupLine.setVisibility(View.GONE);
        } else {
            holder.groupLine.setVisibility(View.VISIBLE);
        }
        return view;
    }



    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        StatementViewHolder holder = null;
        SellersBean seller = sellers.get(groupPosition);
        List<SkuBean> childList = seller.getItems();
        if(view ==null){
            holder = new StatementViewHolder();
            view = inflater.inflate(R.layout.item_statements_goods_children,null);
            holder.footer = (LinearLayout)view.findViewById(R.id.id_footer);
            holder.shippingText = (TextView)view.findViewById(R.id.id_shipping);
            holder.goodsImage = (SimpleDraweeView)view.findViewById(R.id.id_img_goodsimg);
            holder.goodsName = (TextView)view.findViewById(R.id.id_tv_goods_name);
            holder.goodsInfo = (TextView)view.findViewById(R.id.id_tv_someinfo);
            holder.goodsPrice = (TextView)view.findViewById(R.id.id_tv_goods_price);
            holder.totalText = (TextView)view.findViewById(R.id.id_total);
            holder.itemCountText = (TextView)view.findViewById(R.id.id_item_count);
            holder.countText = (TextView)view.findViewById(R.id.id_count);
            view.setTag(holder);
        }else{
            holder=(StatementViewHolder) view.getTag();
        }

        SkuBean item = childList.get(childPosition);
        if(item!=null){
            holder.goodsImage.setImageURI(item.getImage());
            holder.goodsName.setText(item.getProductName());
            holder.goodsInfo.setText(item.getSpecific());
            // Prices are divided by 100 for display; for example, 1999 shows as "￥19.99".
            holder.goodsPrice.setText("￥" + (item.getPrice() / 100F));
            holder.countText.setText("x " + item.getCount());
        }
        // Only a seller's last child shows the footer, so its summary appears once per seller.
        if(childList.size()==childPosition+1){
            holder.footer.setVisibility(View.VISIBLE);
            // The count comes from the seller's itemCount, not from the size of childList, so it
            // need not match the number of rows.
            holder.itemCountText.setText("共" + seller.getItemCount() + "件商品, " + "共计");
            // Total and delivery fee are also divided by 100; for example, a total of 12800 shows
            // as "128.0".
            holder.totalText.setText((seller.getTotal() / 100F) + "");
            holder.shippingText.setText(seller.getDelivery_fee() / 100F + "");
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
