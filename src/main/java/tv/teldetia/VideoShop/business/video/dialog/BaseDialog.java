/*
 * Abstract base for the app's bottom-anchored dialogs. A subclass calls setupWindow from its
 * constructor. setupWindow asks the subclass for a content view, adds it at full width and passes
 * it back through onContentViewCreated. It then makes the dialog cancelable, sets the slide
 * animation, pins the window to the bottom and widens it to the display width. While the dialog is
 * started, it listens on the local broadcast manager for the package-name-plus-".DISMISS" action,
 * so one broadcast closes every such dialog that is showing.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tv.teldetia.VideoShop.R;

public abstract class BaseDialog extends Dialog
{
    /**
     * Used by onStart, onStop and setWindowBackgroundColor. Subclasses keep their own copy of the
     * context as well.
     */
    protected Context context;
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    public BaseDialog(@NonNull Context context)
    {
        this(context, R.style.video_window_dialog);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId)
    {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Call this once, after the subclass has set every field that createContentView and
     * onContentViewCreated read, because both are called from here.
     */
    public void setupWindow()
    {
        View contentView = createContentView();
        this.addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // Subclasses can call setWindowHeight inside this callback, because the window already
        // exists at this point.
        onContentViewCreated(contentView);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Close this dialog whenever the app-wide DISMISS broadcast is sent while it is shown
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                BaseDialog.this.dismiss();
            }
        };
        // The action is the package name followed by ".DISMISS". It is the same string that
        // PaySuccessDialog sends and BasePopupWindow listens for.
        filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".DISMISS");

        Window window = getWindow();
        window.setWindowAnimations(R.style.anim_window);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        // The width is the default display's width in pixels. The height keeps its current value
        // unless setWindowHeight changes it.
        lp.width = defaultDisplay.getWidth();
        window.setAttributes(lp);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // receiver stays null until setupWindow has run, so a dialog shown without calling it
        // registers nothing.
        if (receiver != null)
        {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Unregistering on stop means a hidden dialog no longer reacts to the broadcast.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The height is in pixels, so callers convert from dp first, for example 316 dp through
     * DensityUtils.dp2px.
     */
    public void setWindowHeight(int height)
    {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = height;
        window.setAttributes(lp);
    }

    /**
     * Takes a colour resource id, not a colour value. The id is resolved against the dialog's
     * context.
     */
    public void setWindowBackgroundColor(@ColorRes int color)
    {
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(color)));
    }

    @NonNull
    public abstract View createContentView();

    public abstract void onContentViewCreated(View view);
}
