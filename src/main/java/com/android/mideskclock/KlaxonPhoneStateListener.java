/*
 * Ends the ringing alarm when a call starts: any call state other than idle that differs from
 * the one recorded when the alarm started. The state that listen() reports before any alarm
 * started is ignored.
 */
package com.android.mideskclock;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class KlaxonPhoneStateListener extends PhoneStateListener {
    private final AlarmKlaxon klaxon;

    KlaxonPhoneStateListener(AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    public void onCallStateChanged(int state, String incomingNumber) {
        if (this.klaxon.alarm != null && state != TelephonyManager.CALL_STATE_IDLE && state != this.klaxon.callState) {
            AlarmKlaxon.sendKilledBroadcast(this.klaxon, this.klaxon.alarm);
            this.klaxon.stopSelf();
        }
    }
}
