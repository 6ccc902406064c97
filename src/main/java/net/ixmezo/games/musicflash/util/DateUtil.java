package net.ixmezo.games.musicflash.util;

import java.util.Locale;

public class DateUtil {

	/**
	 * Milliseconds as minutes and seconds, e.g. 185000 gives "3:05".
	 */
	public static String longToTimeText(long millis) {
		// Truncates and never wraps into hours: 1999 gives "0:01" and 3600000 gives "60:00".
		long seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

}
