/*
 * Lazily decodes two drawables and keeps them in static fields. After the first decode, each call
 * with any context returns the same Bitmap object.
 */
package net.ixmezo.games.musicflash.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.ixmezo.games.musicflash.R;

/**
 * Bitmaps shared by every list and screen, decoded once on first use.
 */
public class ResourceHolder {

	private static Bitmap bundleMusicArt = null;
	private static Bitmap emptyAlbumArt = null;

	public static Bitmap getBundleMusicArt(Context context) {
		// Only the first call's context is used for decoding; later calls ignore the context
		// passed in.
		if (bundleMusicArt == null) {
			bundleMusicArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.bundle_music_art);
		}

		return bundleMusicArt;
	}

	public static Bitmap getEmptyAlbumArt(Context context) {
		if (emptyAlbumArt == null) {
			emptyAlbumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_album_art);
		}

		return emptyAlbumArt;
	}

}
