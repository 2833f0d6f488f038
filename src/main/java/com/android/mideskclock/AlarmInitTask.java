/*
 * The work AlarmInitReceiver hands to the background: after a reboot the saved snooze is gone, and
 * after any of its broadcasts the next alarm is scheduled again. It then ends the broadcast and
 * lets the CPU sleep.
 */
package com.android.mideskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

final class AlarmInitTask implements Runnable {
    private final String action;
    private final Context context;
    private final BroadcastReceiver.PendingResult result;
    private final PowerManager.WakeLock wakeLock;

    AlarmInitTask(AlarmInitReceiver receiver, String action, Context context, BroadcastReceiver.PendingResult result, PowerManager.WakeLock wakeLock) {
        this.action = action;
        this.context = context;
        this.result = result;
        this.wakeLock = wakeLock;
    }

    public void run() {
        if (Intent.ACTION_BOOT_COMPLETED.equals(this.action)) {
            // Clearing the snooze schedules the next alarm too.
            AlarmStateManager.saveSnoozeAlert(this.context, -1, -1);
        } else {
            AlarmStateManager.setNextAlert(this.context);
        }
        this.result.finish();
        this.wakeLock.release();
    }
}
