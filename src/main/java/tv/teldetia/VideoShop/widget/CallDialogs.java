/*
 * Builds a two-button dialog for a phone number, either the app's hotline or a number the caller
 * passes in. The left button only dismisses the dialog. The right button builds a tel: intent and
 * starts it from the given context, then dismisses the dialog. Each time the call button is
 * pressed, canCall checks whether CALL_PHONE is granted. That result decides between a direct call
 * and opening the dialer, so a permission granted while the dialog is open takes effect on the
 * next press.
 */
package tv.teldetia.VideoShop.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;

import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.commonui.dialog.MessageDialog;

/**
 * MessageDialog的封装
 *
 */
public class CallDialogs {
    
    /**
     * The hotline is read from XpaiApplication twice: once for the title and again when the call
     * button is pressed.
     */
    public static void showCallDialog(final Context context){
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(XpaiApplication.getInstance().getHotline());
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The buttons appear in the order they are added, so the divider sits between cancel and
        // call.
        dialog.addDivider();
        dialog.addButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly without the dialer's confirmation step. It
                // requires the CALL_PHONE permission; without it the dialer opens with the number.
                intent.setAction(canCall(context) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                // The number is joined to the tel: scheme as given, with no encoding or
                // validation.
                intent.setData(Uri.parse("tel:"+ XpaiApplication.getInstance().getHotline()));
                context.startActivity(intent);
                // The dialog is dismissed only after startActivity returns. If no activity can
                // handle the intent, startActivity throws and the dialog stays open.
                dialog.dismiss();
            }
        });
    }
    /**
     * Works like showCallDialog, but the phone string is used both as the title and as the number
     * to call.
     */
    public static void showCallDialogFor(final Context context,final String phone){
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(phone);
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addDivider();
        dialog.addButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(canCall(context) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+phone));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }


    /**
     * Returns true only when CALL_PHONE is granted right now. Any other result, including a
     * revoked grant, leads to ACTION_DIAL.
     */
    private static boolean canCall(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }
}
