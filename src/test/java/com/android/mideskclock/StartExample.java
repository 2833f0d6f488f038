package com.android.mideskclock;

import static com.android.mideskclock.TestAlarms.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, as the README shows: mvn -q test -Dtest=StartExample.
 * It plays the system's part alone: a boot, then the alarm that AlarmManager holds going off.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        insert(System.currentTimeMillis() + MINUTE, 0, true, "Wake up", "");
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        AlarmSchedulingTest.awaitBackground();
        System.out.println("Scheduled for: " + new Date(scheduled().triggerAtTime));

        AlarmSchedulingTest.fireScheduled();
        Intent service = shadowOf(app()).getNextStartedService();
        System.out.println("Service started: " + service.getAction() + " in " + service.getPackage());
        Intent alert = shadowOf(app()).getNextStartedActivity();
        AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, alert).setup().get();
        System.out.println("Alert screen title: " + ((TextView) screen.findViewById(R.id.alertTitle)).getText());
        System.out.println("Snooze button: " + ((TextView) screen.findViewById(R.id.snooze_alarm)).getText());
    }
}
