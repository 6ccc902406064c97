/*
 * Keeps the game's settings in static fields, loaded from the "music_line_sp" preference file and
 * saved back to it one key at a time. init must run first: it reads every stored value, converts
 * the thumbnail size to pixels, applies the saved language and creates the cache folders on
 * external storage. Each setter updates its field and commits the matching key at once, so getters
 * never have to touch the file. The locale is applied through applyLocale, and setLocale is the
 * only path that also saves it.
 */
package net.ixmezo.games.musicflash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;

public class PrefManager {

	/**
	 * Absolute path of the hidden cache directory on external storage; it stays null until init
	 * has run.
	 */
	private static String tempPath;
	
	/**
	 * Holds raw 80 until init replaces it with 80 dp in pixels; at a density of 1.5 that gives
	 * 120.
	 */
	public static float thumbnailSize = 80f;
	
	/**
	 * In-memory copies of the stored settings; every default here matches the default init passes
	 * when reading, except isHighEffect, whose stored default depends on screen width.
	 */
	private static boolean isVibOn = true;
	private static boolean isBgmOn = true;
	private static boolean isPreviewOn = false;
	private static boolean isSfOn = true;
	private static boolean isHighEffect = true;
	private static boolean isLandscape = true;
	private static boolean isAlbumArtOn = true;
	private static boolean isSlideNoteOn = true;
	private static int levelInterval = 220;
	private static int noteSpeed = 1600;
	private static int themeId = 0;
	/**
	 * Kept only in memory and never written to preferences, so it starts false each time the class
	 * is loaded.
	 */
	private static boolean isSignIn = false;
	
	/**
	 * locale is the language in use; the origin fields keep the device's language and country as
	 * they were before any change.
	 */
	private static String locale = "en";
	private static String originLocale = "en";
	private static String originCountry = "US";
	
	/**
	 * Reads the same preference file that ReadyFragment uses for song data, so the key names here
	 * must not clash with its "sp_song_" keys.
	 */
	public static void init(Context context) {
		
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        thumbnailSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, dm);
        
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        isVibOn = pref.getBoolean("sp_vibration", true);
        isBgmOn = pref.getBoolean("sp_bgm", true);
        isPreviewOn = pref.getBoolean("sp_preview", false);
        isSfOn = pref.getBoolean("sp_button_sound", true);
        isAlbumArtOn = pref.getBoolean("sp_albumart", true);
        isSlideNoteOn = pref.getBoolean("sp_slide_note", true);
        isLandscape = pref.getBoolean("sp_screen", true);
        levelInterval = pref.getInt("sp_level", 220);
        noteSpeed = pref.getInt("sp_speed", 1600);
        themeId = pref.getInt("sp_theme", 0);
        
        // The device language and country are captured before applyLocale calls Locale.setDefault,
        // because after that call the default no longer reflects the device.
        Locale aLocale = Locale.getDefault();
		try {
			originLocale = aLocale.getLanguage();
			originCountry = aLocale.getCountry();
		} catch (MissingResourceException e) {
			originLocale = "en";
			originCountry = "US";
		}
		
        // With no saved choice the device language is used, so a first launch keeps the system
        // language.
        locale = pref.getString("sp_locale", aLocale.getLanguage());
        applyLocale(context, locale);
        
        WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmManager.getDefaultDisplay();
    	// The screen width in pixels picks the default effect level: 720 or more defaults to high,
    	// narrower screens to low. A stored value always wins.
    	if (display.getWidth() >= 720) {
    		isHighEffect = pref.getBoolean("sp_effect", true);
    	} else {
    		isHighEffect = pref.getBoolean("sp_effect", false);
    	}

    	File tempDir = new File(Environment.getExternalStorageDirectory(), ".handi/fom");
		// The .nomedia marker, which tells the Android media scanner to skip the folder, is only
		// created when the directory did not exist yet.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
			
			FileOutputStream stream;
			try {
				// An empty file is enough, so the stream is closed straight after it is opened.
				stream = new FileOutputStream(new File(tempDir.getAbsoluteFile() + "/.nomedia"));
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Checked separately from the parent, so the preload folder is created even when the
		// parent already exists.
		File preloadDir = new File(Environment.getExternalStorageDirectory(), ".handi/fom/preload");
		if (!preloadDir.exists()) {
			preloadDir.mkdirs();
		}
		
		tempPath = tempDir.getAbsolutePath();
	}
	
	public static String getTempPath() {
		return tempPath;
	}
	
	@SuppressWarnings("deprecation")
	public static String getLocale() {
		return locale;
	}
	
	public static String getOriginLocale() {
		return originLocale;
	}
	
	public static String getOriginCountry() {
		return originCountry;
	}
	
	/**
	 * Every setter follows this order: field first, then a synchronous commit that blocks until
	 * the value is written to disk.
	 */
	public static void setVib(Context context, boolean isOn) {
		isVibOn = isOn;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_vibration", isOn);
	    editor.commit();
	}
	
	public static void setBgm(Context context, boolean isOn) {
		isBgmOn = isOn;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_bgm", isOn);
	    editor.commit();
	}
	
	public static void setPreview(Context context, boolean isOn) {
		isPreviewOn = isOn;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_preview", isOn);
	    editor.commit();
	}
	
	public static void setSf(Context context, boolean isOn) {
		isSfOn = isOn;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_button_sound", isOn);
	    editor.commit();
	}
	
	public static void setEffect(Context context, boolean isHigh) {
		isHighEffect = isHigh;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_effect", isHigh);
	    editor.commit();
	}
	
	public static void setAlbumArt(Context context, boolean isOn) {
		isAlbumArtOn = isOn;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_albumart", isOn);
	    editor.commit();
	}
	
	public static void setSlideNote(Context context, boolean isOn) {
		isSlideNoteOn = isOn;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_slide_note", isOn);
	    editor.commit();
	}
	
	/**
	 * The parameter has the same name as the field, so the field has to be qualified with the
	 * class name.
	 */
	public static void setScreen(Context context, boolean isLandscape) {
		PrefManager.isLandscape = isLandscape;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("sp_screen", isLandscape);
	    editor.commit();
	}
	
	public static void setLevelInterval(Context context, int interval) {
		levelInterval = interval;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("sp_level", interval);
	    editor.commit();
	}
	
	public static void setNoteSpeed(Context context, int speed) {
		noteSpeed = speed;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("sp_speed", speed);
	    editor.commit();
	}
	
	public static void setTheme(Context context, int id) {
		themeId = id;
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("sp_theme", id);
	    editor.commit();
	}
	
	/**
	 * Changes the language for the whole process and for this context's resources, but saves
	 * nothing. The country is always the device country; for example, choosing "ja" on an en_US
	 * device gives ja_US.
	 */
	@SuppressWarnings("deprecation")
	public static void applyLocale(Context context, String strNewLocale) {
		locale = strNewLocale;
		
        Locale newLocale = new Locale(strNewLocale, originCountry);
        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration();
        configuration.locale = newLocale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Saves the choice before applying it, so the next init restores the same language.
	 */
	public static void setLocale(Context context, String strNewLocale) {
        SharedPreferences pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
	    editor.putString("sp_locale", strNewLocale);
	    editor.commit();
        
	    applyLocale(context, strNewLocale);
	}

	public static boolean isVibOn() {
		return isVibOn;
	}

	public static boolean isBgmOn() {
		return isBgmOn;
	}

	public static boolean isPreviewOn() {
		return isPreviewOn;
	}
	
	public static boolean isSlideNoteOn() {
		return isSlideNoteOn;
	}

	public static boolean isSfOn() {
		return isSfOn;
	}

	public static boolean isHighEffect() {
		return isHighEffect;
	}

	public static boolean isAlbumArtOn() {
		return isAlbumArtOn;
	}

	public static boolean isLandscape() {
		return isLandscape;
	}

	public static int getLevelInterval() {
		return levelInterval;
	}

	/**
	 * Any value above 7 becomes 4, and only the field is changed, not the stored key. The stored
	 * default of 1600 therefore reads as 4, a value ReadyFragment uses as an index into
	 * OptionFragment.speedArray.
	 */
	public static int getNoteSpeed() {
		if (noteSpeed > 7) {
			noteSpeed = 4;
		}
		return noteSpeed;
	}

	public static int getThemeId() {
		return themeId;
	}

	public static boolean isSignIn() {
		return isSignIn;
	}

	public static void setSignIn(boolean isSignIn) {
		PrefManager.isSignIn = isSignIn;
	}
}
