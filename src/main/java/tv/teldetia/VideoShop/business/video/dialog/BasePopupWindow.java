/*
 * PopupWindow base that ties a local-broadcast receiver to the popup's visible lifetime. The
 * receiver is built once in the constructor. Both show overrides register it just before the popup
 * appears, and dismiss unregisters it. The receiver itself calls dismiss when the action arrives.
 */
package tv.teldetia.VideoShop.business.video.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.PopupWindow;

import tv.teldetia.VideoShop.R;

/**
 * Popup counterpart of BaseDialog. It closes on the same package-name-plus-".DISMISS" local
 * broadcast and uses the same window animation. The receiver is registered while it is shown.
 */
public abstract class BasePopupWindow extends PopupWindow
{
    private final LocalBroadcastManager broadcastManager;
    private final BroadcastReceiver receiver;
    private final IntentFilter filter;

    public BasePopupWindow(Context context)
    {
        super(context);

        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                BasePopupWindow.this.dismiss();
            }
        };
        filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".DISMISS");
        // The manager is taken from the constructor's context and cached, so the show and dismiss
        // overrides need no context.
        broadcastManager = LocalBroadcastManager.getInstance(context);

        setAnimationStyle(R.style.anim_window);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        broadcastManager.registerReceiver(receiver, filter);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity)
    {
        broadcastManager.registerReceiver(receiver, filter);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss()
    {
        // The receiver is unregistered before super.dismiss. This is the same path the receiver
        // takes when the broadcast closes the popup.
        broadcastManager.unregisterReceiver(receiver);
        super.dismiss();
    }
}
