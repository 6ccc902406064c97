package net.ixmezo.games.musicflash;

public class AudioFormat {

	/**
	 * The text after the last dot of the path, e.g. "mp3" for "/music/a.mp3".
	 */
	public static String getFileNameExtension(String path) {
		// With no dot, lastIndexOf gives -1 and the whole path comes back.
		return path.substring(path.lastIndexOf('.') + 1);
	}

}
