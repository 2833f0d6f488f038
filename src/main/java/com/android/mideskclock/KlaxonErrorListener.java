/*
 * Drops AlarmKlaxon's player after a playback error.
 */
package com.android.mideskclock;

import android.media.MediaPlayer;
import android.util.Log;

final class KlaxonErrorListener implements MediaPlayer.OnErrorListener {
    private final AlarmKlaxon klaxon;

    KlaxonErrorListener(AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // what and extra are MediaPlayer's error codes for the failure.
        Log.e("AlarmClock", "Error playing the alarm: " + what + ", " + extra);
        mediaPlayer.stop();
        mediaPlayer.release();
        // Clearing the klaxon's reference makes KlaxonTimerTask treat the alarm as quiet, so on
        // its next run it starts the alarm again.
        AlarmKlaxon.clearMediaPlayer(this.klaxon);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
