/*
 * Turning the phone face down snoozes (flipPhoneMode 1) or dismisses (2) the alarm.
 */
package com.android.mideskclock;

import com.android.sensor.FlipDetector;

final class FlipListener implements FlipDetector.OnFlipListener {
    private final AlarmAlertFullScreen screen;

    FlipListener(AlarmAlertFullScreen screen) {
        this.screen = screen;
    }

    public void onFlip() {
        if (this.screen.flipPhoneMode == 1) {
            this.screen.snooze();
        } else if (this.screen.flipPhoneMode == 2) {
            AlarmAlertFullScreen.dismissAlarm(this.screen, false);
        }
    }
}
