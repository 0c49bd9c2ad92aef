/*
 * A FrameLayout that measures square, using the same rules as SquareImageView. The superclass
 * measures the children first with the original specs, and then the view's own size is replaced by
 * the square result, so children are not remeasured to fit it.
 */
package tv.teldetia.commonui.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareView extends FrameLayout {
    private static final float ASPECT_RATIO = 1.0f;

    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here with the original specs, before the view's own size is made
        // square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            // When both sides are exact, the larger side wins; with equal sides the height is
            // used.
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                if (widthSize > heightSize) {
                    width = widthSize;
                    height = (int) (width*ASPECT_RATIO);
                } else {
                    height = heightSize;
                    width = (int) (height*ASPECT_RATIO);
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
                height = (int)(width*ASPECT_RATIO);
            } else {
                height = heightSize;
                width = (int)(height * ASPECT_RATIO);
            }
        } else {
            // With neither side exact, the width's size sets both sides.
            width = (int) (widthSize*ASPECT_RATIO);
            height = (int) (widthSize*ASPECT_RATIO);
        }


        setMeasuredDimension(width, height);
    }
}
