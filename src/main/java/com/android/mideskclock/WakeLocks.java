/*
 * Wake locks: a new partial lock for each broadcast task, and the one lock that wakes the CPU and
 * the screen while AlarmKlaxon rings.
 */
package com.android.mideskclock;

import android.content.Context;
import android.os.PowerManager;

final class WakeLocks {
    private static PowerManager.WakeLock cpuWakeLock;

    private WakeLocks() {
    }

    static PowerManager.WakeLock createPartialWakeLock(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmClock:init");
    }

    static void acquireCpuWakeLock(Context context) {
        if (cpuWakeLock == null) {
            cpuWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "AlarmClock:klaxon");
            cpuWakeLock.acquire();
        }
    }

    static void releaseCpuWakeLock() {
        if (cpuWakeLock != null) {
            cpuWakeLock.release();
            cpuWakeLock = null;
        }
    }
}
