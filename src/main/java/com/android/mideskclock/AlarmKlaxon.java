/*
 * Background service that plays and vibrates a ringing alarm. Each start command carrying an alarm
 * restarts playback and schedules a repeating timer task every alarm_duration minutes. Unless
 * alarm_count is -1, it also schedules handler message 1000, which ends the alarm. During a phone
 * call a quiet built-in sound is played instead, and any playback error falls back to a bundled
 * ringtone. stopAlarm undoes the playback work, and onDestroy also restores the stream volume; a
 * CPU wake lock is held from onCreate to onDestroy.
 */
package com.android.mideskclock;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;

public class AlarmKlaxon extends Service {
    /**
     * Alternating 500 ms steps, repeated from index 0 until cancelled.
     */
    static final long[] VIBRATE_PATTERN = new long[]{500, 500};
    int callState;
    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    Alarm alarm;
    /**
     * Set when playback starts; the killed broadcast uses it to report how many minutes the alarm
     * rang.
     */
    long startTime;
    Vibrator vibrator;
    private TelephonyManager telephonyManager;
    boolean vibrating;
    Timer timer;
    /**
     * Guards stopAlarm so ALARM_DONE and the teardown happen once per start.
     */
    private boolean alarmPlaying;
    private Handler handler;
    private PhoneStateListener phoneStateListener;
    /**
     * Stays -1 until playAlarm first reads the stream volume, and later plays keep that reading, so
     * an ascending ramp or a fallback retry can't replace it; onDestroy restores it only when it was
     * read.
     */
    private int savedVolume;
    {
        this.handler = new KlaxonHandler(this);
        this.savedVolume = -1;
        this.phoneStateListener = new KlaxonPhoneStateListener(this);
        this.alarmPlaying = false;
    }

    /**
     * Does nothing if the resource gives no descriptor; the descriptor is closed once the player
     * has its data source.
     */
    private static void setDataSourceFromRaw(Resources resources, MediaPlayer mediaPlayer, int i) throws IOException {
        AssetFileDescriptor openRawResourceFd = resources.openRawResourceFd(i);
        if (openRawResourceFd != null) {
            mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
            openRawResourceFd.close();
        }
    }

    /**
     * Plays only if stream 4's volume is above 0; at 0 the player is never prepared or started, so
     * the alarm is silent.
     */
    private void playAlarm(MediaPlayer mediaPlayer) throws IOException {
        int delay = 5000;
        if (this.savedVolume == -1) {
            this.savedVolume = this.audioManager.getStreamVolume(4);
        }
        if (this.savedVolume > 0) {
            // Ascending mode: start at volume 1 and raise it one step every 5 seconds
            if (this.savedVolume != 1 && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alarm_ascending_mode", false)) {
                // Removes ramp steps left from an earlier start so two ramps don't interleave.
                this.handler.removeMessages(1001);
                this.audioManager.setStreamVolume(4, 1, 0);
                int volume = 2;
                // With a saved volume of 4, messages carry 2 at 5 s, 3 at 10 s and 4 at 15 s.
                while (volume <= this.savedVolume) {
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(1001, volume), delay);
                    volume++;
                    delay += 5000;
                }
            }
            mediaPlayer.setAudioStreamType(4);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
    }

    /**
     * Silent alarms play nothing. Any previous player is stopped and released before a new one is
     * made. During a call (state not 0) the in_call_alarm resource plays at one-eighth volume;
     * otherwise the alarm's uri plays. Any exception resets the player and retries with
     * fallbackring, and a second failure is only logged.
     */
    private void startAlarm(Alarm alarm) {
        if (!alarm.silent) {
            Uri uri = alarm.alertUri;
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(4);
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
            }
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnErrorListener(new KlaxonErrorListener(this));
            try {
                if (this.telephonyManager.getCallState() != 0) {
                    Log.v("AlarmClock", "Using the in-call alarm");
                    this.mediaPlayer.setVolume(0.125f, 0.125f);
                    setDataSourceFromRaw(getResources(), this.mediaPlayer, R.raw.in_call_alarm);
                } else {
                    this.mediaPlayer.setDataSource(this, uri);
                }
                playAlarm(this.mediaPlayer);
            } catch (Exception e) {
                Log.v("AlarmClock", "Using the fallback ringtone");
                try {
                    this.mediaPlayer.reset();
                    setDataSourceFromRaw(getResources(), this.mediaPlayer, R.raw.fallbackring);
                    playAlarm(this.mediaPlayer);
                } catch (Exception e2) {
                    ErrorLogger.error("Failed to play fallback ringtone", e2);
                }
            }
        }
    }

    // Tells listeners the alarm was killed and for how many minutes it rang
    static void sendKilledBroadcast(AlarmKlaxon klaxon, Alarm alarm) {
        // Rounds the elapsed time to the nearest minute: 150000 ms gives 2.5, which rounds to 3.
        int minutes = (int) Math.round((System.currentTimeMillis() - klaxon.startTime) / 60000.0);
        Intent intent = new Intent("alarm_killed");
        intent.putExtra("intent.extra.alarm", alarm);
        intent.putExtra("alarm_killed_timeout", minutes);
        klaxon.sendBroadcast(intent);
    }

    /**
     * Only the first call after a start sends ALARM_DONE and tears down the timer, player and
     * vibration. The auto-stop message 1000 is always removed, but the volume ramp and volume
     * restore are left to onDestroy.
     */
    private void stopAlarm() {
        if (this.alarmPlaying) {
            this.alarmPlaying = false;
            sendBroadcast(new Intent("com.android.mideskclock.ALARM_DONE"));
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.vibrator.cancel();
        }
        this.handler.removeMessages(1000);
    }

    /**
     * Clears the field without cancelling, so a helper class in the package can drop a timer it
     * already handled.
     */
    static void clearTimer(AlarmKlaxon klaxon) {
        klaxon.timer = null;
    }

    static void startAlarm(AlarmKlaxon klaxon, Alarm alarm) {
        klaxon.startAlarm(alarm);
    }

    /**
     * Clears the field without releasing, for a helper class in the package that has already
     * handled the player.
     */
    static void clearMediaPlayer(AlarmKlaxon klaxon) {
        klaxon.mediaPlayer = null;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        this.vibrator = (Vibrator) getSystemService("vibrator");
        this.telephonyManager = (TelephonyManager) getSystemService("phone");
        // Paired with listen(..., LISTEN_NONE) in onDestroy, so the listener lives as long as the
        // service.
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        WakeLocks.acquireCpuWakeLock(this);
        this.audioManager = (AudioManager) getSystemService("audio");
    }

    public void onDestroy() {
        this.handler.removeMessages(1001);
        if (this.savedVolume != -1) {
            this.audioManager.setStreamVolume(4, this.savedVolume, 0);
        }
        stopAlarm();
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        WakeLocks.releaseCpuWakeLock();
    }

    /**
     * A missing intent or alarm extra stops the service and returns 2, while a valid alarm returns
     * 1.
     */
    public int onStartCommand(Intent intent, int i, int i2) {
        if (intent != null) {
            Alarm alarm = (Alarm) intent.getParcelableExtra("intent.extra.alarm");
            if (alarm != null) {
                this.alarm = alarm;
                // Stopping first lets a new alarm cleanly replace one still ringing, and
                // ALARM_DONE is sent for the old one.
                stopAlarm();
                startAlarm(alarm);
                if (alarm.vibrate) {
                    this.vibrator.vibrate(VIBRATE_PATTERN, 0);
                    this.vibrating = true;
                } else {
                    this.vibrator.cancel();
                    this.vibrating = false;
                }
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                int duration = defaultSharedPreferences.getInt("alarm_duration", 5);
                if (this.timer != null) {
                    this.timer.cancel();
                }
                this.timer = new Timer();
                // The task first runs after one duration and then every duration after that; with
                // 5 minutes that is every 300000 ms.
                this.timer.scheduleAtFixedRate(new KlaxonTimerTask(this), duration * 60000, duration * 60000);
                int count = defaultSharedPreferences.getInt("alarm_count", 2);
                if (count != -1) {
                    // The auto-stop delay is (2 × count − 1) durations: a count of 2 and a
                    // duration of 5 gives 3 × 5 = 15 minutes, or 900000 ms.
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(1000, alarm), ((count * 2) - 1) * duration * 1000 * 60);
                }
                this.alarmPlaying = true;
                this.startTime = System.currentTimeMillis();
                // Records the call state at the time playback starts.
                this.callState = this.telephonyManager.getCallState();
                return 1;
            }
            Log.v("AlarmClock", "AlarmKlaxon failed to parse the alarm from the intent");
        }
        stopSelf();
        return 2;
    }
}
