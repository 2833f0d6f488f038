/*
 * Checks how alarms are stored, copied and timed. Rows go into AlarmProvider through
 * TestAlarms.insert, come back through AlarmStateManager.getAlarm, and cross a Parcel. Next
 * trigger times from AlarmInitReceiver.calculateAlarmTime and setNextAlert are compared in
 * milliseconds, rounded to the minute an alarm keeps.
 */
package com.android.mideskclock;

import static com.android.mideskclock.TestAlarms.*;
import static org.junit.Assert.*;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmStorageTest {
    @Test
    public void storedAlarmComesBackWhole() {
        long time = System.currentTimeMillis() + 90 * MINUTE;
        // 0x41 sets day bits 0 and 6, and insert always stores vibrate as 1.
        Alarm alarm = alarm(insert(time, 0x41, true, "Gym", "content://media/internal/audio/media/7"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        assertEquals(calendar.get(Calendar.HOUR_OF_DAY), alarm.hour);
        assertEquals(calendar.get(Calendar.MINUTE), alarm.minute);
        assertEquals(0x41, alarm.daysOfWeek.getBits());
        assertTrue(alarm.enabled && alarm.vibrate && !alarm.silent);
        assertEquals("Gym", alarm.label);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), alarm.alertUri);

        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        // Rewinding is needed, or createFromParcel would start reading after the written data.
        parcel.setDataPosition(0);
        Alarm copy = (Alarm) Alarm.CREATOR.createFromParcel(parcel);
        assertEquals(alarm.alarmId, copy.alarmId);
        assertEquals(alarm.minute, copy.minute);
        assertEquals(0x41, copy.daysOfWeek.getBits());
        assertEquals("Gym", copy.label);
        assertEquals(alarm.alertUri, copy.alertUri);

        // An alert of "silent" becomes the silent flag with no URI. An empty label reads as
        // "Alarm", an empty alert gives the default URI of type 4, and an id with no row gives
        // null.
        Alarm silent = alarm(insert(time, 0, false, "", "silent"));
        assertTrue(silent.silent);
        assertNull(silent.alertUri);
        assertFalse(silent.enabled);
        assertEquals("Alarm", silent.getLabelOrDefault(app()));
        assertEquals(RingtoneManager.getDefaultUri(4), alarm(insert(time, 0, true, "", "")).alertUri);
        assertNull(alarm(999));
    }

    @Test
    public void daysCountFromMonday() {
        Calendar monday = Calendar.getInstance();
        monday.set(2031, Calendar.JANUARY, 6, 7, 0);
        // Bit 0 is the set day, which counts as 0 days away; bit 6 is six days on.
        assertEquals(0, new DaysOfWeek(1).getDaysUntilNext(monday));
        assertEquals(6, new DaysOfWeek(1 << 6).getDaysUntilNext(monday));
    }

    @Test
    public void nextTimeSkipsWhatHasPassed() {
        long passed = minute(System.currentTimeMillis() - MINUTE);
        // Passed is a minute ago, so today is skipped. With no days, the alarm is next due
        // tomorrow; with today and two days on, in two days; with only today, a week on.
        assertEquals(passed + DAY, AlarmInitReceiver.calculateAlarmTime(alarm(insert(passed, 0, true, "", ""))));
        int days = dayBit(passed) | dayBit(passed + 2 * DAY);
        assertEquals(passed + 2 * DAY, AlarmInitReceiver.calculateAlarmTime(alarm(insert(passed, days, true, "", ""))));
        assertEquals(passed + 7 * DAY, AlarmInitReceiver.calculateAlarmTime(alarm(insert(passed, dayBit(passed), true, "", ""))));
    }

    @Test
    public void earliestEnabledAlarmOrEarlierSnoozeIsScheduled() {
        long now = System.currentTimeMillis();
        int later = insert(now + 30 * MINUTE, 0, true, "", "");
        int first = insert(now + 20 * MINUTE, 0, true, "", "");
        insert(now + 10 * MINUTE, 0, false, "", "");
        AlarmStateManager.setNextAlert(app());
        // The disabled alarm at 10 minutes is skipped, so the 20-minute one wins.
        assertEquals(minute(now + 20 * MINUTE), scheduled().triggerAtTime);
        assertEquals(first, scheduledAlarm().alarmId);

        AlarmStateManager.saveSnoozeAlert(app(), later, now + 5 * MINUTE);
        // The earlier snooze takes over with its alarm, at its exact time rather than rounded to
        // the minute.
        assertEquals(now + 5 * MINUTE, scheduled().triggerAtTime);
        assertEquals(later, scheduledAlarm().alarmId);

        app().getContentResolver().delete(AlarmProvider.CONTENT_URI, null, null);
        // With no rows and the snooze cleared by -1, AlarmManager holds nothing.
        AlarmStateManager.saveSnoozeAlert(app(), -1, -1);
        assertNull(scheduled());
    }
}
