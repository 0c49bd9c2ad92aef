/*
 * Binds products to list rows, each showing image, name, price and a buy button. Tapping buy adds
 * the product's first SKU to the cart through CartApi. On success it shows a toast, stores the
 * returned cart in XpaiApplication and calls the CartChangeListener. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package tv.teldetia.VideoShop.business.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.CartApi;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.ProductBean;
import tv.teldetia.VideoShop.business.product.CartChangeListener;
import tv.teldetia.VideoShop.widget.SquareDraweeView;
import tv.teldetia.commonui.toast.CommonToast;

public class ProductAdapter extends BaseAdapter {
    private Context context;
    private List<ProductBean> products = new ArrayList<>();
    private CartChangeListener listener;

    public ProductAdapter(Context context, CartChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    /**
     * Returns the backing list itself, so changes by the caller show up after the next
     * notifyDataSetChanged.
     */
    public List<ProductBean> getProducts() {
        return products;
    }

    /**
     * Keeps the caller's list by reference and redraws the rows.
     */
    public void setProducts(List<ProductBean> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setProducts calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_list, null);

            viewHolder.imageView = (SquareDraweeView) convertView.findViewById(R.id.id_product_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_product_name);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.id_product_price);
            viewHolder.buyButton = (ImageButton) convertView.findViewById(R.id.id_btn_buy);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled row's button always acts on its current position and
        // not on the product it showed before.
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Products without a SKU list do nothing when tapped; otherwise the first SKU's id
                // is sent with the product id.
                if (products.get(position).getSkus() != null) {
                    CartApi.getInstance().addToCart("0",
                        products.get(position).getSkus().get(0).getSkuId(),
                        products.get(position).getId(), "1",
                        new LoadingObserver<CartResponse>(new ResultCallback<CartResponse>() {
                            @Override
                            public void onResult(CartResponse cartResponse) {
                                CommonToast.create(context).setIcon(R.drawable.icon_toast_success_noraml).showMessage("成功加入购物车");
                                // The cart stored on the application object is replaced by the
                                // server's response before the listener is told.
                                XpaiApplication.setCart(cartResponse);
                                listener.onCartChanged();
                            }
                        }, context));
                }
            }
        });
        viewHolder.imageView.setImageURI(products.get(position).getImage());
        viewHolder.nameView.setText(products.get(position).getName());
        viewHolder.priceView.setText(products.get(position).getPrice());
        return convertView;
    }

    class ViewHolder {
        SquareDraweeView imageView;
        TextView nameView;
        TextView priceView;
        ImageButton buyButton;
    }
}
