/*
 * Stand-in for the analytics SDK's entry point (com.google.android.gms.analytics.GoogleAnalytics).
 * Written from this app's calls: one instance per process, handing out trackers whose hits it
 * keeps in a list in memory (getHits()); nothing leaves the phone.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Map<String, String>> hits = new ArrayList<>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	synchronized void dispatch(Map<String, String> hit) {
		hits.add(hit);
	}

	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<>(hits);
	}
}
