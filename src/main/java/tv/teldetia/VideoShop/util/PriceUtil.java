package tv.teldetia.VideoShop.util;

public class PriceUtil {
    /** Cents as a price to show, e.g. "4990" -> "¥49.90". */
    public static String format(String cents) {
        return FormatUtil.formatPrice(cents);
    }
}
