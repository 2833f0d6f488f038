/*
 * The sliding tab on the alert screen: sliding it across dismisses the alarm as the user.
 */
package com.android.mideskclock;

import android.view.View;

import com.android.miwidgets.SlidingTab;

final class DismissSlideListener implements SlidingTab.OnTriggerListener {
    private final AlarmAlertFullScreen screen;

    DismissSlideListener(AlarmAlertFullScreen screen) {
        this.screen = screen;
    }

    public void onTrigger(View view) {
        AlarmAlertFullScreen.dismissAlarm(this.screen, false);
    }
}
