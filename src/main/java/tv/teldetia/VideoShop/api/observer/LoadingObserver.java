/*
 * BaseObserver that shows a LoadingDialog while a request runs. The dialog opens in onStart and
 * closes on the first item, on error or on completion. When built as cancelable, dismissing the
 * dialog by the user unsubscribes the request. The context comes from BaseObserver's weak
 * reference, so with a collected context no dialog is made or shown.
 */
package tv.teldetia.VideoShop.api.observer;

import android.content.Context;
import android.content.DialogInterface;

import framework.http.subscriber.BaseObserver;

import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.commonui.dialog.LoadingDialog;

public class LoadingObserver<T> extends BaseObserver<T> {

    private LoadingDialog dialog;
    private boolean cancelable;

    public LoadingObserver(ResultCallback callback, Context context, boolean cancelable) {
        super(callback, context);
        this.cancelable = cancelable;
        initDialog();
    }

    public LoadingObserver(ResultCallback callback, Context context) {
        super(callback, context);
        this.cancelable = false;
        initDialog();
    }

    /**
     * Creates the dialog at most once; if the context is already gone, the dialog stays null and
     * every later show or dismiss is skipped.
     */
    private void initDialog() {
        Context context = contextRef.get();
        if (dialog != null || context == null) {
            return;
        }
        dialog = new LoadingDialog(context);
        dialog.setCancelable(cancelable);
        if (cancelable) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog also drops the subscription, so no result reaches the
                    // callback.
                    cancel();
                }
            });
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Runs after super so the dialog closes even though the base class handled the error
        // first.
        dismissDialog();
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);
        // Closes after the first item, so a stream with several items shows the dialog only until
        // the first one arrives.
        dismissDialog();
    }

    private void showDialog() {
        Context context = contextRef.get();
        if (dialog != null && context != null && !dialog.isShowing()) {
            try {
                // Showing can throw if the context's window is no longer valid; the error is
                // printed and the request goes on without the dialog.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        // Does not call super.onStart, so any start behavior in BaseObserver is replaced by
        // showing the dialog.
        showDialog();
    }

    @Override
    public void onCompleted() {
        dismissDialog();
    }

    /**
     * Checks first so that a repeat cancel, for example after completion, does not unsubscribe
     * twice.
     */
    public void cancel() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

}
