/*
 * Lets a host screen follow page loading, titles and progress, and claim JavaScript bridge calls
 * before the default handler runs them.
 */
package tv.teldetia.VideoShop.business.webview;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface WebViewCallback {
	void onPageFinished();

	void onPageStarted();

	void onTitleReceived(String title);

	void onProgressChanged(int newProgress);

	boolean interceptJsCall(String function, String strEvent, CallBackFunction response);
}
