package tv.teldetia.VideoShop;

/**
 * Hand-written attribute sets read with obtainStyledAttributes.
 */
public final class StyleIds {

	public static final class Styleables {
		/** Index 0: the title text (attr barTitle). */
		public static final int[] TitleBar = { R.attr.barTitle };
	}
}
