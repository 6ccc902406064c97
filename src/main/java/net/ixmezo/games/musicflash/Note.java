package net.ixmezo.games.musicflash;

import java.io.Serializable;

/**
 * One falling note: its id, the song time (ms) it reaches the hit line, its lane, whether it is
 * hit by a slide, and how it was judged (NONE until then). Kept in SavedData, so the
 * serialVersionUID stays fixed.
 */
public class Note implements Serializable {

	private static final long serialVersionUID = 3145092861736402117L;

	public int id;
	public long time;
	public int lane;
	public boolean isSlide;
	/**
	 * On deserialization this initializer does not run; the saved result is restored instead.
	 */
	public TouchResult result = TouchResult.NONE;

	public Note(int id, long time, int lane, boolean isSlide) {
		this.id = id;
		this.time = time;
		this.lane = lane;
		this.isSlide = isSlide;
	}
}
