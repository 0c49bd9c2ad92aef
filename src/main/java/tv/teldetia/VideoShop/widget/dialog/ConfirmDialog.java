/*
 * Builds a two-button confirmation dialog from a caller-supplied layout. The Builder only stores
 * title, message and each button's text and listener; create() makes the dialog, fills the views
 * and binds both buttons in one pass. A button whose text was never set is hidden, and a button
 * with text but no listener simply dismisses the dialog.
 */
package tv.teldetia.VideoShop.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;

/**
 * A title, a message and two buttons in a given layout (ids dialog_title, dialog_message,
 * dialog_positive, dialog_negative); each button calls its listener with the dialog.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * The layout must contain all four ids, because a missing view makes the cast or setText
         * fail with a null. A null title or message just shows empty text.
         */
        public ConfirmDialog create(boolean cancelable, int layoutRes) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            // The no-title feature has to be requested before setContentView, which is why it
            // comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutRes);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            bind(dialog, (TextView) dialog.findViewById(R.id.dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (TextView) dialog.findViewById(R.id.dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final ConfirmDialog dialog, TextView button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // GONE rather than INVISIBLE, so a hidden button takes no room; an empty string still
            // shows the button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open unless the listener dismisses it.
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, matching the platform dialog
                    // constants.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
