/*
 * Enumerates nine web action names whose name() strings are the lowercase identifiers as written.
 */
package tv.teldetia.VideoShop.business.webview;

public enum WebAction {
	order_detail,
	pay,
	back_home,
	close_browser,
	chat,
	alert,
	copy_text,
	text_hud,
	app_version
}
