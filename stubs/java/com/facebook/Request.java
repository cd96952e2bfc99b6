/*
 * Stand-in for the Facebook SDK's Request (the Graph API cannot be reached here). The "me"
 * request of an open session answers the signed-in account, its name as "name" and "email";
 * of a session that is not open, no user. The callback runs on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private final Session session;

	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!session.isOpened()) {
					callback.onCompleted(null, new Response(null));
					return;
				}
				final JSONObject me = new JSONObject();
				try {
					// Both fields get the device account name; the SDK returns the Graph API
					// profile.
					me.put("name", session.accountName);
					me.put("email", session.accountName);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				GraphUser user = new GraphUser() {
					@Override
					public JSONObject getInnerJSONObject() {
						return me;
					}
				};
				callback.onCompleted(user, new Response(user));
			}
		});
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
