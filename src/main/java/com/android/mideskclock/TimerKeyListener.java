/*
 * Alarm keys close the timer dialog when released; the dialog consumes them either way and lets
 * other keys pass.
 */
package com.android.mideskclock;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TimerKeyListener implements DialogInterface.OnKeyListener {
    private final AlarmAlertFullScreen screen;

    TimerKeyListener(AlarmAlertFullScreen screen) {
        this.screen = screen;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (!AlarmAlertFullScreen.isAlarmKey(event)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            AlarmAlertFullScreen.dismissTimer(this.screen);
        }
        return true;
    }
}
