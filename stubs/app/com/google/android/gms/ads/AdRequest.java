/*
 * Stand-in for the mobile ads SDK's ad request (com.google.android.gms.ads.AdRequest).
 * Written from this app's calls: a request built by its Builder carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
