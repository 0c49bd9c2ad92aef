// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the members this app calls.
// A drag down at the top (or up at the bottom) of the refreshable view past a threshold fires the
// OnRefreshListener with getCurrentMode() PULL_FROM_START (or PULL_FROM_END); setRefreshing() fires it at once.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean allowsStart() { return this == PULL_FROM_START || this == BOTH; }

        boolean allowsEnd() { return this == PULL_FROM_END || this == BOTH; }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    final FrameLayout wrapper;
    private final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Fixed at 48dp in this stub; the library instead starts a refresh once the pull is longer
        // than its header or footer loading view.
        threshold = (int) (48 * getResources().getDisplayMetrics().density);
        wrapper = new FrameLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(-1, -1));
        addView(wrapper, new LinearLayout.LayoutParams(-1, -1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final Mode getMode() {
        return mode;
    }

    /** As in the library, BOTH reports PULL_FROM_START as the current mode until a pull says otherwise. */
    public final void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshing() {
        if (!refreshing) {
            startRefresh();
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        wrapper.setTranslationY(0);
    }

    private void startRefresh() {
        // Without a listener nothing would ever complete the refresh, so the view stays idle.
        refreshing = listener != null;
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || event.getAction() == MotionEvent.ACTION_DOWN && !refreshing;
    }

    private boolean track(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !refreshing) {
                    if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                        dragging = true;
                        currentMode = Mode.PULL_FROM_START;
                    } else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                        dragging = true;
                        currentMode = Mode.PULL_FROM_END;
                    }
                }
                if (dragging) {
                    // This stub only shifts the content by half the drag; the library also shows a
                    // header or footer loading view, which stays visible while refreshing.
                    wrapper.setTranslationY(dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    wrapper.setTranslationY(0);
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold) {
                        startRefresh();
                    }
                    return true;
                }
                break;
        }
        return dragging;
    }
}
