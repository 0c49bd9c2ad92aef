/*
 * A single lazily created instance opens AlbumActivity, passing the caller's options as intent
 * extras: crop on or off, filter on or off, a crop aspect ratio and white mode. Each start method
 * builds a new intent and starts the activity from the given context, so that context must be able
 * to start activities. changeAvatar registers the avatar uploader before it opens the album with
 * fixed options.
 */
package tv.teldetia.VideoShop.service;

import android.content.Context;
import android.content.Intent;

import tv.teldetia.VideoShop.Named;
import tv.teldetia.VideoShop.business.album.AlbumActivity;
import tv.teldetia.VideoShop.business.album.AvatarUploader;

public class AlbumLauncher implements Named {

	private static AlbumLauncher handle;
	private AlbumLauncher() {
	}
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AlbumLauncher getInstance() {
		if (handle == null) {
			handle = new AlbumLauncher();
		}
		return handle;
	}
	@Override
	public String getName() {
		return getClass().getName();
	}

	public void startAlbum(Context context, boolean needCrop,boolean whiteMode) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("extra_need_crop", needCrop);
		intent.putExtra("white_mode", whiteMode);
		context.startActivity(intent);
	}
	
	/**
	 * Same as startAlbum, plus the need_filter extra.
	 */
	public void startAlbumWithFilter(Context context, boolean needCrop, boolean needFilter, boolean whiteMode) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("extra_need_crop", needCrop);
		intent.putExtra("need_filter", needFilter);
		intent.putExtra("white_mode", whiteMode);
		context.startActivity(intent);
	}
	/**
	 * Adds extra_ratio to the extras of startAlbumWithFilter.
	 */
	public void startAlbumWithRatio(Context context, boolean needCrop, boolean needFilter, double ratio,boolean whiteMode) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("extra_need_crop", needCrop);
		intent.putExtra("need_filter", needFilter);
		intent.putExtra("extra_ratio", ratio);
		intent.putExtra("white_mode", whiteMode);
		context.startActivity(intent);
	}

	/**
	 * Opens the album with a square crop; the crop becomes the signed-in user's avatar. context must
	 * be an RxAppCompatActivity.
	 */
	public void changeAvatar(Context context) {
		// The cast throws ClassCastException for any other kind of context, and it does so before
		// the album is started.
		AvatarUploader.awaitCrop((com.trello.rxlifecycle.components.support.RxAppCompatActivity) context);
		// The ratio 1.0 makes width equal to height, for example 500 by 500. Filter and white mode
		// are off.
		startAlbumWithRatio(context, true, false, 1.0D, false);
	}
}
