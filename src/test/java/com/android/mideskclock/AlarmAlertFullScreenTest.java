/*
 * Robolectric tests that drive AlarmAlertFullScreen and SnoozeConfirmActivity through real
 * intents, views, broadcasts, key events and shadowed sensor events. setUp stores one alarm
 * labelled "Wake up" with the TestAlarms helpers, and each test opens the screen with show, which
 * also runs the main looper so that work posted during start-up is done before any assertion.
 * Results are read back from the schedule TestAlarms exposes, the shadowed notification manager
 * and the application's queue of stopped services. Each preference is written before show opens
 * the screen it should affect.
 */
package com.android.mideskclock;

import static com.android.mideskclock.TestAlarms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertFullScreenTest {
    Alarm alarm;
    NotificationManager notificationManager;

    @Before
    public void setUp() {
        // The stored alarm's label "Wake up" is what the title and dialog checks expect, and its
        // id keys every notification check.
        alarm = alarm(insert(System.currentTimeMillis(), 0, true, "Wake up", ""));
        notificationManager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Uses the same extra key that AlarmReceiver and setNextAlert put the alarm under.
     */
    static Intent intent(Alarm alarm) {
        return new Intent(app(), AlarmAlertFullScreen.class).putExtra("intent.extra.alarm", alarm);
    }

    static ActivityController<AlarmAlertFullScreen> show(Alarm alarm) {
        // setup() runs create, start and resume. Idling the main looper then runs anything those
        // steps posted, such as broadcast registration or dialogs.
        ActivityController<AlarmAlertFullScreen> controller = Robolectric.buildActivity(AlarmAlertFullScreen.class, intent(alarm)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Settings are stored as strings. The expectations below pair "1" with snooze and "2" with
     * dismiss, the mode numbers that DismissReceiver and FlipListener check.
     */
    static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    /**
     * The down, move and up events all use the same time. SlidingTab records downX as 10 minus its
     * current translation, so the handle moves to x minus 10, clamped to 0..travel, and triggers
     * on release at two thirds of travel or more.
     */
    static void slide(View tab, float x) {
        long time = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 10, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Takes the next stopped-service intent off the application's queue and checks that it is the
     * klaxon's ALARM_ALERT service.
     */
    boolean klaxonStopped() {
        Intent stopped = shadowOf(app()).getNextStoppedService();
        return stopped != null && "com.android.mideskclock.ALARM_ALERT".equals(stopped.getAction());
    }

    @Test
    public void showsLabelAndSnoozeLength() {
        AlarmAlertFullScreen screen = show(alarm).get();
        assertEquals("Wake up", ((TextView) screen.findViewById(R.id.alertTitle)).getText().toString());
        // No snooze setting is saved, so the five minutes shown are the screen's default length.
        assertEquals("Snooze for 5 minutes", ((TextView) screen.findViewById(R.id.snooze_alarm)).getText().toString());
        alarm.label = "";
        // An empty label falls back to the default title "Alarm".
        assertEquals("Alarm", ((TextView) show(alarm).get().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void snoozeSavesAlertPostsNotificationAndFinishes() {
        AlarmAlertFullScreen screen = show(alarm).get();
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.snooze_alarm).performClick();
        // The screen reads the clock between before and the check below, so the snooze time must
        // lie within five minutes after each bound.
        long snoozeTime = scheduled().triggerAtTime;
        assertTrue(snoozeTime >= before + 5 * MINUTE && snoozeTime <= System.currentTimeMillis() + 5 * MINUTE);
        // setNextAlert prefers a saved snooze that is still ahead and comes first, so the
        // scheduled broadcast carries the snoozed alarm.
        assertEquals(alarm.alarmId, scheduledAlarm().alarmId);
        Notification notification = shadowOf(notificationManager).getNotification(alarm.alarmId);
        // The snooze notification opens SnoozeConfirmActivity when tapped.
        Intent confirm = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SnoozeConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(klaxonStopped());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void slidingAcrossDismissesAndKilledAlarmLeavesKlaxon() {
        // A notification is posted first so that dismissing can be seen removing it.
        notificationManager.notify(alarm.alarmId, new Notification());
        AlarmAlertFullScreen screen = show(alarm).get();
        View tab = screen.findViewById(R.id.dismiss);
        // Sliding to x 40 moves the handle 30 pixels. That is short of two thirds of the travel
        // unless the handle can move only 45 pixels or less, so the screen stays open.
        slide(tab, 40);
        assertFalse(screen.isFinishing());
        // Sliding to x 5000 clamps the handle to the full travel, which passes two thirds and
        // triggers DismissSlideListener.
        slide(tab, 5000);
        assertNull(shadowOf(notificationManager).getNotification(alarm.alarmId));
        assertTrue(klaxonStopped());
        assertTrue(screen.isFinishing());

        AlarmAlertFullScreen killed = show(alarm).get();
        // The broadcast reaches the DismissReceiver that the screen registered. alarm_killed comes
        // from the klaxon after it stops itself, so this path must not queue another stop of the
        // service.
        app().sendBroadcast(new Intent("alarm_killed"));
        ShadowLooper.idleMainLooper();
        assertTrue(killed.isFinishing());
        assertFalse(klaxonStopped());

        AlarmAlertFullScreen snoozed = show(alarm).get();
        app().sendBroadcast(new Intent("com.android.mideskclock.ALARM_SNOOZE"));
        ShadowLooper.idleMainLooper();
        assertTrue(snoozed.isFinishing());
        // Snoozing through the broadcast posts the notification just as the button does.
        assertNotNull(shadowOf(notificationManager).getNotification(alarm.alarmId));
    }

    @Test
    public void alarmKeysAndFlipFollowTheirSettings() {
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        setting("volume_button_setting", "0");
        AlarmAlertFullScreen ignoring = show(alarm).get();
        // With mode 0 the screen still consumes the volume key but neither snoozes nor dismisses.
        assertTrue(ignoring.dispatchKeyEvent(volumeUp));
        assertFalse(ignoring.isFinishing());

        setting("volume_button_setting", "2");
        // The notification is posted in advance so that its removal marks a dismiss rather than a
        // snooze.
        notificationManager.notify(alarm.alarmId, new Notification());
        AlarmAlertFullScreen dismissing = show(alarm).get();
        dismissing.dispatchKeyEvent(volumeUp);
        assertTrue(dismissing.isFinishing());
        assertNull(shadowOf(notificationManager).getNotification(alarm.alarmId));

        setting("volume_button_setting", "1");
        AlarmAlertFullScreen snoozing = show(alarm).get();
        snoozing.dispatchKeyEvent(volumeUp);
        assertTrue(snoozing.isFinishing());
        // Snoozing leaves a notification in place for the confirmation screen.
        assertNotNull(shadowOf(notificationManager).getNotification(alarm.alarmId));

        SensorManager sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering a shadowed accelerometer gives the screen's FlipDetector a sensor to receive
        // events from.
        shadowOf(sensorManager).addSensor(accelerometer);
        setting("flip_phone_setting", "2");
        AlarmAlertFullScreen flipped = show(alarm).get();
        // The first face-down reading does not flip, because FlipDetector starts with faceUp false
        // and needs a face-up reading first.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        assertFalse(flipped.isFinishing());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        // Now z of -9.8 is below -4.9 after a face-up reading, so onFlip fires, and mode 2
        // dismisses and stops the klaxon.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        assertTrue(flipped.isFinishing());
        assertTrue(klaxonStopped());
    }

    @Test
    public void timerShowsDialogThatButtonOrKeyCloses() {
        Alarm timer = new Alarm();
        // The test expects an alarm with id -2 to hide the alarm layout and show the timer dialog
        // instead.
        timer.alarmId = -2;
        timer.hour = 0;
        timer.minute = 10;
        AlarmAlertFullScreen screen = show(timer).get();
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_alert_fullscreen).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button is wired to TimerGotItListener, which closes the timer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        AlarmAlertFullScreen keyed = show(timer).get();
        // Releasing volume down counts as an alarm key for TimerKeyListener, which closes the
        // timer.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(keyed.isFinishing());

        ActivityController<AlarmAlertFullScreen> ringing = show(alarm);
        // A timer that arrives while an alarm rings shows its dialog on top but leaves the ringing
        // alarm's layout visible.
        ringing.newIntent(intent(timer));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, ringing.get().findViewById(R.id.alarm_alert_fullscreen).getVisibility());
    }

    @Test
    public void deletedAlarmCannotSnooze() {
        // With every row deleted, the screen cannot reload the alarm, and it hides the snooze
        // button.
        app().getContentResolver().delete(AlarmProvider.CONTENT_URI, null, null);
        assertEquals(View.GONE, show(alarm).get().findViewById(R.id.snooze_alarm).getVisibility());
    }

    @Test
    public void snoozeConfirmationCancelsSnooze() {
        // The snooze is saved and its notification posted beforehand, so that cancelling can be
        // seen removing both.
        AlarmStateManager.saveSnoozeAlert(app(), alarm.alarmId, System.currentTimeMillis() + 5 * MINUTE);
        notificationManager.notify(alarm.alarmId, new Notification());
        Intent intent = new Intent(app(), SnoozeConfirmActivity.class).putExtra("intent.extra.alarm", alarm)
                .putExtra("intent.extra.snooze_time", System.currentTimeMillis() + 5 * MINUTE);
        SnoozeConfirmActivity confirm = Robolectric.buildActivity(SnoozeConfirmActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wake up", shadowOf(dialog).getTitle().toString());
        // The positive button is snooze_cancel. Clicking it clears the snooze and cancels the
        // notification, and the dialog's dismissal then finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("snooze_id"));
        assertNull(shadowOf(notificationManager).getNotification(alarm.alarmId));
        assertTrue(confirm.isFinishing());
    }
}
