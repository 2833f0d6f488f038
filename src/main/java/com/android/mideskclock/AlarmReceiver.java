/*
 * Receives the alert that AlarmStateManager.setNextAlert schedules: switches a one-time alarm off,
 * starts AlarmKlaxon and the alert screen, and schedules the following alarm.
 */
package com.android.mideskclock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // setNextAlert puts the alarm it scheduled under this extra, so a broadcast without one
        // has nothing to ring and is ignored.
        Alarm alarm = (Alarm) intent.getParcelableExtra("intent.extra.alarm");
        if (alarm == null) {
            return;
        }
        // No repeat days means a one-time alarm. Disabling it before setNextAlert runs at the end
        // keeps the same alarm from being scheduled again.
        if (alarm.daysOfWeek.getBits() == 0) {
            ContentValues values = new ContentValues();
            values.put("enabled", 0);
            context.getContentResolver().update(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarm.alarmId), values, null, null);
        }
        // Setting the package keeps the implicit ALARM_ALERT service intent inside this app.
        Intent klaxon = new Intent(AlarmStateManager.ALARM_ALERT).setPackage(context.getPackageName());
        context.startService(klaxon.putExtra("intent.extra.alarm", alarm));
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, because no
        // calling task exists.
        Intent alert = new Intent(context, AlarmAlertFullScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alert.putExtra("intent.extra.alarm", alarm);
        // Both flags record the device state at ring time, telling the alert screen whether the
        // keyguard was locked and whether the screen was off.
        alert.putExtra("intent.extra.alarm.show_when_locked", keyguardManager.isKeyguardLocked());
        alert.putExtra("screen_off", !powerManager.isScreenOn());
        context.startActivity(alert);
        AlarmStateManager.setNextAlert(context);
    }
}
