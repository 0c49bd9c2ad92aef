/*
 * A RelativeLayout that locks its height to the first nonzero height it is offered and ignores
 * later height changes, while its width follows each measure spec.
 */
package tv.teldetia.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnResizeLayout extends RelativeLayout {
    private int fixedHeight;
    private boolean firstMeasure = true;

    public UnResizeLayout(Context context) {
        super(context);
    }

    public UnResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Zero-height passes are skipped, so the first nonzero height becomes fixed and is never
        // updated afterwards.
        if (0 != height && firstMeasure) {
            fixedHeight = height;
            firstMeasure = false;
        }

        // Children are re-measured only when the offered height matches. Example: fixed at 1920, a
        // later spec of 1100 skips children's measurement, yet the view still reports width by
        // 1920. Before any nonzero height arrives, fixedHeight and height are both 0, so children
        // are measured and the view reports zero height.
        if (height == fixedHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(width, fixedHeight);
    }
}
