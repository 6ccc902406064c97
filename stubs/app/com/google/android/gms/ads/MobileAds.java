/*
 * Stand-in for the mobile ads SDK's entry point (com.google.android.gms.ads.MobileAds).
 * Written from this app's calls; no ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationId) {
		// No ad network to start: AdView and InterstitialAd answer on their own.
	}
}
