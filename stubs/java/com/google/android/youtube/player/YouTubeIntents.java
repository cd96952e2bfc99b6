/*
 * Stand-in for the YouTube Android Player API's YouTubeIntents (not on Maven Central): the
 * intent that plays a video in the YouTube app.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

	public static Intent createPlayVideoIntent(Context context, String videoId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId))
				.setPackage("com.google.android.youtube");
	}
}
