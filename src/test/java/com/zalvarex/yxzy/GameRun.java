package com.zalvarex.yxzy;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: starts GameActivity as the launcher does, waits for the GL thread and the main
 * looper, and reads what reached the engine stand-in.
 */
public final class GameRun {

	private GameRun() {}

	/** Creates, starts and resumes GameActivity with a fresh call log. */
	public static GameActivity start() {
		// The call log lives in a system property; clearing it first makes calls() show only this
		// run.
		System.setProperty("kw.calls", "");
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Runs what the activity posted to the main looper during setup before the test touches
		// it.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Every native call so far, one "Class.method(args)" a line. */
	public static String calls() {
		return System.getProperty("kw.calls", "");
	}

	/** Waits until everything queued on the GL thread before this call has run. */
	public static void drainGL(GameActivity activity) {
		final CountDownLatch latch = new CountDownLatch(1);
		// The latch counts down only after every task queued on the GL thread before it has run.
		activity.runOnGLThread(latch::countDown);
		try {
			// A stuck GL thread fails the test after ten seconds instead of hanging it.
			assertTrue("GL thread idle", latch.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds (network replies arrive there). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// One 15-second deadline covers all checks. Idling delivers replies posted to the main
		// looper; the short sleep lets background threads progress.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
