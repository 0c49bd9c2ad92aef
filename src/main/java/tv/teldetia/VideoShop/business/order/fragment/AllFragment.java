/*
 * Shows one tab's orders as an expandable list with pull-to-refresh paging, 20 orders per request.
 * loadFirstPage sends an empty cursor. loadNextPage sends the orderSn of the last loaded order,
 * then puts the old orders in front of the new page. Both hand the full list to setOrders, which
 * replaces the adapter data. A page shorter than 20 turns off pulling from the end. A "success"
 * TextPayload for this tab's selected order opens the payment success screen with price plus
 * delivery fee, then finishes the host activity.
 */
package tv.teldetia.VideoShop.business.order.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import framework.http.base.ApiError;
import framework.event.Payload;
import framework.event.payload.TextPayload;

import java.util.List;

import tv.teldetia.VideoShop.BaseFragment;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.client.OrderApi;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.OrderBean;
import tv.teldetia.VideoShop.business.order.adapter.OrderListAdapter;
import tv.teldetia.VideoShop.business.pay.activity.PaySuccessActivity;
import tv.teldetia.commonui.widget.EmptyView;

public class AllFragment extends BaseFragment {
    private PullToRefreshExpandableListView refreshList;
    private ExpandableListView listView;
    private OrderListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Sent unchanged as the first getOrders argument on every page request of this tab.
     */
    private String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent passed, the layout params on the root of the layout file are not applied.
        View view = inflater.inflate(R.layout.fragment_order_list, null);

        // Arguments must hold a "type" string; it is sent as the first getOrders parameter on every
        // page request.
        type = getArguments().getString("type");
        // Lets onEvent receive the text events that report payment results.
        subscribe(TextPayload.class);

        initView(view);
        initData();

        return view;
    }

    private void initView(@NonNull View view) {
        adapter = new OrderListAdapter(getActivity());

        refreshList = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_refresh_expandable_list);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pulling from the top always reloads page one and so drops any extra pages.
                // Pulling from the bottom pages on from the last shown order.
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                    loadFirstPage();
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
                    if (adapter.getGroupCount() > 0) {
                        // For example, with orders A, B and C loaded, the cursor is C's orderSn;
                        // an empty adapter has no cursor, so page one is reloaded instead.
                        loadNextPage(adapter.getOrders().get(adapter.getGroupCount() - 1).getOrderSn());
                    } else {
                        loadFirstPage();
                    }
                }
            }
        });
        listView = refreshList.getRefreshableView();
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so groups cannot be collapsed;
                // together with expandGroup in setOrders, each order stays open.
                return true;
            }
        });

        emptyView = new EmptyView(context);
        emptyView.setTextView("快去用好货填充这里嘛~ 好不好~");
        // The list shows this view whenever the adapter has no groups.
        listView.setEmptyView(emptyView);
    }

    private void initData() {
        loadFirstPage();
    }

    /**
     * Replaces the whole adapter list and stops the refresh animation, then expands groups 0 to
     * size-1 so each order's items are visible.
     */
    public void setOrders(List<OrderBean> orders) {
        adapter.setOrders(orders);
        refreshList.onRefreshComplete();

        for (int i = 0, size = orders.size(); i < size; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        // An empty cursor asks for the first page; 20 is the page size that onResult compares
        // against.
        OrderApi.getInstance((RxAppCompatActivity) getActivity()).getOrders(type, "", 20,
            new ApiObserver<List<OrderBean>>(new AbstractResultCallback<List<OrderBean>>() {
                @Override
                public boolean accepts(ApiError error) {
                    // On failure the empty view turns into a retry prompt; tapping it restarts the
                    // first-page load through the refresh control.
                    emptyView.showEmptyState();
                    emptyView.setReloadListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emptyView.hideEmptyState();
                            emptyView.setTextView("正在努力加载...");

                            // The mode is narrowed to PULL_FROM_START around setRefreshing so the
                            // refresh runs as a pull from the top, then both directions are
                            // allowed again.
                            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            refreshList.setRefreshing();
                            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    });
                    refreshList.onRefreshComplete(); // 停止刷新动画
                    return false;
                }

                @Override
                public void onResult(List<OrderBean> orderBeans) {
                    // Restores the normal empty text, which a retry tap may have replaced with the
                    // loading text.
                    emptyView.setTextView("快去用好货填充这里嘛~ 好不好~");

                    // A short page is taken as the last one. For example, 13 orders allow only
                    // pull from top; exactly 20 keep load-more on, even if no further orders
                    // exist.
                    if (orderBeans.size() < 20) {
                        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    setOrders(orderBeans);
                }
            }, getActivity()));
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage(String lastOrderId) {
        OrderApi.getInstance((RxAppCompatActivity) getActivity()).getOrders(type, lastOrderId, 20,
            new ApiObserver<List<OrderBean>>(new AbstractResultCallback<List<OrderBean>>() {
                @Override
                public boolean accepts(ApiError error) {
                    refreshList.onRefreshComplete();
                    return false;
                }

                @Override
                public void onResult(List<OrderBean> orderBeans) {
                    if (orderBeans.size() < 20) {
                        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    // Old orders go before the new page in the returned list. For example, 20
                    // shown plus 20 fetched give 40, kept in load order.
                    orderBeans.addAll(0, adapter.getOrders());
                    setOrders(orderBeans);
                }
            }, getActivity()));
    }

    @Override
    public <T extends Payload> void onEvent(T payload) {
        // Only TextPayload is subscribed, so the cast holds. Texts other than "success" are
        // ignored, and so is a payment this tab did not start (another screen, or another tab).
        String msg = ((TextPayload) payload).getText();
        switch (msg) {
            case "success":
                // The payload value must be this very activity (a reference check), an order must
                // be selected, and this tab must be visible to the user.
                if (payload.getValue() != getActivity() || adapter.getSelectedOrder() == null || !getUserVisibleHint()) {
                    break;
                }
                adapter.getPayPopup().dismiss();
                // The amount shown on the next screen is the selected order's total price plus its
                // delivery fee. For example, 100 plus 10 gives 110.
                PaySuccessActivity.start(context, adapter.getSelectedOrder().getTotalPrice() + adapter.getSelectedOrder().getDeliveryFee());
                // Closes the host activity, so Back from the success screen does not return to
                // this list.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
