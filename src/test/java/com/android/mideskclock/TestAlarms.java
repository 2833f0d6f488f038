package com.android.mideskclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import java.util.Calendar;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Puts alarms in through AlarmProvider, as the app's editor would, and reads what AlarmManager holds. */
final class TestAlarms {
    static final long MINUTE = 60000;
    static final long DAY = 24 * 60 * MINUTE;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bit of the day that the time falls on, Monday being bit 0. */
    static int dayBit(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return 1 << ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    /** The time at the start of its minute, the precision an alarm keeps. */
    static long minute(long time) {
        return time - time % MINUTE;
    }

    static int insert(long time, int days, boolean enabled, String label, String alert) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        ContentValues values = new ContentValues();
        values.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
        values.put("minutes", calendar.get(Calendar.MINUTE));
        values.put("daysofweek", days);
        values.put("enabled", enabled ? 1 : 0);
        values.put("vibrate", 1);
        values.put("message", label);
        values.put("alert", alert);
        return (int) ContentUris.parseId(app().getContentResolver().insert(AlarmProvider.CONTENT_URI, values));
    }

    static Alarm alarm(int id) {
        return AlarmStateManager.getAlarm(app().getContentResolver(), id);
    }

    /** The alert that AlarmManager holds, or null. */
    static ScheduledAlarm scheduled() {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    static Alarm scheduledAlarm() {
        Intent intent = shadowOf(scheduled().operation).getSavedIntent();
        return (Alarm) intent.getParcelableExtra("intent.extra.alarm");
    }
}
