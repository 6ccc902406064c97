/*
 * Stand-in for the mobile ads SDK's banner size (com.google.android.gms.ads.AdSize).
 * Written from this app's calls: only the smart banner, full width and 50dp high.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
