/*
 * Shows a short toast, optionally as a centred translucent black box with the icon above the text.
 * A call made off the main thread reposts itself to the main looper, and an icon set on an
 * instance applies to every later message it shows.
 */
package tv.teldetia.commonui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast with the text and, when set, an icon above it. Any context will do (the
 * application's included); it may be called from any thread.
 */
public class CommonToast {

    private final Context context;
    private int iconRes;

    private CommonToast(Context context) {
        // Keeping the application context avoids holding on to the caller's activity; if it is
        // null, the given context is used instead.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static CommonToast create(Context context) {
        return new CommonToast(context);
    }

    public CommonToast setIcon(int drawableRes) {
        this.iconRes = drawableRes;
        return this;
    }

    public void showMessage(final String message) {
        // Off the main thread, the same call is posted to the main looper and this invocation
        // returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMessage(message);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        if (iconRes != 0) {
            // 16 dp of padding in pixels, for example 48 px at density 3.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad, pad, pad);
            // An alpha of 0xCC is about 80 percent opaque black.
            view.setBackgroundColor(0xCC000000);
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            view.addView(icon);
            TextView text = new TextView(context);
            text.setTextColor(0xFFFFFFFF);
            text.setText(message);
            view.addView(text);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
