/*
 * Stand-in for Play Services' AdSize: only the smart banner the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Fixed 50 dp here; the real smart banner's height varies by screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
