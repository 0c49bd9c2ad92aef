/*
 * Wires a BridgeWebView to the app. It forwards page start, finish, title and progress to an
 * optional WebViewCallback and routes file-upload requests to a system picker. It also exposes
 * WebBridgeHandler's public methods as bridge handlers. A bridge call runs only while the loaded
 * page's host matches the shop URL's host, and the callback may claim it first. The picker result
 * returns to the activity under FILE_CHOOSER_REQUEST_CODE, and the stored callback is available
 * from getFilePathCallback(). One failed load is retried, and SSL errors cancel the load.
 */
package tv.teldetia.VideoShop.business.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.lang.reflect.Method;

import tv.teldetia.VideoShop.config.ShareConfig;

public class WebViewController {
	public static final int FILE_CHOOSER_REQUEST_CODE = 999;
	/**
	 * Host of the shop URL, computed once; bridge calls are honoured only from pages on this host.
	 */
	private static final String SHOP_HOST = Uri.parse(ShareConfig.SHOP_URL).getHost();
	private Activity activity;
	private BridgeWebView webView;
	private WebBridgeHandler jsHandler;
	private WebViewCallback callback;
	/**
	 * Allows one automatic reload after a load error per controller; nothing sets it back to true.
	 */
	private boolean canRetry = true;
	/**
	 * Raw type because it holds either the Uri callback of the openFileChooser overloads or the
	 * Uri[] callback of onShowFileChooser, so whoever delivers the result must know which.
	 */
	private ValueCallback filePathCallback;

	/**
	 * Without a WebViewCallback, page events are dropped and every bridge call goes straight to
	 * WebBridgeHandler.
	 */
	public WebViewController(Activity activity,
	                         BridgeWebView webView) {
		this.activity = activity;
		this.webView = webView;
		initWebView();
	}

	public WebViewController(Activity activity,
	                         BridgeWebView webView, WebViewCallback callback) {
		this.activity = activity;
		this.webView = webView;
		this.callback = callback;
		initWebView();
	}

	private void initWebView() {
		webView.setDefaultHandler(new DefaultHandler());
		webView.setWebViewClient(new BridgeWebClient(webView));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (callback != null) {
					callback.onTitleReceived(title);
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (callback != null) {
					callback.onProgressChanged(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			// These openFileChooser overloads carry no @Override because they are not public
			// WebChromeClient API; WebViews before Lollipop call them by name. Each stores the
			// callback and opens a system picker for openable content.
			public void openFileChooser(ValueCallback<Uri> callback) {
				Log.i("UPFILE", "in openFile Uri Callback");
				filePathCallback = callback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				activity.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILE_CHOOSER_REQUEST_CODE);
			}

			public void openFileChooser(ValueCallback callback, String acceptType) {
				Log.i("UPFILE", "in openFile Uri Callback has accept " +
						"Type" + acceptType);
				filePathCallback = callback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// An empty accept type falls back to any file type.
				i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
				activity.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILE_CHOOSER_REQUEST_CODE);
			}

			public void openFileChooser(ValueCallback<Uri> callback, String
					acceptType, String capture) {
				Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType + "has " +
						"capture" + capture);
				filePathCallback = callback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
				activity.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILE_CHOOSER_REQUEST_CODE);

			}

			@TargetApi(21)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			                                 WebChromeClient.FileChooserParams fileChooserParams) {
				Log.i("UPFILE", "file chooser params：" + fileChooserParams.toString());
				WebViewController.this.filePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// Only the first accept type is used; without one the picker asks for image/jpg.
				if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
						&& fileChooserParams.getAcceptTypes().length > 0 && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
					i.setType(fileChooserParams.getAcceptTypes()[0]);
				} else {
					i.setType("image/jpg");
				}
				Intent chooserIntent = Intent.createChooser(i, "File chooser");
				activity.startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
				// Returning true tells the WebView the callback will be answered later, once the
				// picker result arrives.
				return true;
			}
		});

		// Consumes every long press so the WebView's own long-press handling does not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		jsHandler = new WebBridgeHandler(activity);
		// every public method of the handler is exposed under its own name to the shop's own pages
		Method[] methods = jsHandler.getClass().getMethods();
		// getMethods also returns public methods inherited from Object, so those names are
		// registered too. Invoking one of them with (data, function) throws, and the exception is
		// only printed.
		for (int i = 0; i < methods.length; i++) {
			final Method method = methods[i];
			webView.registerHandler(methods[i].getName(), new BridgeHandler() {
				@Override
				public void handler(String data, CallBackFunction function) {
					// A null URL becomes the string "null", whose parsed host is null. Calls
					// arriving before any page has loaded are therefore dropped, like calls from
					// other hosts.
					if (!SHOP_HOST.equals(Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
						return;
					}
					// The callback sees each call first; returning true stops WebBridgeHandler
					// from running it.
					if (callback == null || !callback.interceptJsCall(method.getName(), data,
							function)) {
						try {
							method.invoke(jsHandler, data, function);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		}
	}

	class BridgeWebClient extends BridgeWebViewClient {

		public BridgeWebClient(BridgeWebView view) {
			super(view);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (callback != null) {
				callback.onPageStarted();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Calls super first, so the library's own page-finished work is done before the
			// callback runs.
			super.onPageFinished(view, url);
			if (callback != null) {
				callback.onPageFinished();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String
				failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("webviewError", errorCode + description);
			// Only the first error in the controller's lifetime reloads the failing URL; later
			// errors are just logged.
			if (canRetry) {
				webView.loadUrl(failingUrl);
				canRetry = false;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load rather than proceeding.
			handler.cancel();
		}
	}


	public void callHandler(String function, String data, CallBackFunction callBack) {
		webView.callHandler(function, data, callBack);
	}


	/**
	 * Does nothing while the handler's callback field is null.
	 */
	public void sendEvent(String event) {
		if (jsHandler.callback != null) {
			jsHandler.callback.onCallBack(event);
		}
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Returns the callback stored by the latest file chooser request, so its result can be
	 * delivered once it arrives under FILE_CHOOSER_REQUEST_CODE.
	 */
	public ValueCallback getFilePathCallback() {
		return filePathCallback;
	}
}
