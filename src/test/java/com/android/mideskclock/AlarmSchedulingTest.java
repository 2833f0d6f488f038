/*
 * Checks the path from a stored alarm to AlarmManager and back. A boot broadcast or
 * AlarmStateManager.setNextAlert schedules the earliest due alert. fireScheduled fires it and
 * idles the main looper so the app starts the klaxon service and the full-screen alert. Boot work
 * finishes on a background thread, so the boot test idles the looper and then awaits that thread
 * before checking.
 */
package com.android.mideskclock;

import static com.android.mideskclock.TestAlarms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {
    /** Waits for the tasks that AlarmInitReceiver handed to the background thread. */
    static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Posts a countdown to the same executor and blocks until it runs, with no timeout; this
        // covers earlier tasks only if the executor runs them in order.
        AsyncExecutor.post(done::countDown);
        done.await();
    }

    static void fireScheduled() {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // scheduled() gives the first held alert, and idling runs the app's reaction on the main
        // thread.
        shadowOf(alarmManager).fireAlarm(scheduled());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootClearsSnoozeAndSchedulesNextAlarm() throws Exception {
        long time = System.currentTimeMillis() + 2 * MINUTE;
        int id = insert(time, 0, true, "", "");
        int snoozed = insert(time + 60 * MINUTE, 0, true, "", "");
        // The snooze falls a minute before alarm id, so finding id scheduled shows the boot
        // dropped the snooze.
        AlarmStateManager.saveSnoozeAlert(app(), snoozed, time - MINUTE);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        awaitBackground();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("snooze_id"));
        assertEquals(minute(time), scheduled().triggerAtTime);
        assertEquals(id, scheduledAlarm().alarmId);
    }

    @Test
    public void dueAlarmRingsAndShowsAndOneTimeAlarmIsSwitchedOff() {
        long time = System.currentTimeMillis() + 2 * MINUTE;
        int once = insert(time, 0, true, "Once", "");
        AlarmStateManager.setNextAlert(app());
        fireScheduled();
        Intent klaxon = shadowOf(app()).getNextStartedService();
        assertEquals("com.android.mideskclock.ALARM_ALERT", klaxon.getAction());
        assertEquals(app().getPackageName(), klaxon.getPackage());
        assertEquals(once, ((Alarm) klaxon.getParcelableExtra("intent.extra.alarm")).alarmId);
        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlarmAlertFullScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals(once, ((Alarm) screen.getParcelableExtra("intent.extra.alarm")).alarmId);
        // A one-time alarm is switched off once it fires, leaving nothing scheduled.
        assertFalse(alarm(once).enabled);
        assertNull(scheduled());

        // Fired at its time, which has just passed
        long passed = System.currentTimeMillis() - MINUTE;
        // 0x7f sets all seven day bits; fired a minute late, the alarm stays on and is next due
        // one DAY on, at the start of its minute.
        int daily = insert(passed, 0x7f, true, "Daily", "");
        AlarmStateManager.setNextAlert(app());
        fireScheduled();
        assertTrue(alarm(daily).enabled);
        assertEquals(daily, scheduledAlarm().alarmId);
        assertEquals(minute(passed) + DAY, scheduled().triggerAtTime);
    }
}
