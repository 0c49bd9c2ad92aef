package tv.teldetia.VideoShop.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are milliseconds since the epoch, shown in the device's time zone.
 */
public class TimeUtil {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatWithPattern(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String parseTime(long millis, String pattern) {
        return formatWithPattern(millis, pattern);
    }

    /** Seconds left as "1天2小时", "2小时5分" or "29分59秒"; nothing left shows "0分0秒". */
    public static String formatCountdown(long seconds) {
        seconds = Math.max(seconds, 0);
        long days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds % 3600 / 60;
        if (days > 0) {
            return days + "天" + hours + "小时";
        }
        if (hours > 0) {
            return hours + "小时" + minutes + "分";
        }
        return minutes + "分" + seconds % 60 + "秒";
    }
}
