/*
 * Serializable record of an audio track's sample rate, channel count, sample size and position,
 * together with its list of note candidates.
 */
package net.ixmezo.games.musicflash;

import java.io.Serializable;
import java.util.ArrayList;

public class PreloadData implements Serializable{

	private static final long serialVersionUID = 8357120691456921432L;
	
	public int sampleRate;
	public int channels;
	public long sampleSize;
	public int samplePosition;
	public ArrayList<NoteCandidate> noteCandidateArray;
	
}
