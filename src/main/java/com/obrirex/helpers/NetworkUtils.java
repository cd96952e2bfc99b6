/*
 * Delegates to Utils.isInternetOn, so both give the same answer for a context.
 */
package com.obrirex.helpers;

import android.content.Context;

public class NetworkUtils {

	public static boolean isConnected(Context context) {
		return Utils.isInternetOn(context);
	}
}
