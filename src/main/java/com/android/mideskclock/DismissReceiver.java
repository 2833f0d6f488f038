/*
 * Broadcasts that end the alert screen's alarm: alarm_killed (the klaxon gave up), snooze and
 * dismiss requests, and the power key, which acts as the alarm keys do.
 */
package com.android.mideskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DismissReceiver extends BroadcastReceiver {
    private final AlarmAlertFullScreen screen;

    DismissReceiver(AlarmAlertFullScreen screen) {
        this.screen = screen;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("alarm_killed".equals(action)) {
            AlarmAlertFullScreen.dismissAlarm(this.screen, true);
        } else if ("com.android.mideskclock.ALARM_SNOOZE".equals(action)
                || ("android.intent.action.KEYCODE_POWER_UP".equals(action) && this.screen.volumeButtonMode == 1)) {
            this.screen.snooze();
        } else if ("com.android.mideskclock.ALARM_DISMISS".equals(action)
                || ("android.intent.action.KEYCODE_POWER_UP".equals(action) && this.screen.volumeButtonMode == 2)) {
            AlarmAlertFullScreen.dismissAlarm(this.screen, false);
        }
    }
}
