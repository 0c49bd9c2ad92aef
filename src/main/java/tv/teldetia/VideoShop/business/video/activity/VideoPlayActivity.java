/*
 * Plays a vertically swiped list of videos, one per page, which arrives in the start intent. When
 * a video ends it shows an end screen that counts down to the next video. VideoPagerAdapter gets
 * countdownHandler. Message 0 carrying a page index shows the end view for that video and starts
 * countdownRunnable. Swiping pauses every player, and the new page starts only once scrolling
 * settles. For lists of HomeVideoBean, running past the last page asks the RecommendFeed for
 * another page, which loaderCallback appends before moving forward. A Ping++ payment result ends
 * in a success dialog or a failure toast, and the result is posted as an event.
 */
package tv.teldetia.VideoShop.business.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pingplusplus.android.Pingpp;

import framework.event.payload.TextPayload;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.VideoBean;
import tv.teldetia.VideoShop.business.video.dialog.PaySuccessDialog;
import tv.teldetia.VideoShop.business.video.dialog.VideoBuyDialog;
import tv.teldetia.VideoShop.util.FormatUtil;
import tv.teldetia.VideoShop.fragments.home.HomeVideoBean;
import tv.teldetia.VideoShop.fragments.home.RecommendFeed;
import tv.teldetia.VideoShop.widget.verticalviewpager.VerticalViewPager;
import tv.teldetia.commonui.toast.CommonToast;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
	public static final int DEFAULT_INDEX = 0;
	private static final String EXTRA_VIDEO_BEANS = "extra_video_beans";
	private static final String EXTRA_VIDEO_INDEX = "extra_video_index";
	private VerticalViewPager viewPager;
	private List<VideoBean> videoBeans;
	private int startIndex;
	private boolean isProductList = false;
	public boolean dialogShowing = false;
	private boolean pageChanged = false;
	private VideoPagerAdapter pagerAdapter;
	/**
	 * Handed to VideoPagerAdapter. Message 0 must carry the Integer index of the video whose end
	 * view to show; other what values are ignored. The first countdown tick runs one second after
	 * the message.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showEndView((int) msg.obj);
					countdownHandler.postDelayed(countdownRunnable, 1000);
					break;
			}
		}
	};


	/**
	 * Counts down from COUNTDOWN_SECONDS. With 8 it shows "8s" through "0s" once a second, nine
	 * ticks in all. On the next run, about ten seconds after message 0, it hides the end view,
	 * advances and restores 8 for the next countdown.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (countdownSeconds >= 0) {
				nextTimeText.setText(
						String.format(Locale.getDefault(),
								"播放下一个 · %ds", countdownSeconds));
				countdownSeconds--;
				countdownHandler.postDelayed(this, 1000);
			} else {
				hideEndView();
				playNext();
				countdownSeconds = COUNTDOWN_SECONDS;
			}
		}
	};
	private SimpleDraweeView coverView;
	private TextView priceText;
	private ImageView closeButton;
	private LinearLayout buyButton;
	private TextView nextTimeText;
	private LinearLayout nextButton;
	private LinearLayout replayButton;
	private View tipView;
	private View endView;
	private int selectedPosition;
	private RecommendFeed videoLoader;
	private int paidPrice;
	private VideoBean selectedVideo;
	private static final int COUNTDOWN_SECONDS = 8;
	private int countdownSeconds = COUNTDOWN_SECONDS;
	/**
	 * Called for every page the feed loads while this activity is registered, including those
	 * requested by playNext. New videos go into both the activity's list and the adapter. The
	 * pager then moves one page on, so playback continues into the first new video.
	 */
	private RecommendFeed.FeedListener loaderCallback = new RecommendFeed
			.FeedListener() {

		@Override
		public void onPageLoaded(int pageIndex, List<HomeVideoBean>
				videoBeanList) {
			videoBeans.addAll(videoBeanList);
			pagerAdapter.addVideos(videoBeanList);
			pagerAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}

		@Override
		public void onReset() {

		}
	};

	/**
	 * The list is cast to Serializable for the extra, so callers must pass a serializable List
	 * such as ArrayList, or the cast throws ClassCastException.
	 */
	public static void start(Context context, List<? extends VideoBean>
			videos, int startIndex) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra(EXTRA_VIDEO_BEANS, (Serializable) videos);
		intent.putExtra(EXTRA_VIDEO_INDEX, startIndex);
		context.startActivity(intent);
	}

	/**
	 * Same extras as start(), plus FLAG_ACTIVITY_NEW_TASK, which Android requires when the context
	 * is not an Activity.
	 */
	public static void startNewTask(Context context, List<? extends VideoBean>
			videos, int startIndex) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra(EXTRA_VIDEO_BEANS, (Serializable) videos);
		intent.putExtra(EXTRA_VIDEO_INDEX, startIndex);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from dimming or locking while videos play.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video);
		videoLoader = RecommendFeed.getInstance(context);
		// Paired with removeListener in onDestroy, so the feed stops calling back into this
		// activity once it is destroyed.
		videoLoader.addListener(loaderCallback);
		initData();
	}



	private void initData() {
		// Without extras there is nothing to play, so the activity closes; an empty list below
		// does the same.
		if (getIntent() == null || getIntent().getExtras() == null) {
			finish();
			return;
		}
		videoBeans = (List<VideoBean>) getIntent().getSerializableExtra
				(EXTRA_VIDEO_BEANS);
		startIndex = getIntent().getIntExtra(EXTRA_VIDEO_INDEX, DEFAULT_INDEX);
		if (videoBeans.isEmpty()) {
			finish();
			return;
		}
		// Only the first element decides the list type. A list of HomeVideoBean marks a product
		// feed that playNext may extend by loading further pages.
		if (videoBeans.get(0) instanceof HomeVideoBean) {
			isProductList = true;
		} else {
			isProductList = false;
		}
		viewPager = (VerticalViewPager) findViewById(R.id.video_player_pager);
		viewPager.setPageMargin(0);
		// Keeps one page on each side of the current one alive, so neighbours are ready when
		// swiping.
		viewPager.setOffscreenPageLimit(1);
		initPager();
		// initTipView must come after initPager, because it switches autoplay on the adapter that
		// initPager creates.
		initTipView();
		initEndView();
	}

	private void initTipView() {
		tipView = findViewById(R.id.video_tip_view);
		final SharedPreferences sp = context.getSharedPreferences("option",
				MODE_PRIVATE);
		// The "first" flag defaults to true. On first use the tip therefore covers the player, and
		// autoplay stays off until the tip is tapped.
		if (sp.getBoolean("first", true)) {
			tipView.setVisibility(View.VISIBLE);
			pagerAdapter.setAutoPlayDisabled(true);
		} else {
			tipView.setVisibility(View.GONE);
			pagerAdapter.setAutoPlayDisabled(false);
		}

		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping stores the flag so the tip never shows again. It then re-enables
				// autoplay and starts the page that was left waiting.
				sp.edit().putBoolean("first", false).apply();
				tipView.setVisibility(View.GONE);
				pagerAdapter.setAutoPlayDisabled(false);
				pagerAdapter.scheduleShowPlayer(viewPager.getCurrentItem());
			}
		});
	}

	private void initEndView() {
		endView = findViewById(R.id.video_end_view);
		nextTimeText = (TextView) endView.findViewById(R.id.video_end_next_time);
		closeButton = (ImageView) endView.findViewById(R.id.video_end_close);
		replayButton = (LinearLayout) endView.findViewById(R.id.video_end_replay);
		nextButton = (LinearLayout) endView.findViewById(R.id.video_end_next);
		coverView = (SimpleDraweeView) endView.findViewById(R.id.video_end_cover);
		buyButton = (LinearLayout) endView.findViewById(R.id.video_end_btn);
		priceText = (TextView) endView.findViewById(R.id.video_end_price);
		closeButton.setOnClickListener(this);
		replayButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	private void initPager() {
		pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(),
				videoBeans, viewPager, countdownHandler);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float
					positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Re-selecting the same page does nothing. A new page pauses every player at once
				// but only marks pageChanged, leaving playback to the idle state below.
				if (selectedPosition != position) {
					pageChanged = true;
					selectedPosition = position;
					pauseAllPlayers();
				}
				Log.d("xxx", "onPageSelected " + pageChanged +
						" " + selectedPosition);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					Log
							.d("xxx", "idle " + pageChanged + " " + selectedPosition);
					// Playback starts only after scrolling has settled and only once per page
					// change. Clearing pageChanged keeps later idle events from restarting it.
					if (pageChanged) {
						playPosition(selectedPosition);
						pageChanged = false;
					}
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					Log.d("xxx", "dragging");
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					Log.d("xxx", "settling");
				}
			}
		});
		// An out-of-range start index is ignored and the pager stays on page 0.
		if (startIndex < videoBeans.size()) {
			viewPager.setCurrentItem(startIndex);
		}
	}


	private void pauseAllPlayers() {
		pagerAdapter.resetAll();
		Log.d("xxx", "stop all");
	}

	private void playPosition(int page) {
		pagerAdapter.scheduleShowPlayer(page);
		Log.d("xxx", "start " + page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_end_replay:
				replayVideo();
				break;
			// Skips the rest of the countdown: it cancels the pending tick and restores the full
			// count for the next video.
			case R.id.video_end_next:
				countdownHandler.removeCallbacks(countdownRunnable);
				hideEndView();
				playNext();
				countdownSeconds = COUNTDOWN_SECONDS;
				break;
			// Opening the buy dialog stops the countdown ticking, so the next video doesn't start
			// behind it. dialogShowing stays true until the dialog is dismissed.
			case R.id.video_end_btn:
				resetCountdown();
				VideoBuyDialog buyDialog = new VideoBuyDialog(viewPager, context, videoBeans.get
						(viewPager.getCurrentItem()));
				buyDialog.show();
				dialogShowing = true;
				buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogShowing = false;
					}
				});
				break;
			case R.id.video_end_close:
			case R.id.video_title_bar_close:
				finish();
				break;
		}
	}

	public List<VideoBean> getVideoBeans() {
		return videoBeans;
	}


	private void replayVideo() {
		hideEndView();
		countdownHandler.removeCallbacks(countdownRunnable);
		// Requires the pager's adapter to be a FragmentPagerAdapter whose item at the current
		// position is a VideoFragment; otherwise the casts throw.
		VideoFragment
				videoFragment = (VideoFragment) ((FragmentPagerAdapter) viewPager
				.getAdapter()).getItem(viewPager.getCurrentItem());
		videoFragment.play();
	}

	/**
	 * Example: with 5 videos on page 4, nextPage is 5. A product list then requests the feed page
	 * after the current one, and loaderCallback advances once it arrives; any other list stays on
	 * its last page.
	 */
	private void playNext() {
		int nextPage = viewPager.getCurrentItem() + 1;
		if (nextPage >= videoBeans.size()) {
			if (isProductList) {
				videoLoader.loadPage(videoLoader.getCurrentPage() + 1);
			}
		} else {
			viewPager.setCurrentItem(nextPage);
		}
	}


	private void resetCountdown() {
		countdownHandler.removeCallbacks(countdownRunnable);
		nextTimeText.setText("");
	}

	/**
	 * index comes from message 0. The price shown is the first product's price with the currency
	 * symbol prepended.
	 */
	private void showEndView(int index) {
		endView.setVisibility(View.VISIBLE);
		coverView.setImageURI(videoBeans.get(index)
				.getCover());
		priceText.setText(FormatUtil.CURRENCY_SYMBOL + videoBeans
				.get(index).getProducts().get(0).getPrice());
	}

	private void hideEndView() {
		endView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			// Only a successful return from the Ping++ payment screen is handled; any other
			// request or result code is ignored here.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - 请求支付成功
				 * "fail"    - 请求支付失败
				 * "cancel"  - 请求被取消
				 * "invalid" - 支付插件未安装
				 */
				int errorCode = -1;
				// Maps the four known result strings to codes 0 to 3. Any other string leaves -1,
				// which shows neither dialog nor toast but is still posted below.
				switch (result) {
					case "success":
						errorCode = 0;
						break;
					case "fail":
						errorCode = 1;
						break;
					case "cancel":
						errorCode = 2;
						break;
					case "invalid":
						errorCode = 3;
						break;
				}
				switch (errorCode) {
					case 0:
						showPaySuccess();
						break;
					case 1:
						showPayFailed();
						break;
					case 2:
						showPayFailed();
						break;
					case 3:
						showPayFailed();
						break;
				}
				// Order screens listen for the result on the RxBus, as BaseActivity posts it.
				TextPayload payload = new TextPayload(this);
				// The raw result string, not the numeric code, is what gets posted.
				payload.setText(result);
				postEvent(payload);
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 由 Ping++ 返回的额外信息
			}
		}
	}

	private void showPayFailed() {
		CommonToast.create(context).setIcon(R.drawable.icon_toast_fail_normal)
				.showMessage(context.getString(R.string.pay_failed));
	}


	/**
	 * Reads the price and video captured by setPaidPrice, so that call must run before payment
	 * returns. The current page's fragment is then refreshed through the adapter's fragment list.
	 */
	private void showPaySuccess() {
		new PaySuccessDialog(viewPager, context, paidPrice + "", selectedVideo).show();
		VideoFragment videoFragment = pagerAdapter.fragments.get
				(viewPager.getCurrentItem());
		videoFragment.refreshVideo();
	}

	/**
	 * Captures the video on the current page at purchase time, so the success dialog names that
	 * video even if the pager moves while payment is open.
	 */
	public void setPaidPrice(int paidPrice) {
		this.paidPrice = paidPrice;
		this.selectedVideo = videoBeans.get(viewPager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown messages and ticks so nothing fires on a destroyed activity.
		countdownHandler.removeCallbacksAndMessages(null);
		countdownHandler = null;
		videoLoader.removeListener(loaderCallback);
	}

}
