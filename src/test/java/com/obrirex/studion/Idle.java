package com.obrirex.studion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper, with short sleeps for the app's background threads, until done. */
final class Idle {

	private Idle() {
	}

	static boolean until(BooleanSupplier done) throws InterruptedException {
		return until(done, 15000);
	}

	static boolean until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
