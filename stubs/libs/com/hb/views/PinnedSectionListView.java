// Stand-in for com.hb.views.PinnedSectionListView (PinnedSectionListView library): a ListView that
// keeps the header row of the section being scrolled through drawn at its top.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /** Adapters say which view types are section headers that stay pinned. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinned;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int section = currentSection();
        if (section < 0 || getChildCount() == 0) {
            return;
        }
        // The section's own row still sits at the top: nothing to pin.
        if (section == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0) {
            return;
        }
        if (section != pinnedPosition || pinned == null) {
            pinned = getAdapter().getView(section, pinned, this);
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, width, pinned.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinned.draw(canvas);
        canvas.restore();
    }

    /** Position of the pinned-type row at or above the first visible row, or -1. */
    private int currentSection() {
        if (!(unwrapped() instanceof PinnedSectionListAdapter)) {
            return -1;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) unwrapped();
        int offset = getHeaderViewsCount();
        for (int i = getFirstVisiblePosition() - offset; i >= 0 && i < adapter.getCount(); i--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                return i + offset;
            }
        }
        return -1;
    }

    private ListAdapter unwrapped() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            return ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }
}
