/*
 * AlarmKlaxon's main-thread messages: 1000 ends the alarm that it carries, and 1001 sets the
 * alarm stream to the volume that it carries, one step of the ascending ramp.
 */
package com.android.mideskclock;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class KlaxonHandler extends Handler {
    private final AlarmKlaxon klaxon;

    KlaxonHandler(AlarmKlaxon klaxon) {
        super(Looper.getMainLooper());
        this.klaxon = klaxon;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                AlarmKlaxon.sendKilledBroadcast(this.klaxon, (Alarm) message.obj);
                this.klaxon.stopSelf();
                break;
            case 1001:
                this.klaxon.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (Integer) message.obj, 0);
                break;
        }
    }
}
