/*
 * Stand-in for Google+ sign-in (Play Services): clearing the default account does nothing here.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

	public static final Account AccountApi = new Account();

	public static final class Account {
		public void clearDefaultAccount(GoogleApiClient client) {
		}
	}
}
