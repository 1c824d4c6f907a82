package ro.norvatia.stiripesurse;

import android.content.Context;
import android.os.PowerManager;

/**
 * Simple class used to wake up the device for app notifications
 */
public abstract class WakeLocker {
	/**
	 * One lock shared by the whole process; acquire swaps it and release clears it.
	 */
	private static PowerManager.WakeLock wakeLock;

	/**
	 * Obtains a WakeLock and keeps the device awake until the
	 * WakeLock is released with release().
	 */
	public static void acquire(Context context) {
		// Any lock still held is released first, so repeated acquire calls never stack locks.
		if (wakeLock != null) wakeLock.release();

		PowerManager powerManager =(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP |
						PowerManager.ON_AFTER_RELEASE,
				"WakeLock"
		);
		wakeLock.acquire();
	}

	/**
	 * Releases the WakeLock obtained through acquire().
	 */
	public static void release() {
		if (wakeLock != null) wakeLock.release();
		// Reset to null so a second release call does nothing.
		wakeLock = null;
	}
}
