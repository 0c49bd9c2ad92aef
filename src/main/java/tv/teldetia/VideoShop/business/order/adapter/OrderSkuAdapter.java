/*
 * Supplies the SKU rows of one order to a ListView. setOrder stores the order, swaps in its item
 * list and asks the list to redraw. getView then inflates or reuses a row and fills in the image,
 * name, spec, price and count. The order status decides whether each row's refund block is shown,
 * and its button opens the shared call dialog.
 */
package tv.teldetia.VideoShop.business.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.OrderBean;
import tv.teldetia.VideoShop.bean.SkuBean;
import tv.teldetia.VideoShop.widget.CallDialogs;

public class OrderSkuAdapter extends BaseAdapter {
    private OrderBean order;
    /**
     * Starts as an empty list, so getCount returns 0 before setOrder runs. getView reads order,
     * which stays null until then, and is only reached once the count is positive.
     */
    private List<SkuBean> skus = new ArrayList<>();
    private Context context;

    public OrderSkuAdapter(Context context) {
        this.context = context;
    }
    public List<SkuBean> getSkus() {
        return skus;
    }


    /**
     * Needs a non-null order whose item list is non-null, because getCount reads its size on the
     * next layout pass.
     */
    public void setOrder(OrderBean order) {
        this.order = order;
        skus = order.getItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skus.size();
    }

    @Override
    public Object getItem(int position) {
        return skus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay stable when a new order is set.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final SkuBean product = skus.get(position);
        ViewHolder holder;
        // The row layout is inflated only when there is no view to recycle, and its lookups are
        // cached in a ViewHolder kept as the view's tag. The refund listener is attached once here
        // because it does not depend on the position.
        if(view == null) {
            holder = new ViewHolder();
           view = LayoutInflater.from(context).inflate(R.layout.item_order_info_sku,null);
            holder.image=(SimpleDraweeView)view.findViewById(R.id.id_img_goodsimg);
            holder.name=(TextView)view.findViewById(R.id.id_tv_goods_name);
            holder.spec=(TextView)view.findViewById(R.id.id_tv_someinfo);
            holder.price=(TextView)view.findViewById(R.id.id_tv_goods_price);
            holder.refundButton = (Button) view.findViewById(R.id.id_btn_apply_for_refund);
            holder.refundLayout = (RelativeLayout) view.findViewById(R.id.id_btn_apply_for_refund_layout);
            holder.refundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallDialogs. showCallDialog(context);
                }
            });
            holder.count = (TextView) view.findViewById(R.id.id_count);
            view.setTag(holder);
        } else {
            holder=(ViewHolder)view.getTag();
        }
        // Shows the refund block for statuses 11, 20, 30, 70 and 40, and hides it for the rest.
        // Both branches are needed because a recycled row keeps its previous visibility.
        if (order.getStatus() == 11||order.getStatus() == 20||order.getStatus() == 30||order.getStatus() == 70||order.getStatus() == 40){
            holder.refundLayout.setVisibility(View.VISIBLE);
        }else {
            holder.refundLayout.setVisibility(View.GONE);
        }
        holder.image.setImageURI(product.getImage());
        holder.name.setText(product.getProductName());
        holder.spec.setText(product.getSpecific());
        // The price is divided by 100f for display, so 2500 shows as "￥25.0".
        holder.price.setText("￥" + product.getPrice() / 100f);
        holder.count.setText("x " + product.getCount());
        return view;
    }
    class ViewHolder{
    public SimpleDraweeView image;
        public TextView name;
        public TextView spec;
        public TextView price;
        public TextView count;
        public Button refundButton;
        public RelativeLayout refundLayout;
    };

}
