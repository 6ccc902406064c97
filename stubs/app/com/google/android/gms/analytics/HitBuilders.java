/*
 * Stand-in for the analytics SDK's hit builders (com.google.android.gms.analytics.HitBuilders).
 * Written from this app's calls: a screen-view hit as a map of fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<>();
			hit.put("type", "screenview");
			return hit;
		}
	}
}
