/*
 * Stand-in for Google Analytics (Play Services), which cannot be reached here: it hands out
 * trackers that keep their hits on the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		// The tracking id is ignored.
		return new Tracker();
	}
}
