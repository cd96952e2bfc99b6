/*
 * Stand-in for Google Cloud Messaging, which cannot be reached here: register hands out a new
 * registration id, as the service does for a new registration.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// Sender ids are ignored.
		return "APA91" + UUID.randomUUID().toString().replace("-", "");
	}
}
