/*
 * Hosts the order list tabs: a ViewPager whose pages come from OrderTab, linked to a TabLayout and
 * opened on the tab named by the launch intent. Each OrderTab constant supplies its tab title and
 * builds a new AllFragment carrying a "type" string for that page. The pager adapter finds
 * constants by their position in the declaration.
 */
package tv.teldetia.VideoShop.business.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.order.fragment.AllFragment;

public class OrderListActivity extends BaseActivity {
    private String page;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The page extra must be the exact name of an OrderTab constant, such as "PAID", because
     * onCreate passes it to OrderTab.valueOf.
     */
    public static void start(Context context, String page) {
        final Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    /**
     * setupPager must run before the tab is selected, because setupWithViewPager builds the tabs
     * from the adapter. A null page name makes valueOf throw NullPointerException, and an unknown
     * name makes it throw IllegalArgumentException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.order_content);
        setupPager();
        page = getIntent().getStringExtra("page");
        // Selection uses the constant's index field, while pages are placed by ordinal. The two
        // agree as long as each index equals the constant's position in the declaration, which
        // holds for 0 through 4 as written.
        tabLayout.getTabAt(OrderTab.valueOf(page).index).select();
    }

    private void setupPager() {
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Page count, titles and pages all come from OrderTab.values(), so adding a constant adds a
     * tab with no other change here. FragmentPagerAdapter calls getItem only when it holds no
     * fragment for a position, so createFragment does not run again on every swipe.
     */
    static class OrderPagerAdapter extends FragmentPagerAdapter {


        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return OrderTab.values()[position].createFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return OrderTab.values()[position].getLabel();
        }

        @Override
        public int getCount() {
            return OrderTab.values().length;
        }
    }

    /**
     * 订单Tab
     */
    public enum OrderTab {
        /**
         * Every constant returns a new AllFragment with its own Bundle. The "type" value is empty
         * for ALL, "unpaid" for PAID, "paid" for SHIPPED, "exporting" for RECEIPT and "delivered"
         * for FINISH.
         */
        ALL("全部",0) {
            @Override
            Fragment createFragment() {
                final AllFragment fragment = new AllFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "");
                fragment.setArguments(bundle);
                return fragment;
            }
            },
        PAID("待付款",1) {
            @Override
            Fragment createFragment() {
                final AllFragment fragment = new AllFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "unpaid");
                fragment.setArguments(bundle);
                return fragment;
            }
        },
        SHIPPED("待发货",2) {
            @Override
            Fragment createFragment() {
                final AllFragment fragment = new AllFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "paid");
                fragment.setArguments(bundle);
                return fragment;
            }
        },
        RECEIPT("待收货",3) {
            @Override
            Fragment createFragment() {
                final AllFragment fragment = new AllFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "exporting");
                fragment.setArguments(bundle);
                return fragment;
            }
        },
        FINISH("已完成",4) {
            @Override
            Fragment createFragment() {
                final AllFragment fragment = new AllFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "delivered");
                fragment.setArguments(bundle);
                return fragment;
            }
        };

        /**
         * The label and index are instance state of shared constants, so the setters below change
         * them for every user of the enum in the process.
         */
        private String label;

        private int index;

        OrderTab(String label,int index) {
            this.label = label;
            this.index=index;
        }

        String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Each constant overrides this with its own body, which makes every constant an anonymous
         * subclass of OrderTab.
         */
        abstract Fragment createFragment();
    }

}
