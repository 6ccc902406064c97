package com.badlogic.gdx.backends.android;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A libGDX AndroidApplication that also holds the game-services sign-in client.
 */
public class AndroidActivity extends AndroidApplication {

	private GoogleApiClient apiClient;

	/**
	 * Created on the first call and reused after, so every caller shares one client.
	 */
	public GoogleApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new GoogleApiClient(this);
		}
		return apiClient;
	}
}
