/*
 * Base activity that registers each instance on the shared ActivityStack, tints the status bar,
 * reports resume and pause to Umeng analytics, and relays RxBus events of one chosen type to
 * onEvent on the main thread. Subclasses call subscribe with a Payload class and override onEvent;
 * the stream is bound to the lifecycle and also dropped in onDestroy. Ping++ payment results
 * arriving in onActivityResult show a toast for failure outcomes and are re-posted on the bus as a
 * TextPayload.
 */
package tv.teldetia.VideoShop;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.pingplusplus.android.Pingpp;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscription;

import framework.event.Payload;
import framework.event.RxBus;
import framework.event.payload.TextPayload;

import tv.teldetia.VideoShop.application.ActivityStack;
import tv.teldetia.commonui.toast.CommonToast;

/**
 * Activity基类
 */
@SuppressWarnings("ALL")
public class BaseActivity extends RxAppCompatActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	protected Context context;
	/**
	 * Holds only the latest subscription; a second subscribe call overwrites it, so onDestroy
	 * unsubscribes just the last one while lifecycle binding still ends the others.
	 */
	private Subscription subscription;
	private ActivityStack appManager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		appManager = ActivityStack.getInstance();
		// Every created activity goes on the shared stack, which MainActivity clears with
		// finishAll when the user exits.
		appManager.push(this);
		// setStatusBarColor exists only from API 21, hence the check; the system-bar flag must be
		// set for the color to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.app_main_color));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	/**
	 * Hook for subclasses that find and wire their views after setContentView; empty here.
	 */
	protected void setupViews() {
	}

	/**
	 * 监听RxBus事件
	 */
	public <T extends Payload> void subscribe(Class<T> eventType) {
		// Items are read on an IO thread, cut off by the lifecycle binding, then delivered on the
		// main thread, so onEvent may touch views.
		this.subscription = RxBus.getInstance().toObservable(eventType)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.compose(bindToLifecycle())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1<T>() {
					@Override
					public void call(T t) {
						onResult(t);
					}

					public void onResult(T t) {
						// Null items are dropped; only non-null payloads reach onEvent.
						if (t != null) {
							onEvent(t);
						}
					}
				});
	}

	/**
	 * Empty default; subclasses override it to receive payloads of the type passed to subscribe.
	 */
	public <T extends Payload> void onEvent(T payload) {

	}

	public void postEvent(Payload event) {
		RxBus.getInstance().post(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass passes a hosted fragment's results on to it; only payment results are
		// handled here.
		super.onActivityResult(requestCode, resultCode, data);
		// Handled only for the payment request code with RESULT_OK; the pay_result extra picks the
		// toast, and any value outside the three cases shows none.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				TextPayload textPayload = new TextPayload(this);
				String result = data.getExtras().getString("pay_result");
				switch (result) {
					case "fail":
						CommonToast.create(this).showMessage("订单支付失败，请重新支付哦~");
						break;
					case "cancel":
						CommonToast.create(this).showMessage("订单支付失败，请重新支付哦~");
						break;
					case "invalid":
						CommonToast.create(this).showMessage("您未安装此支付方式");
						break;
				}
				// The raw result string is posted for every outcome, so TextPayload listeners
				// learn success and failure alike.
				textPayload.setText(result);
				postEvent(textPayload);
			}
		}

	}
}
