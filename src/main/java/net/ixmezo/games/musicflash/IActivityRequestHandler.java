package net.ixmezo.games.musicflash;

/**
 * Requests the game (GameMain, on the render thread) makes of the activity hosting it
 * (GameActivity), which runs them on the main thread.
 */
public interface IActivityRequestHandler {
	/**
	 * Each call only asks; the work runs later on the main thread, so the game cannot count on it
	 * having run when the call returns.
	 */
	public void vibrateShort();
	public void vibrateLong();
	public void showLoading();
	public void hideLoading();
	public void loadingStep1();
	public void loadingStep2();
	public void showBadFileMessage();
	public void endGame();
	public void showPause();
	public void hidePause();
	public void showShare();
	public void hideShare();
	public void checkAchievements();
	public void saveNoteDelayTime();
	public void retry();
	public void showRetrying();
}
