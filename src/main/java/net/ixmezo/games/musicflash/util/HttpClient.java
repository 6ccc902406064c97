package net.ixmezo.games.musicflash.util;

/**
 * Single-element enum, giving one instance that the runtime creates once.
 */
public enum HttpClient {
	INSTANCE;
}
