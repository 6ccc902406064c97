package net.ixmezo.games.musicflash;

/**
 * State shared between the game and its activity: the size of the game's world for the screen
 * orientation, whether the intro and the game have ended, and the activity's request handler.
 */
public class GameManager {

	/**
	 * The two setters swap these values, so the world is always 720 by 1280 or 1280 by 720.
	 */
	public static int WIDTH = 720;
	public static int VIEW_HEIGHT = 1280;

	public static volatile boolean isIntroEnd = false;
	public static volatile boolean isEnd = false;

	public static volatile IActivityRequestHandler myRequestHandler;

	public static void setPortraitMode() {
		WIDTH = 720;
		VIEW_HEIGHT = 1280;
	}

	public static void setLandscapeMode() {
		WIDTH = 1280;
		VIEW_HEIGHT = 720;
	}
}
