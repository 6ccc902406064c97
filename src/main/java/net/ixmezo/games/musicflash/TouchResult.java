/*
 * Touch grades from PERFECT down to MISS, with NONE last.
 */
package net.ixmezo.games.musicflash;

public enum TouchResult {
    PERFECT, GREAT, GOOD, BAD, MISS, NONE
}
