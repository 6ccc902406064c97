/*
 * Keeps one lazily created analytics tracker in static fields and sends screen-view hits through
 * it.
 */
package net.ixmezo.games.musicflash;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GATracker {
	
	private static GoogleAnalytics analytics = null;
	private static Tracker t = null;

	private static synchronized Tracker getTracker(Context context){
		// Rebuilds when either field is null, which is the state after clear, so the next hit
		// creates a fresh tracker with advertising-ID collection and exception reporting turned
		// on.
		if (analytics == null || t == null){
			analytics = GoogleAnalytics.getInstance(context);
			t = analytics.newTracker("UA-00000000-0");
			t.enableAdvertisingIdCollection(true);
			t.enableExceptionReporting(true);
		}
		return t;
	}
	
	public static void hit(Context context, String screenName){
		Tracker t= getTracker(context);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());		
	}
	
	public static synchronized void clear(Context context){
		Tracker tracker= getTracker(context);
		tracker.setScreenName(null);
		t= null;
		analytics = null;
	}
}
