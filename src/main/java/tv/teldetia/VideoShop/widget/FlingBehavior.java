package tv.teldetia.VideoShop.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {
    /* Position of the first child beyond which an upward fling counts as consumed */
    private static final int FLING_THRESHOLD = 3;


    private boolean scrolledDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * scrolledDown comes from the last pre-scroll, so the fling's sign is forced to agree with it.
     * Example: last dy = 12 (down) and velocityY = -800 gives 800.
     */
    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                    View target, float velocityX, float velocityY, boolean consumed) {

        // If the scrolling direction is changed, multiply the velocity by -1
        if (velocityY > 0 && !scrolledDown || velocityY < 0 && scrolledDown) {
            velocityY *= -1;
        }

        // For an upward fling in a list, mark it consumed unless the list is near its top
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView list = (RecyclerView) target;
            consumed = list.getChildAdapterPosition(list.getChildAt(0)) > FLING_THRESHOLD;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Records the direction of the most recent pre-scroll for the next fling.
        this.scrolledDown = dy > 0;
    }
}
