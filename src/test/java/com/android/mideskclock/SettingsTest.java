/*
 * Opens SettingsActivity and drives the alarm-duration dialog through its two IntervalSeekBars. It
 * checks what each choice saves to default shared preferences and how the summary then reads. Each
 * round opens the dialog by clicking item 0 of the screen, then idles the main looper after a
 * button click before checking.
 */
package com.android.mideskclock;

import static com.android.mideskclock.TestAlarms.app;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void durationDialogShowsAndStoresDurationAndCount() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The duration preference is the first of the four; the other three are found by key.
        assertEquals(4, screen.getPreferenceCount());
        assertNotNull(screen.findPreference("volume_button_setting"));
        assertNotNull(screen.findPreference("flip_phone_setting"));
        assertNotNull(screen.findPreference("alarm_ascending_mode"));
        AlarmDurationPreference preference = (AlarmDurationPreference) screen.getPreference(0);
        assertEquals("Rings for 5 minutes, 2 times", preference.getSummary().toString());

        screen.onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        IntervalSeekBar duration = (IntervalSeekBar) dialog.findViewById(R.id.alarm_duration);
        IntervalSeekBar count = (IntervalSeekBar) dialog.findViewById(R.id.alarm_count);
        // With nothing saved, the dialog opens on duration index 2 and count index 1, matching the
        // 5 minutes, 2 times summary.
        assertEquals(2, duration.getSelectedIndex());
        assertEquals(1, count.getSelectedIndex());
        // Index 3 saves 10 minutes and count index 2 saves 3, so indexes are not the stored
        // numbers.
        duration.setSelectedIndex(3);
        count.setSelectedIndex(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals(10, preferences.getInt("alarm_duration", 0));
        assertEquals(3, preferences.getInt("alarm_count", 0));
        assertEquals("Rings for 10 minutes, 3 times", preference.getSummary().toString());

        screen.onItemClick(null, null, 0, 0);
        dialog = (AlertDialog) preference.getDialog();
        // Reopening shows the saved duration index, so the dialog reads back what was stored.
        assertEquals(3, ((IntervalSeekBar) dialog.findViewById(R.id.alarm_duration)).getSelectedIndex());
        ((IntervalSeekBar) dialog.findViewById(R.id.alarm_count)).setSelectedIndex(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Count index 4 saves -1, which the summary shows as until dismissed.
        assertEquals(-1, preferences.getInt("alarm_count", 0));
        assertEquals("Rings for 10 minutes, until dismissed", preference.getSummary().toString());

        // Cancel keeps what was saved
        screen.onItemClick(null, null, 0, 0);
        dialog = (AlertDialog) preference.getDialog();
        ((IntervalSeekBar) dialog.findViewById(R.id.alarm_duration)).setSelectedIndex(0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10, preferences.getInt("alarm_duration", 0));
        assertEquals("Rings for 10 minutes, until dismissed", preference.getSummary().toString());
    }
}
