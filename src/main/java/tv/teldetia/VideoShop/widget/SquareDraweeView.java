/*
 * A placeholder-colored drawee view that always measures square. It takes the exact dimension when
 * only one side is exact. It uses the larger side when both are exact, and the width when neither
 * is exact.
 */
package tv.teldetia.VideoShop.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class SquareDraweeView extends HolderDraweeView {
    private static final float ASPECT_RATIO = 1.f;
    
    public SquareDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SquareDraweeView(Context context) {
        super(context);
    }

    public SquareDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height;
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Neither side is exact, so the width size, whether a bound or a hint, sets both sides. A
        // width of 0 makes a 0 by 0 view.
        if(widthMode != MeasureSpec.EXACTLY && hMode != MeasureSpec.EXACTLY) {
            height = (int) (width * ASPECT_RATIO);
        } else if(widthMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
            // Both sides are exact, so the larger one wins. For example, 300 by 200 measures 300
            // by 300, and 200 by 300 measures 300 by 300. The result can exceed one of the exact
            // sizes the parent gave.
            if(width > hSize) {
                height = (int) (width * ASPECT_RATIO);
            } else {
                height = (int) (hSize * ASPECT_RATIO);
                width = hSize;
            }
        } else if(widthMode == MeasureSpec.EXACTLY) {
            // Only the width is exact, so the height copies it.
            height = (int) (width * ASPECT_RATIO);
        } else {
            // Only the height is exact, so the width copies it.
            height = (int) (hSize * ASPECT_RATIO);
            width = hSize;
        }

        setMeasuredDimension(width, height);
    }
}
