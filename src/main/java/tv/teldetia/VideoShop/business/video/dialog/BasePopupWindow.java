package tv.teldetia.VideoShop.business.video.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.PopupWindow;

import tv.teldetia.VideoShop.R;

/**
 * Popup counterpart of BaseDialog. It closes on the same package-name-plus-".DISMISS" local
 * broadcast and uses the same window animation. The receiver is registered in the constructor.
 */
public abstract class BasePopupWindow extends PopupWindow
{
    public BasePopupWindow(Context context)
    {
        super(context);

        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                BasePopupWindow.this.dismiss();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".DISMISS");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        setAnimationStyle(R.style.anim_window);
    }
}
