/*
 * Stand-in for the analytics SDK's entry point (com.google.android.gms.analytics.GoogleAnalytics).
 * Written from this app's calls: one instance per process, handing out trackers; nothing leaves
 * the phone.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
