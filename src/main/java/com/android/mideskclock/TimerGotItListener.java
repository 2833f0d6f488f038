/*
 * The timer dialog's button, which closes the timer.
 */
package com.android.mideskclock;

import android.content.DialogInterface;

final class TimerGotItListener implements DialogInterface.OnClickListener {
    private final AlarmAlertFullScreen screen;

    TimerGotItListener(AlarmAlertFullScreen screen) {
        this.screen = screen;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Makes the same call that TimerKeyListener makes when an alarm key is released, so the
        // button and the keys close the timer the same way.
        AlarmAlertFullScreen.dismissTimer(this.screen);
    }
}
