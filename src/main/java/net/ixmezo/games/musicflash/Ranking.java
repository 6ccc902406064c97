/*
 * Plain holder for one ranking entry: song title, artist and position.
 */
package net.ixmezo.games.musicflash;

public class Ranking {

	public String title;
	public String artist;
	public int ranking;
}
