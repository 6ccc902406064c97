/*
 * Stand-in for the mobile ads SDK's ad listener (com.google.android.gms.ads.AdListener).
 * Written from this app's calls: callbacks that do nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
