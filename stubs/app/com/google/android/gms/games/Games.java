// Stands in for the games API (Play games services' Games.Achievements and Games.Leaderboards): unlocks,
// increments and scores are recorded on the sign-in client (GoogleApiClient); nothing leaves the phone.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

	public static final class Achievements {

		public static void unlock(GoogleApiClient apiClient, String id) {
			apiClient.unlockedAchievements.add(id);
		}

		public static void increment(GoogleApiClient apiClient, String id, int numSteps) {
			Integer steps = apiClient.achievementSteps.get(id);
			// Steps add up here with no cap and never unlock, unlike Play games services.
			apiClient.achievementSteps.put(id, (steps == null ? 0 : steps) + numSteps);
		}
	}

	public static final class Leaderboards {

		public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
			apiClient.submittedScores.put(leaderboardId, score);
		}
	}
}
