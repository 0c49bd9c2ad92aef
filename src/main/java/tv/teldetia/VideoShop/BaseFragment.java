/*
 * Base fragment with the same event plumbing as BaseActivity: subscribe binds an RxBus stream of
 * one Payload type to the fragment lifecycle and forwards non-null items to onEvent on the main
 * thread. context is the host activity captured in onCreate, and the latest subscription is
 * unsubscribed in onDestroy.
 */
package tv.teldetia.VideoShop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscription;

import framework.event.Payload;
import framework.event.RxBus;

/**
 * Fragment基类
 */
public class BaseFragment extends RxFragment {
	private static final String TAG = BaseFragment.class.getSimpleName();
	public Context context;
	private Subscription subscription;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is attached by onCreate, so context holds the host activity from here on.
		context = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	/**
	 * 监听RxBus事件
	 */
	public <T extends Payload> void subscribe(Class<T> eventType) {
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
						if (t != null) {
							onEvent(t);
						}
					}
				});
	}

	public <T extends Payload> void onEvent(T payload) {

	}
}
