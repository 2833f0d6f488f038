/*
 * Drives the AlarmKlaxon service under Robolectric and checks its sound, vibration and ring
 * length, and how it reacts to calls, timer ticks and ascending volume. setUp makes every sound
 * but BROKEN loadable, sets stream 4 to volume 4 and builds alarm 3. start() then hands that alarm
 * to a new service by intent. Tests move the fake clock with the main looper and judge the service
 * by the player shadow, the stream volume and the broadcasts sent.
 */
package com.android.mideskclock;

import static com.android.mideskclock.TestAlarms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmKlaxonTest {
    static final Uri TONE = Uri.parse("content://media/internal/audio/media/1");
    /**
     * The provider in setUp gives BROKEN no media info, so the shadow player cannot load it.
     */
    static final Uri BROKEN = Uri.parse("content://media/internal/audio/media/2");
    AudioManager audioManager;
    Alarm alarm;

    @Before
    public void setUp() {
        // The device knows every sound but BROKEN; each lasts a day, so looping posts no events.
        DataSource broken = DataSource.toDataSource(app(), BROKEN);
        // The provider is static and covers every player made later in the test; its second
        // argument, 0, is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(broken) ? null : new MediaInfo(24 * 3600 * 1000, 0));
        audioManager = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Volume 4 is the user's level, which the ascending test expects the ramp to reach and the
        // service to restore.
        audioManager.setStreamVolume(4, 4, 0);
        alarm = new Alarm();
        alarm.alarmId = 3;
        alarm.alertUri = TONE;
    }

    AlarmKlaxon start(Alarm alarm) {
        Intent intent = new Intent(app(), AlarmKlaxon.class).putExtra("intent.extra.alarm", alarm);
        AlarmKlaxon klaxon = Robolectric.buildService(AlarmKlaxon.class, intent).create().get();
        // onStartCommand is called by hand with start id 1, and a start carrying an alarm must
        // return 1.
        assertEquals(1, klaxon.onStartCommand(intent, 0, 1));
        return klaxon;
    }

    static int broadcasts(String action) {
        // Counts include broadcasts from services started earlier in the same test, so they are
        // running totals.
        return (int) shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    static void idleMinutes(long minutes) {
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
    }

    @Test
    public void ringsAndVibratesThenStopsAfterItsCycles() {
        AlarmKlaxon klaxon = start(alarm);
        ShadowMediaPlayer player = shadowOf(klaxon.mediaPlayer);
        assertEquals(DataSource.toDataSource(app(), TONE), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertTrue(klaxon.mediaPlayer.isLooping());
        assertEquals(4, player.getTheAudioStreamType());
        assertArrayEquals(AlarmKlaxon.VIBRATE_PATTERN, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // Two rings of 5 minutes with a pause between: 15 minutes
        idleMinutes(14);
        assertEquals(0, broadcasts("alarm_killed"));
        idleMinutes(1);
        // The kill broadcast carries an alarm equal to the one that rang.
        Intent killed = shadowOf(app()).getBroadcastIntents().stream().filter(i -> "alarm_killed".equals(i.getAction())).findFirst().get();
        assertEquals(alarm, killed.getParcelableExtra("intent.extra.alarm"));
        assertTrue(shadowOf(klaxon).isStoppedBySelf());

        // With alarm_count at -1, the second service does not end within an hour: the total stays
        // at the first service's single kill, and it has not stopped itself.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("alarm_count", -1).commit();
        AlarmKlaxon endless = start(alarm);
        idleMinutes(60);
        assertEquals(1, broadcasts("alarm_killed"));
        assertFalse(shadowOf(endless).isStoppedBySelf());
    }

    @Test
    public void startWithoutAlarmStopsService() {
        AlarmKlaxon klaxon = Robolectric.buildService(AlarmKlaxon.class).create().get();
        // Without an alarm extra, the service returns 2 and stops itself at once.
        assertEquals(2, klaxon.onStartCommand(new Intent(), 0, 1));
        assertTrue(shadowOf(klaxon).isStoppedBySelf());
    }

    @Test
    public void brokenSoundFallsBackAndSilentAlarmPlaysNothing() {
        alarm.alertUri = BROKEN;
        ShadowMediaPlayer player = shadowOf(start(alarm).mediaPlayer);
        assertEquals(State.STARTED, player.getState());
        // The player falls back to another source. The same alarm, still on BROKEN but then marked
        // silent, gets no player at all.
        assertNotEquals(DataSource.toDataSource(app(), BROKEN), player.getDataSource());

        alarm.silent = true;
        assertNull(start(alarm).mediaPlayer);
    }

    @Test
    public void callPlaysQuietToneAndNewCallKillsAlarm() {
        TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AlarmKlaxon klaxon = start(alarm);
        // With a call off hook at start, a sound other than TONE plays at volume 0.125 and nothing
        // is killed.
        assertEquals(0.125f, shadowOf(klaxon.mediaPlayer).getLeftVolume(), 0);
        assertNotEquals(DataSource.toDataSource(app(), TONE), shadowOf(klaxon.mediaPlayer).getDataSource());
        assertEquals(0, broadcasts("alarm_killed"));

        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // This is checked with no idling, so the ringing state must reach the service at once.
        assertEquals(1, broadcasts("alarm_killed"));
        assertTrue(shadowOf(klaxon).isStoppedBySelf());
    }

    @Test
    public void timerTicksPauseAndRingAgain() {
        AlarmKlaxon klaxon = start(alarm);
        // Run directly, each run is one tick: the first silences player and vibrator, and the
        // second starts both again.
        KlaxonTimerTask tick = new KlaxonTimerTask(klaxon);
        tick.run();
        assertNull(klaxon.mediaPlayer);
        assertFalse(klaxon.vibrating);
        assertFalse(shadowOf(klaxon.vibrator).isVibrating());
        tick.run();
        assertEquals(State.STARTED, shadowOf(klaxon.mediaPlayer).getState());
        assertTrue(klaxon.vibrating);
        assertTrue(shadowOf(klaxon.vibrator).isVibrating());
    }

    @Test
    public void ascendingVolumeRisesAndIsRestored() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("alarm_ascending_mode", true).commit();
        AlarmKlaxon klaxon = start(alarm);
        // Ascending mode starts stream 4 at 1 rather than the user's 4, and it is one step higher
        // after 5 seconds.
        assertEquals(1, audioManager.getStreamVolume(4));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, audioManager.getStreamVolume(4));
        // A second alarm during the ramp starts it again, and the user's volume is still restored
        klaxon.onStartCommand(new Intent().putExtra("intent.extra.alarm", alarm), 0, 2);
        assertEquals(1, audioManager.getStreamVolume(4));
        // After onDestroy and a minute of looper time, the user's 4 is back.
        klaxon.onDestroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(4, audioManager.getStreamVolume(4));
        assertEquals(2, broadcasts("com.android.mideskclock.ALARM_DONE"));

        start(alarm);
        // The checks at 5 and 15 seconds fit one step every 5 seconds from 1: 2 at 5 seconds, then
        // 4 at 15.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(4, audioManager.getStreamVolume(4));
    }
}
