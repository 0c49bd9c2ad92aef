/*
 * A View that paints a mask around a clear centre rectangle. The three setters each change shared
 * state (the rect or the single Paint) and then invalidate, so the next onDraw uses the new
 * values.
 */
package tv.teldetia.VideoShop.business.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers its area with the mask colour at the mask alpha, leaving the centre rect clear.
 */
public class MaskView extends View {
    private final Paint paint = new Paint();
    private Rect centerRect;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterRect(Rect rect) {
        centerRect = rect;
        invalidate();
    }

    /**
     * setColor also replaces the alpha with the colour's own, so the current alpha is saved and
     * put back; changing the colour never changes the mask's transparency.
     */
    public void setMaskColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidate();
    }

    public void setMaskAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a centre rect is set.
        if (centerRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Four rects: full-width bands above and below, then side bands between top and bottom, so
        // no area is painted twice and the centre is never painted. For example, a 100×200 view
        // with rect (10,50,90,150) is painted over y 0–50 and 150–200, and over x 0–10 and 90–100
        // between them.
        canvas.drawRect(0, 0, w, centerRect.top, paint);
        canvas.drawRect(0, centerRect.bottom, w, h, paint);
        canvas.drawRect(0, centerRect.top, centerRect.left, centerRect.bottom, paint);
        canvas.drawRect(centerRect.right, centerRect.top, w, centerRect.bottom, paint);
    }
}
