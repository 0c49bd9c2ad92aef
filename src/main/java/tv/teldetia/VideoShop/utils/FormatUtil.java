package tv.teldetia.VideoShop.utils;

/**
 * Same formats as {@link tv.teldetia.VideoShop.util.FormatUtil} (CURRENCY_SYMBOL, formatPrice).
 */
public class FormatUtil extends tv.teldetia.VideoShop.util.FormatUtil {
}
