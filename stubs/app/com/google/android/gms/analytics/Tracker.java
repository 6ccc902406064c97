/*
 * Stand-in for the analytics SDK's tracker (com.google.android.gms.analytics.Tracker).
 * Written from this app's calls: send() hands the hit, with the tracking id, the current screen
 * name and the tracker's settings, to GoogleAnalytics, which keeps it in memory.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;
	private String screenName;
	private boolean advertisingIdCollection, exceptionReporting;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void enableExceptionReporting(boolean enabled) {
		exceptionReporting = enabled;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		hit.put("trackingId", trackingId);
		hit.put("screenName", screenName);
		hit.put("advertisingIdCollection", String.valueOf(advertisingIdCollection));
		hit.put("exceptionReporting", String.valueOf(exceptionReporting));
		analytics.dispatch(hit);
	}
}
