/*
 * Detects whether the WeChat package is installed by asking the package manager for its info;
 * NameNotFoundException means it is absent.
 */
package tv.teldetia.VideoShop.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeChatUtil {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Whether the WeChat app is installed. */
    public static boolean isWeChatAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
