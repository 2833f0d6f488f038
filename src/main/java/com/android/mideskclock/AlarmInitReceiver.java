/*
 * Handles broadcasts by posting AlarmInitTask to a background executor. goAsync keeps the
 * broadcast open and a partial wake lock keeps the CPU awake while the task runs. Also computes an
 * alarm's next fire time.
 */
package com.android.mideskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

public class AlarmInitReceiver extends BroadcastReceiver {
    // Next time the alarm fires, counted from now and its repeat days
    static long calculateAlarmTime(Alarm alarm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
        calendar.set(Calendar.MINUTE, alarm.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Starts from today at the alarm's hour and minute, with seconds and milliseconds set to
        // zero, then moves forward by getDaysUntilNext days; a result of 0 or less keeps today's
        // date.
        int days = alarm.daysOfWeek.getDaysUntilNext(calendar);
        if (days > 0) {
            calendar.add(Calendar.DAY_OF_WEEK, days);
        }
        return calendar.getTimeInMillis();
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v("AlarmClock", "AlarmInitReceiver" + action);
        PendingResult goAsync = goAsync();
        PowerManager.WakeLock wakeLock = WakeLocks.createPartialWakeLock(context);
        // The lock is acquired before posting, so the CPU can't sleep between onReceive returning
        // and the task starting.
        wakeLock.acquire();
        AsyncExecutor.post(new AlarmInitTask(this, action, context, goAsync, wakeLock));
    }
}
