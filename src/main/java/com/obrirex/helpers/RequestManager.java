/*
 * Keeps one app-wide Volley queue. init must run before getRequestQueue, which throws
 * IllegalStateException otherwise, and a later init replaces the queue.
 */
package com.obrirex.helpers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestManager.init was not called");
		}
		return mRequestQueue;
	}
}
