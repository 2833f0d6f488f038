/*
 * The snooze button on the alert screen.
 */
package com.android.mideskclock;

import android.view.View;

class SnoozeClickListener implements View.OnClickListener {
    private final AlarmAlertFullScreen screen;

    SnoozeClickListener(AlarmAlertFullScreen screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        this.screen.snooze();
    }
}
