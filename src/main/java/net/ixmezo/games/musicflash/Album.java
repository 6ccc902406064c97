package net.ixmezo.games.musicflash;

import java.io.Serializable;

/**
 * An album of the device's media store: its id and the path of its cover art (null when it has
 * none). Serializable because it travels inside a `Song`.
 */
public class Album implements Serializable {
	/**
	 * Kept fixed so stored serialized forms stay readable when the class changes.
	 */
	private static final long serialVersionUID = 4526218391837702641L;

	public int id;
	public String path;

}
