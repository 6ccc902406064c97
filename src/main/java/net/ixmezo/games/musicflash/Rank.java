/*
 * Ranks a player can earn, each with a stored integer and a display string; NONE (0, "-") means no
 * rank yet.
 */
package net.ixmezo.games.musicflash;

public enum Rank {
	SS(1, "SS")
	, S(2, "S")
	, A(3, "A")
	, B(4, "B")
	, C(5, "C")
	, D(6, "D")
	, NONE(0, "-")
	;
	
	private int value;
	private String str;
	
	private Rank(int value, String str) {
		this.value = value;
		this.str = str;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getStr() {
		return str;
	}
	
	/**
	 * Searches the constants one by one and returns null when none has the value, for example 7.
	 */
	public static String getStrFromValue(int value) {
		for (Rank p : Rank.values()) {
			if (p.value == value) {
				return p.str;
			}
		}
		return null;
	}
}
