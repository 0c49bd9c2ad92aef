/*
 * A themed progress dialog that shows a message and dismisses itself when its window loses focus.
 * Unlike LoadingDialog, it does not check whether the activity is finishing, and a null or empty
 * message still leaves the text view visible.
 */
package tv.teldetia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		// Passes a null message, so the text view stays visible but has no text.
		this(context, null);
	}

	public WaitDialog(Context context, String message) {
		this(context, com.android.commonui.R.style.CustomProgressDialog);
		
		setContentView(com.android.commonui.R.layout.progerss_dialog);
		((TextView) findViewById(com.android.commonui.R.id.progress_message)).setText(message);
	}

	public WaitDialog(Context context, int theme) {
		super(context, theme);
	}

	public WaitDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (!hasFocus) {
			dismiss();
		}
	}
}
