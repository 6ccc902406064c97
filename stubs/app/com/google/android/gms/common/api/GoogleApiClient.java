// Stands in for the game-services sign-in client (Play games services' GoogleApiClient). It connects
// when asked and disconnects on sign-out; a sign-in is remembered until sign-out, as the service does.
// The games API (Games) records achievements and scores on it; nothing leaves the phone.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

	private final SharedPreferences pref;
	private boolean isConnected;

	public final Set<String> unlockedAchievements = new HashSet<String>();
	public final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
	public final Map<String, Long> submittedScores = new HashMap<String, Long>();

	public GoogleApiClient(Context context) {
		pref = context.getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
		isConnected = pref.getBoolean("sp_games_signed_in", false);
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Connects at once with no callbacks, unlike the real client, which connects asynchronously.
	 */
	public void connect() {
		isConnected = true;
		pref.edit().putBoolean("sp_games_signed_in", true).commit();
	}

	public void disconnect() {
		isConnected = false;
		pref.edit().putBoolean("sp_games_signed_in", false).commit();
	}
}
