/*
 * A themed progress dialog with an optional message line that dismisses itself whenever its window
 * loses focus. The message constructor requires an Activity context. If that activity is
 * finishing, the constructor dismisses the dialog and stops before any layout is set, which leaves
 * messageView null. A null or empty message hides the text view.
 */
package tv.teldetia.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 加载进度对话框，可显示一条提示文字
 *
 */
public class LoadingDialog extends Dialog {

    TextView messageView;

    public LoadingDialog(Context context) {
        // Passes a null message, so the text view is hidden.
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        this(context, com.android.commonui.R.style.CustomProgressDialog);
        if(((Activity)context).isFinishing()) {
            this.dismiss();
            return;
        }
        setCanceledOnTouchOutside(false);
        setContentView(com.android.commonui.R.layout.progerss_dialog);
        messageView = (TextView) findViewById(com.android.commonui.R.id.progress_message);
        if(TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setMessage(String message) {
        // A dialog built for a finishing activity has no layout, so there is no text to set.
        if (messageView != null) messageView.setText(message);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Any loss of focus dismisses the dialog, including one caused by another window appearing
        // above it.
        if (!hasFocus) {
            dismiss();
        }
    }
}
