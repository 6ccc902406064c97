/*
 * Stand-in for the mobile ads SDK's banner view (com.google.android.gms.ads.AdView).
 * Written from this app's calls; no ad network is reached. The banner is a plain bar, as high
 * as its AdSize, that shows the word "Ad" once loadAd has reported onAdLoaded on the main looper.
 * pause() holds a pending load until resume(); destroy() drops it and hides the bar.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike the SDK's AdView, which is a ViewGroup, this is a TextView.
 */
public class AdView extends TextView {

	private String adUnitId;
	private AdListener adListener;
	private boolean loadPending, paused, destroyed;

	private final Runnable loaded = new Runnable() {
		@Override
		public void run() {
			loadPending = false;
			setText("Ad");
			if (adListener != null) adListener.onAdLoaded();
		}
	};

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
	}

	public void setAdSize(AdSize adSize) {
		setHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (destroyed) return;
		loadPending = true;
		if (!paused) post(loaded);
	}

	public void pause() {
		paused = true;
		removeCallbacks(loaded);
	}

	public void resume() {
		paused = false;
		if (loadPending && !destroyed) post(loaded);
	}

	public void destroy() {
		destroyed = true;
		loadPending = false;
		removeCallbacks(loaded);
		adListener = null;
		setText(null);
		setVisibility(GONE);
	}
}
