/*
 * Holds the native actions a web page can trigger through the JavaScript bridge. Each public
 * method takes the page's data string and a bridge callback. It either acts on the owning activity
 * or app-wide services, or, for device and user info, answers through the callback.
 * WebViewController registers these methods by their names, so renaming a public method changes
 * the name pages must call.
 */
package tv.teldetia.VideoShop.business.webview;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.teldetia.VideoShop.activity.MainActivity;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.business.webview.activity.BrowserActivity;
import tv.teldetia.VideoShop.util.DeviceInfo;
import tv.teldetia.commonui.dialog.MessageDialog;

public class WebBridgeHandler {

	private Activity activity;

	public WebBridgeHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the main screen, then finishes this one; data and function are ignored.
	 */
	public void openMainAndClose(String data, CallBackFunction function) {
		MainActivity.start(activity);
		activity.finish();
	}

	public CallBackFunction callback;

	public void closeActivity(String data, CallBackFunction function) {
		activity.finish();
	}

	/**
	 * data must be a JSON object with an "actions" array of button labels and a "title". A parse
	 * failure or missing key is printed, and no dialog is built.
	 */
	public void showActionSheet(String data, CallBackFunction function) {
		JSONTokener jsonParser = new JSONTokener(data);
		try {
			JSONObject object = (JSONObject) jsonParser.nextValue();
			final JSONArray jsonArray = object.getJSONArray("actions");
			final String title = object.getString("title");
			final MessageDialog dialog = new MessageDialog(activity);
			dialog.setTitle(title);
			// optString yields an empty string for a missing key, so a missing or empty
			// description leaves the dialog without a message.
			if (object.optString("description") != null && !object.optString("description")
					.equals("")) {
				dialog.setMessage(object.optString("description"));
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				if (i > 0) {
					dialog.addDivider();
				}
				String action = jsonArray.getString(i);
				// Each button answers the page with its zero-based position as a string, for
				// example "1" for the second label, then dismisses.
				final String index = "" + i;
				dialog.addButton(action, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						function.onCallBack(index);
						dialog.dismiss();
					}
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the raw data string on the clipboard as plain text.
	 */
	public void copyToClipboard(String data, CallBackFunction function) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context
				.CLIPBOARD_SERVICE);
		clipboard.setText(data);
	}


	public void showToast(String data, CallBackFunction function) {
		Toast.makeText(XpaiApplication.getInstance(), data, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replies with whatever DeviceInfo.getInfo builds from the application context.
	 */
	public void sendDeviceInfo(String data, CallBackFunction function) {
		function.onCallBack(DeviceInfo.getInfo(XpaiApplication.getInstance().getApplicationContext()));
	}

	public void openBrowser(String url, CallBackFunction function) {
		BrowserActivity.launch(activity, url);
	}

	/**
	 * Replies with the current user's info serialized to JSON by Gson.
	 */
	public void sendUserInfo(String data, CallBackFunction function) {
		function.onCallBack(new Gson().toJson(UserInfoBean.getMySelfUserInfo()));
	}
}
