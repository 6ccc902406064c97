/*
 * Lists the kinds of visual effect the game distinguishes, one constant per kind.
 */
package net.ixmezo.games.musicflash;

public enum EffectType {
	DUST,
	HIT,
	PERFECT,
	GOOD,
	PROGRESS,
	GUITER,
	DRUM,
	NOTE,
	BACKBOX,
	FIRE,
	COMBO1,
	TOUCH,
	FAIL
}
