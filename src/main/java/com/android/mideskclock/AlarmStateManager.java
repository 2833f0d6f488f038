/*
 * Reads alarms from AlarmProvider, keeps the one snoozed alarm in the default shared preferences,
 * formats times of day, and asks AlarmManager to wake AlarmReceiver for the next alert.
 */
package com.android.mideskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Calendar;

final class AlarmStateManager {
    static final String ALARM_ALERT = "com.android.mideskclock.ALARM_ALERT";

    private AlarmStateManager() {
    }

    static Alarm getAlarm(ContentResolver contentResolver, int id) {
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, id), AlarmProvider.COLUMNS, null, null, null);
        Alarm alarm = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = new Alarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    /**
     * Saves the snoozed alarm and when it rings again; an id of -1 clears the snooze.
     */
    static void saveSnoozeAlert(Context context, int id, long time) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (id == -1) {
            edit.remove("snooze_id").remove("snooze_time");
        } else {
            edit.putInt("snooze_id", id).putLong("snooze_time", time);
        }
        edit.commit();
        setNextAlert(context);
    }

    static String formatTime(Context context, Calendar calendar) {
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    /**
     * Schedules the earliest of the enabled alarms' next times, or the saved snooze when it is
     * still ahead and comes first; with nothing ahead the scheduled alert is cancelled.
     */
    static void setNextAlert(Context context) {
        Alarm next = null;
        long nextTime = Long.MAX_VALUE;
        Cursor cursor = context.getContentResolver().query(AlarmProvider.CONTENT_URI, AlarmProvider.COLUMNS, "enabled=?", new String[]{"1"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                long time = AlarmInitReceiver.calculateAlarmTime(alarm);
                if (time < nextTime) {
                    next = alarm;
                    nextTime = time;
                }
            }
            cursor.close();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long snoozeTime = preferences.getLong("snooze_time", -1);
        if (snoozeTime > System.currentTimeMillis() && snoozeTime < nextTime) {
            Alarm snoozed = getAlarm(context.getContentResolver(), preferences.getInt("snooze_id", -1));
            if (snoozed != null) {
                next = snoozed;
                nextTime = snoozeTime;
            }
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT).setClass(context, AlarmReceiver.class).putExtra("intent.extra.alarm", next);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (next == null) {
            alarmManager.cancel(operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, operation);
        }
    }
}
