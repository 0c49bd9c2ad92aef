/*
 * Wraps an AlertDialog that the constructor creates, makes non-cancelable and shows immediately.
 * The custom layout is set on the window only after show, and all view lookups follow it. Setters
 * fill the title and message. addButton and addDivider append to the button row in call order, so
 * the caller builds the row by alternating them. Because back and outside taps cannot close the
 * dialog, a button listener has to call dismiss.
 */
package tv.teldetia.commonui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示自定义对话框，包含标题和详细描述两部分
 */
public class MessageDialog {

    Context context;
    AlertDialog dialog;
    TextView titleView;
    TextView messageView;
    LinearLayout buttonLayout;

    /**
     * 提示自定义对话框，包含标题和详细描述两部分
     */
    public MessageDialog(Context context) {
        this.context = context;

        dialog = new AlertDialog.Builder(context).create();
        // Set before show, so back and outside taps are ignored from the start.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(com.android.commonui.R.layout.view_alert_dialog);

        titleView = (TextView) window.findViewById(com.android.commonui.R.id.dialog_title);
        messageView = (TextView) window.findViewById(com.android.commonui.R.id.dialog_message);
        buttonLayout = (LinearLayout) window.findViewById(com.android.commonui.R.id.button_layout);
    }

    public void setTitle(int stringId) {
        titleView.setText(stringId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(int stringId) {
        // Unlike setMessage(String), this leaves the message view's visibility as the layout set
        // it.
        messageView.setText(stringId);
    }

    public void setMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    public void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        // Weight 1 makes all buttons share the row width equally.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        button.setBackgroundColor(context.getResources().getColor(com.android.commonui.R.color.white));
        button.setText(text);
        // The size is in scaled pixels, the unit setTextSize uses by default.
        button.setTextSize(20);
        button.setTextColor(context.getResources().getColor(com.android.commonui.R.color.holo_blue_bright));
        button.setOnClickListener(listener);
        buttonLayout.addView(button);
    }

    public void addDivider() {
        View divider = new View(context);
        // A 2-pixel-wide vertical line that takes no weight, so buttons placed on either side
        // split the remaining width.
        divider.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(Color.parseColor("#d1d1d1"));
        buttonLayout.addView(divider);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
