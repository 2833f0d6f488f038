/*
 * The area around the snooze button, which snoozes as the button does.
 */
package com.android.mideskclock;

final class SnoozeContainerClickListener extends SnoozeClickListener {
    SnoozeContainerClickListener(AlarmAlertFullScreen screen) {
        super(screen);
    }
}
