/*
 * Serializable holder for a list of notes, with a fixed serialVersionUID.
 */
package net.ixmezo.games.musicflash;

import java.io.Serializable;
import java.util.List;

public class SavedData implements Serializable {

	private static final long serialVersionUID = 8357120691456521435L;

	public List<Note> noteList;

}
