/*
 * Runs every alarm_duration minutes and switches the alarm between ringing and pausing: a ringing
 * or vibrating alarm goes quiet, and a quiet one starts again.
 */
package com.android.mideskclock;

import java.util.TimerTask;

final class KlaxonTimerTask extends TimerTask {
    private final AlarmKlaxon klaxon;

    KlaxonTimerTask(AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    public void run() {
        if (this.klaxon.mediaPlayer != null || this.klaxon.vibrating) {
            if (this.klaxon.mediaPlayer != null) {
                this.klaxon.mediaPlayer.stop();
                this.klaxon.mediaPlayer.release();
                AlarmKlaxon.clearMediaPlayer(this.klaxon);
            }
            this.klaxon.vibrator.cancel();
            this.klaxon.vibrating = false;
        } else {
            AlarmKlaxon.startAlarm(this.klaxon, this.klaxon.alarm);
            if (this.klaxon.alarm.vibrate) {
                this.klaxon.vibrator.vibrate(AlarmKlaxon.VIBRATE_PATTERN, 0);
                this.klaxon.vibrating = true;
            }
        }
    }
}
