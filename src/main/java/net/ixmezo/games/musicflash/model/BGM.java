package net.ixmezo.games.musicflash.model;

import java.io.Serializable;

/**
 * A background music track: a negative id names a bundled asset under `sample/`, otherwise the
 * file name is a path on the device. Serializable so it can be passed in a service intent.
 */
public class BGM implements Serializable {
	private static final long serialVersionUID = -2307714835563217560L;

	/**
	 * Negative for bundled samples; a sample may have a null file name, as in new BGM(-3, null,
	 * "Rock Star").
	 */
	private int id;
	private String fileName;
	private String title;

	public BGM(int id, String fileName, String title) {
		this.id = id;
		this.fileName = fileName;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getTitle() {
		return title;
	}

}
