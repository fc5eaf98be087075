package com.gardenor.ecare;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's SystemClock, registered in robolectric.properties. Robolectric's paused clock makes
 * SystemClock.sleep move its fake time on and return at once, so a worker thread's one-second polls
 * (SendRunnable's timeout, the track playback) would end within microseconds. Off the main thread
 * sleep waits in real time, as on a phone; on the main thread Robolectric's own behaviour stays.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.getMainLooper().isCurrentThread()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
