/*
 * Keeps the screen on and bright by holding a static wake lock. keepScreenOn(true) creates and
 * acquires a lock, and keepScreenOn(false) releases it and clears the field.
 */
package com.beltenor.aicam.utils;

import android.content.Context;
import android.os.PowerManager;

public class ScreenUtil {
    public static PowerManager.WakeLock wakeLock;
    @SuppressWarnings("deprecation")
    public static void keepScreenOn(Context context, boolean on) {
        if (on) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // With ON_AFTER_RELEASE, the screen's activity timer restarts when the lock is
            // released, so the screen stays on a little longer.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            // The null check makes turning it off a no-op when no lock is held.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}
