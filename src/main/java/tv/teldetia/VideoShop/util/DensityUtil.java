package tv.teldetia.VideoShop.util;

/** The older name of {@link DensityUtils}. */
public class DensityUtil extends DensityUtils {
}
