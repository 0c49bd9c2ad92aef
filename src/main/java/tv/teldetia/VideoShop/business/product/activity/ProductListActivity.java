/*
 * Lists one seller's products in pages and shows the current cart total. onCreate reads the seller
 * id, attaches the adapter, draws the total from the cart cached on the application and requests
 * the first page; scrolling to the end requests the next. The loading and hasMore flags gate
 * loadNextPage, so one request is in flight at a time and paging stops after a short page. The
 * adapter gets this activity as its CartChangeListener, so it can call onCartChanged to redraw the
 * total.
 */
package tv.teldetia.VideoShop.business.product.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import framework.http.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.entity.request.ProductApi;
import tv.teldetia.VideoShop.api.entity.response.CartResponse;
import tv.teldetia.VideoShop.api.observer.LoadingObserver;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.ProductBean;
import tv.teldetia.VideoShop.business.product.CartChangeListener;
import tv.teldetia.VideoShop.business.product.adapter.ProductAdapter;
import tv.teldetia.VideoShop.util.FormatUtil;

/**
 * One seller's products (凑单 from the cart's free-shipping footer), page by page; buying one adds
 * it to the cart and the cart total at the bottom follows.
 */
public class ProductListActivity extends BaseActivity implements CartChangeListener {
    private static final String SELLER_KEY = "seller_id";
    /**
     * Page size; a page with fewer items than this is taken as the last one.
     */
    private static final int LIMIT = 20;
    private ProductAdapter adapter;
    private TextView cartTotalView;
    private String sellerId;
    /**
     * Number of pages loaded so far. Requests ask for page + 1, and the counter rises only on
     * success, so a failed page is asked for again on the next scroll.
     */
    private int page = 0;
    private boolean loading = false;
    private boolean hasMore = true;

    public static void start(Context context, String sellerId) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra(SELLER_KEY, sellerId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        sellerId = getIntent().getStringExtra(SELLER_KEY);
        cartTotalView = (TextView) findViewById(R.id.product_cart_total);
        ListView listView = (ListView) findViewById(R.id.product_list);
        adapter = new ProductAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // onScroll fires repeatedly; loadNextPage's guard stops duplicate requests.
                // totalCount > 0 skips the empty list. For example, with 20 rows, the first
                // visible row at 12 and 8 visible, 12 + 8 >= 20 triggers a load.
                if (totalCount > 0 && firstVisible + visibleCount >= totalCount) {
                    loadNextPage();
                }
            }
        });
        onCartChanged();
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // sellerId is parsed as an int, so the extra must be a numeric string. bindToLifecycle
        // ends the subscription with the activity, so late results are dropped.
        ApiClient.getInstance().create(ProductApi.class).getProducts(Integer.parseInt(sellerId), page + 1, LIMIT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ProductBean>>bindToLifecycle())
                .subscribe(new LoadingObserver<List<ProductBean>>(new ResultCallback<List<ProductBean>>() {
                    @Override
                    public void onResult(List<ProductBean> result) {
                        page++;
                        // 20 items means there may be more, 7 means done. A last page of exactly
                        // 20 costs one extra request, which returns fewer and stops paging.
                        hasMore = result.size() >= LIMIT;
                        // The first page replaces the adapter's list; later pages are appended to
                        // that same list in place, and then the adapter is notified.
                        if (page == 1) {
                            adapter.setProducts(result);
                        } else {
                            adapter.getProducts().addAll(result);
                            adapter.notifyDataSetChanged();
                        }
                        loading = false;
                    }
                }, this) {
                    // loading is cleared on failure as well; otherwise every later loadNextPage
                    // would return at once and paging would stop for good.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loading = false;
                    }
                });
    }

    @Override
    public void onCartChanged() {
        CartResponse cart = XpaiApplication.getCart();
        // With no cached cart the total shows as 0; the int total is turned into a string because
        // formatPrice takes a String.
        cartTotalView.setText(getString(R.string.product_cart_total, FormatUtil.formatPrice("" + (cart == null ? 0 : cart.getTotal()))));
    }
}
