/*
 * An ImageView that always measures square, because ASPECT_RATIO of 1.0 makes one side equal to
 * the other.
 */
package tv.teldetia.commonui.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    private static final float ASPECT_RATIO = 1.0f;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // When both sides are exact, the larger one sets both, so an exact 300x200 spec measures
        // 300x300 and can exceed the height it was given.
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                if (widthSize > heightSize) {
                    width = widthSize;
                    height = (int) (width*ASPECT_RATIO);
                } else {
                    height = heightSize;
                    width = (int) (height*ASPECT_RATIO);
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                // With only one exact side, that side sets the other.
                width = widthSize;
                height = (int)(width*ASPECT_RATIO);
            } else {
                height = heightSize;
                width = (int)(height * ASPECT_RATIO);
            }
        } else {
            // With neither side exact, the width's size is used for both sides; an UNSPECIFIED
            // width of 0 measures 0x0.
            width = (int) (widthSize*ASPECT_RATIO);
            height = (int) (widthSize*ASPECT_RATIO);
        }


        setMeasuredDimension(width, height);
    }
}
