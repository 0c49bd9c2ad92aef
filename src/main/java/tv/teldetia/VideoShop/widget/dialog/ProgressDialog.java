/*
 * A title-less dialog that inflates the update-progress layout and exposes its bar and label as
 * public fields. Because the bar's maximum is fixed at 100, callers pass a percentage directly.
 */
package tv.teldetia.VideoShop.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;

/**
 * Download progress: a 0..100 bar and its "NN%" text, both set by the caller.
 */
public class ProgressDialog extends Dialog {
    public ProgressBar progressBar;
    public TextView progressText;

    public ProgressDialog(Context context) {
        super(context);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_progress);
        progressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
        progressText = (TextView) findViewById(R.id.update_progress_text);
        progressBar.setMax(100);
    }
}
