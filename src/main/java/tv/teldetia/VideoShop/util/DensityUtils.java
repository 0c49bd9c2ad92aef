/*
 * Converts dp to device pixels by multiplying by the display density and rounding, so 10 dp at
 * density 1.5 gives 15.
 */
package tv.teldetia.VideoShop.util;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
