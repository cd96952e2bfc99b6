package com.obrirex.studion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the paused main looper until done, moving the clock on with real time so that delayed work
 * (Picasso's batches, for one) comes due, with short sleeps for the app's background threads.
 */
final class Idle {

	private Idle() {
	}

	static boolean until(BooleanSupplier done) throws InterruptedException {
		return until(done, 15000);
	}

	static boolean until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		// timeoutMs counts wall-clock time, not the looper's clock.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Moves the looper's clock on by 20 ms, so that posts delayed by up to that much come
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			// done is checked before the deadline, so success in the last round still counts.
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
