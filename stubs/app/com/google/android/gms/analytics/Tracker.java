/*
 * Stand-in for the analytics SDK's tracker (com.google.android.gms.analytics.Tracker).
 * Written from this app's calls: it takes the screen name, settings and hits; no analytics
 * service is reached, so nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void send(Map<String, String> params) {
	}
}
