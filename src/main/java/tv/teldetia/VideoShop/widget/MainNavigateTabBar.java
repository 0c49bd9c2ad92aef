/*
 * A row of tabs. Each tab is inflated from a layout and given an equal weight in this
 * LinearLayout. A tab becomes selectable only when it has both a normal icon and a selected icon.
 * Selectable tabs are kept in tabs, tagged, and wired to onClick, which only reports the tag to
 * the listener. Tapping a tab does not change how the bar looks: the caller must call
 * setCurrSelectedByTag, which swaps icon and text color between the old and new tab and records
 * the new tag in currentTag.
 */
package tv.teldetia.VideoShop.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;

public class MainNavigateTabBar extends LinearLayout implements View.OnClickListener {

    /**
     * Holds only selectable tabs, in the order they were added. Tabs that only display are added
     * as views but are not kept here.
     */
    private List<TabHolder> tabs;
    /**
     * Null until the first call to setCurrSelectedByTag.
     */
    private String currentTag;

    private OnTabSelectedListener listener;

    public interface OnTabSelectedListener {
        public void onTabSelected(String tag);
    }

    private static class TabHolder {
        public String tag;
        public TabItem item;
        public ImageView icon;
        public TextView titleView;
    }

    public MainNavigateTabBar(Context context) {
        this(context, null);
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabs = new ArrayList<TabHolder>();
    }

    /**
     * In TabItem, a resource value of 0 or less means unset. A zero layoutRes falls back to
     * comui_tab_view, which must contain tab_icon and tab_title.
     */
    public void addTab(String tag, TabItem item) {
        int layoutRes = R.layout.comui_tab_view;
        if (item.layoutRes > 0) {
            layoutRes = item.layoutRes;
        }
        // The view is inflated with no parent, so the layout params from the layout's root are
        // dropped. The params set below replace them.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        view.setFocusable(true);
        TabHolder holder = new TabHolder();
        holder.tag = tag;
        holder.item = item;
        holder.icon = (ImageView) view.findViewById(R.id.tab_icon);
        holder.titleView = (TextView) view.findViewById(R.id.tab_title);

        // INVISIBLE rather than GONE, so an empty title still takes up its space and the icons
        // stay aligned across tabs.
        if (TextUtils.isEmpty(item.title)) {
            holder.titleView.setVisibility(View.INVISIBLE);
        } else {
            holder.titleView.setText(item.title);
        }

        // backgroundRes defaults to white. Set it to 0 to keep the layout's own background.
        if (item.backgroundRes > 0) {
            view.setBackgroundResource(item.backgroundRes);
        }
        if (item.iconRes > 0) {
            holder.icon.setImageResource(item.iconRes);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        // Example: iconRes 5 with selectedIconRes 0 shows the icon, but the tab cannot be clicked
        // or selected.
        if(item.iconRes > 0 && item.selectedIconRes > 0) {
            view.setTag(tag);
            view.setOnClickListener(this);
            tabs.add(holder);
        }

        // With equal weight, each of n tabs gets 1/n of the bar's width when it is horizontal.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        addView(view, layoutParams);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The instanceof test already fails for null, so the separate null check changes nothing.
        if (tag != null && tag instanceof String) {
            if(listener != null) {
                listener.onTabSelected((String) tag);
            }
        }
    }

    public void setCurrSelectedByTag(final String selectedTag) {
        // Example: currentTag is "home" and "me" is selected. The home holder gets iconRes and
        // section_color, the me holder gets selectedIconRes and app_main_color, and currentTag
        // becomes "me". If the tag is not in tabs, only the old tab is reset, but currentTag still
        // changes.
        if(!TextUtils.equals(currentTag, selectedTag)) {
            for(TabHolder holder: tabs) {
                if(TextUtils.equals(currentTag, holder.tag)) {
                    holder.icon.setImageResource(holder.item.iconRes);
                    holder.titleView.setTextColor(getResources().getColor(R.color.section_color));
                } else if(TextUtils.equals(selectedTag, holder.tag)) {
                    holder.icon.setImageResource(holder.item.selectedIconRes);
                    holder.titleView.setTextColor(getResources().getColor(R.color.app_main_color));
                }
            }
            currentTag = selectedTag;
        }
    }

    /**
     * Plain settings for one tab. addTab reads them once, and iconRes and selectedIconRes are read
     * again on each selection change.
     */
    public static class TabItem {
        public int iconRes;
        public int selectedIconRes;
        public int layoutRes;
        public int backgroundRes = android.R.color.white;
        public String title;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

}
