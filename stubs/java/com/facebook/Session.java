/*
 * Stand-in for the Facebook SDK's Session (Facebook sign-in cannot be reached here). A read
 * session opens when the device holds a Facebook account (type com.facebook.auth.login), and
 * fails to open when it holds none. The callback runs on the main thread, as the SDK's does.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {

	private static Session activeSession;

	private final Context context;

	private SessionState state = SessionState.CREATED;

	String accountName;

	public Session(Context context) {
		this.context = context;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void openForRead(final OpenRequest request) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.facebook.auth.login");
		final Exception exception;
		if (accounts.length > 0) {
			accountName = accounts[0].name;
			state = SessionState.OPENED;
			exception = null;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new IllegalStateException("No Facebook account on this device");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				request.callback.call(Session.this, state, exception);
			}
		});
	}

	/**
	 * Always false here, as nothing starts an activity for a result.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * Permissions are ignored here; the SDK asks for them at sign-in.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
