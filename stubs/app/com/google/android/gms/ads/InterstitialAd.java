/*
 * Stand-in for the mobile ads SDK's full-screen ad (com.google.android.gms.ads.InterstitialAd).
 * Written from this app's calls; no ad network is reached, so every load reports
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper and there is never an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private static final int ERROR_CODE_NO_FILL = 3;

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		final AdListener listener = adListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public void show() {
		// No load ever succeeds, so there is no ad to show.
	}
}
