/*
 * A RelativeLayout whose height always follows its width, because it measures itself and its
 * children with the width spec on both axes.
 */
package tv.teldetia.commonui.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    private static final float ASPECT_RATIO = 1.0f;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec stands in for the height spec, so an exact width of 400 measures 400x400.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
