/*
 * Opens the URL from an intent extra in a BridgeWebView, with WebViewController doing the loading
 * and reporting back through the WebViewCallback methods here. Page start and progress drive the
 * progress bar, and the page title goes to the title bar. Files asked for by the page come back
 * through onActivityResult, which hands the chosen file to the callback the controller kept. Back
 * steps through the web history before leaving, and the web view is destroyed with the activity.
 */
package tv.teldetia.VideoShop.business.webview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.webview.WebViewCallback;
import tv.teldetia.VideoShop.business.webview.WebViewController;
import tv.teldetia.VideoShop.widget.TitleBar;

/**
 * In-app browser: a bridge-enabled WebView under a title bar showing the page title.
 */
public class BrowserActivity extends BaseActivity implements WebViewCallback {
	private static final String URL_KEY = "url";

	private TitleBar titleBar;
	private ProgressBar progressBar;
	private BridgeWebView webView;
	private WebViewController controller;

	public static void launch(Context context, String url) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra(URL_KEY, url);
		// Starting an activity from a context that is not an activity needs NEW_TASK, or Android
		// throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		titleBar = (TitleBar) findViewById(R.id.browser_title_bar);
		progressBar = (ProgressBar) findViewById(R.id.browser_progress);
		webView = (BridgeWebView) findViewById(R.id.browser_web_view);
		// The activity is passed both as host and as the callback receiving page events.
		controller = new WebViewController(this, webView, this);
		controller.loadUrl(getIntent().getStringExtra(URL_KEY));
	}

	@Override
	public void onPageStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onTitleReceived(String title) {
		titleBar.setTitle(title);
	}

	@Override
	public void onProgressChanged(int newProgress) {
		progressBar.setProgress(newProgress);
		// Hides the bar once progress reaches 100: at 60 it shows 60, and at 100 it disappears.
		progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean interceptJsCall(String function, String strEvent, CallBackFunction response) {
		// No bridge call is intercepted here.
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ValueCallback callback = controller.getFilePathCallback();
		// Other request codes, or a result with no waiting callback, end after the base class has
		// handled them.
		if (requestCode != WebViewController.FILE_CHOOSER_REQUEST_CODE || callback == null) return;
		// A cancelled pick or a result without data gives null.
		Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
		// API 21+ pages ask through onShowFileChooser (Uri[]); older ones through openFileChooser (Uri).
		// A null answer tells the page the choice was cancelled, so it can ask again.
		if (Build.VERSION.SDK_INT >= 21) {
			callback.onReceiveValue(uri == null ? null : new Uri[]{uri});
		} else {
			callback.onReceiveValue(uri);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Released before the base onDestroy runs, so the web view goes away with the activity.
		webView.destroy();
		super.onDestroy();
	}
}
