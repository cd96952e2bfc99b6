/*
 * Stand-in for Google Analytics' HitBuilders: a screen view hit as a map of parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public AppViewBuilder setNewSession() {
			hit.put("sessionControl", "start");
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}
}
