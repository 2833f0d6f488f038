/*
 * The area around the snooze button, which snoozes too.
 */
package com.android.mideskclock;

import android.view.View;

final class SnoozeContainerClickListener implements View.OnClickListener {
    private final AlarmAlertFullScreen screen;

    SnoozeContainerClickListener(AlarmAlertFullScreen screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        this.screen.snooze();
    }
}
