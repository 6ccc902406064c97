package net.ixmezo.games.musicflash;

import java.io.Serializable;

/**
 * An onset found in a song's audio: its time in ms and how strong the rise in energy was. Kept in
 * PreloadData, so the serialVersionUID stays fixed.
 */
public class NoteCandidate implements Serializable {

	/**
	 * Changing it makes PreloadData saved earlier fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 6235471390125571003L;

	public long time;
	public float power;

	public NoteCandidate(long time, float power) {
		this.time = time;
		this.power = power;
	}
}
