/*
 * Loads the regular and light typefaces from assets on first request and caches each in a static
 * field, so the views that call the getters share one Typeface per weight.
 */
package net.ixmezo.games.musicflash.custom;

import android.content.Context;
import android.graphics.Typeface;

public enum FOMFont {
	INSTANCE;
	
	private static Typeface typeface 		= null;
	private static Typeface typefaceLight 	= null;
	
	public static Typeface getTypeFace(Context context) {
		// Only the first caller's context loads the font; later contexts are ignored.
		if(typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "font/TitilliumWeb-Regular.ttf");
		}

		return typeface;
	}
	
	public static Typeface getTypeFaceLight(Context context) {
		if(typefaceLight == null) {
			typefaceLight = Typeface.createFromAsset(context.getAssets(), "font/TitilliumWeb-Light.ttf");
		}

		return typefaceLight;
	}
	
}
