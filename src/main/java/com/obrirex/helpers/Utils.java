/*
 * Static helpers over Android services: they check connectivity, open the app's private
 * preferences file, check whether a package is present, and read an HTTP response body as text.
 */
package com.obrirex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class Utils {

	public static boolean isInternetOn(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network at all, for example when the device is
		// offline, and when a network exists but is not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The app's own preferences: login, player flags and the push registration.
	 */
	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("studionpreference",
				Context.MODE_PRIVATE);
	}

	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			// Flags 0 requests no extra package data. Only presence matters, which shows as the
			// absence of NameNotFoundException.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String convertHttpResponseToString(HttpResponse response)
			throws IOException {
		// The entity's own charset is used if its content type names one, and UTF-8 otherwise.
		// Reading consumes the entity's stream.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
