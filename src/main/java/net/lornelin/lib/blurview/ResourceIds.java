/*
 * Holds fixed integer resource identifiers for this library's attributes and strings, grouped into
 * nested holder classes.
 */
package net.lornelin.lib.blurview;

/**
 * Resource IDs of this library.
 */
public final class ResourceIds {

	public static final class Attrs {
		public static final int contrast = 0x7f060000;
		public static final int stackblur = 0x7f060002;
	}

	public static final class Strings {
		public static final int app_name = 0x7f07003f;
	}
}
