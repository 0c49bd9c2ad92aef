package tv.teldetia.VideoShop.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

public class DeviceInfo {

    /** The app's own storage directory (subDir inside it when given), created if missing. */
    public static File getStorageDir(Context context, String subDir) {
        File dir = subDir == null ? context.getFilesDir() : new File(context.getFilesDir(), subDir);
        dir.mkdirs();
        return dir;
    }

    /** Device and app facts as a JSON object string (for the web pages' bridge). */
    public static String getInfo(Context context) {
        JSONObject info = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            info.put("platform", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("language", Locale.getDefault().toString());
            info.put("screen_width", metrics.widthPixels);
            info.put("screen_height", metrics.heightPixels);
            info.put("density", metrics.density);
            info.put("package", context.getPackageName());
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("version_name", pkg.versionName);
            info.put("version_code", pkg.versionCode);
        } catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
            // facts gathered so far are still sent
        }
        return info.toString();
    }
}
