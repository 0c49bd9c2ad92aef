/*
 * Declares an activity with no members of its own; all of its behavior is inherited from
 * WXCallbackActivity.
 */
package tv.teldetia.VideoShop.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
