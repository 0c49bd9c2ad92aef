/*
 * Robolectric tests of the in-app browser. open launches it through BrowserActivity.launch and
 * builds it from the recorded intent. Robolectric's WebView loads and runs nothing, so each test
 * plays the engine or the page itself: it calls the registered chrome client or the JavaScript
 * bridge interface directly. The tests cover the title and progress bar, back navigation, the file
 * chooser round trip, the bridge ignoring other hosts, and the clipboard and action-sheet handlers
 * answering the page.
 */
package tv.teldetia.VideoShop.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.business.webview.WebViewController;
import tv.teldetia.VideoShop.business.webview.activity.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private BrowserActivity activity;
    private BridgeWebView webView;

    /**
     * Also checks that launch adds FLAG_ACTIVITY_NEW_TASK, which starting from the application
     * context needs.
     */
    private void open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        BrowserActivity.launch(app, url);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        webView = (BridgeWebView) activity.findViewById(R.id.browser_web_view);
    }

    /** Plays the page: calls a bridge handler through the JS interface as the bridge script does. */
    private void callFromPage(String handler, String data, String callbackId) {
        // Takes the object registered under the bridge's interface name and calls send on it as
        // the page's bridge script would; idling afterwards runs whatever the handler posted to
        // the main thread.
        BridgeWebView.JsInterface js = (BridgeWebView.JsInterface)
                shadowOf(webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        js.send(handler, data, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localPageTitleShowsAndBackGoesBackInHistory() throws Exception {
        // A real temp HTML file, so the file URL the browser loads points at readable content.
        File page = File.createTempFile("track", ".html");
        Files.write(page.toPath(), "<html><head><title>物流详情</title></head><body>ok</body></html>"
                .getBytes(StandardCharsets.UTF_8));
        String url = Uri.fromFile(page).toString();
        open(url);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());

        // The engine reports the loaded page's <title> (Robolectric's WebView renders nothing).
        String html = new String(Files.readAllBytes(new File(Uri.parse(shadow.getLastLoadedUrl()).getPath()).toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(m.find());
        shadow.getWebChromeClient().onReceivedTitle(webView, m.group(1));
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals("物流详情", ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());
        // Full progress must hide the progress bar.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.browser_progress).getVisibility());

        // With history to go back to, back must call goBack once on the WebView and leave the
        // activity open.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileChooserResultIsHandedBackToThePage() {
        open("about:blank");
        final Uri[][] received = new Uri[1][];
        // Asks for images in open mode; the callback stores whatever the browser hands back.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity shadowActivity = shadowOf(activity);
        // The browser must start a picker for result with FILE_CHOOSER_REQUEST_CODE; delivering
        // RESULT_OK with the picked URI as data must reach the callback as the array's first
        // element.
        ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        assertEquals(WebViewController.FILE_CHOOSER_REQUEST_CODE, chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received[0][0]);
    }

    @Test
    public void otherSitesGetNoAnswerFromTheBridge() {
        // A page on a host other than the shop's: neither the device-info request with a callback
        // nor openBrowser may have an effect, so no JS is evaluated back and no activity is
        // started.
        open("http://other.example/page.html");
        callFromPage("sendDeviceInfo", "", "cb_1");
        callFromPage("openBrowser", "http://other.example/next.html", "");
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copyToClipboardAndActionSheetAnswerThePage() {
        // A page on the shop's host, where the handlers answer.
        open("http://m.shop.example/video_shop/#!/delivery/SN20240001");
        callFromPage("copyToClipboard", "SN20240001", "");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN20240001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // No "description": the sheet must still get its buttons.
        callFromPage("showActionSheet", "{\"title\":\"操作\",\"actions\":[\"复制\",\"分享\"]}", "cb_7");
        // Finds the button labelled with the second action among the sheet's button row; tapping
        // it must evaluate the bridge's response call for cb_7 with "1" and close the sheet.
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().getWindow()
                .findViewById(com.android.commonui.R.id.button_layout);
        Button share = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button
                    && "分享".equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                share = (Button) buttons.getChildAt(i);
            }
        }
        assertNotNull(share);
        share.performClick();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertEquals("WebViewJavascriptBridge._handleResponse(\"cb_7\",\"1\");", js);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No "title": the bad call leaves no dialog behind.
        callFromPage("showActionSheet", "{\"actions\":[\"甲\",\"乙\"]}", "cb_8");
        // The latest dialog is either the sheet closed above or one the bad call opened, and
        // neither may still be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
