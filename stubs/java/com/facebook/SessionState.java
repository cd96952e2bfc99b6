/*
 * Stand-in for the Facebook SDK's SessionState (Facebook sign-in cannot be reached here).
 */
package com.facebook;

public enum SessionState {
	/**
	 * Only three of the SDK's states.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED
}
