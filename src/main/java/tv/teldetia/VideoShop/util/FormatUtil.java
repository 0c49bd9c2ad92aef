/*
 * Formats a price in cents as a two-decimal yuan amount, and a clock-style or plain-seconds
 * duration as minutes and seconds.
 */
package tv.teldetia.VideoShop.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Display formats for prices (given in cents) and video durations.
 */
public class FormatUtil {
    public static final String CURRENCY_SYMBOL = "¥";

    /** "15900" -> "¥159.00"; text that is no number shows as "¥0.00". */
    public static String formatPrice(String cents) {
        long value;
        try {
            // Fractional cents are rounded, so "1999.6" shows "¥20.00"; null or non-numeric text
            // counts as zero.
            value = Math.round(Double.parseDouble(cents.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            value = 0;
        }
        // The sign is split off so division and remainder work on a positive value; otherwise -150
        // would print "¥-1.-50" instead of "-¥1.50".
        String sign = value < 0 ? "-" : "";
        value = Math.abs(value);
        return sign + CURRENCY_SYMBOL + String.format(Locale.US, "%d.%02d", value / 100, value % 100);
    }

    /** "00:02:15", "02:15" or seconds "135" -> "02:15" (minutes may pass 59). */
    public static String formatMinutesSeconds(String duration) throws ParseException {
        if (duration == null) {
            throw new ParseException("no duration", 0);
        }
        long seconds;
        if (duration.contains(":")) {
            // Three fields parse as hours, minutes and seconds, others as minutes and seconds; in
            // UTC the parsed time equals the duration, so "01:02:03" gives 3723 seconds.
            SimpleDateFormat format = new SimpleDateFormat(duration.split(":").length == 3 ? "HH:mm:ss" : "mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            seconds = format.parse(duration.trim()).getTime() / 1000;
        } else {
            try {
                seconds = Long.parseLong(duration.trim());
            } catch (NumberFormatException e) {
                throw new ParseException(duration, 0);
            }
        }
        // Hours fold into minutes: 3723 seconds prints "62:03".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
