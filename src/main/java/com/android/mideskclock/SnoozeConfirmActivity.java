/*
 * Opened from the snooze notification: shows the snoozed alarm's label and when it rings again,
 * and offers to cancel the snooze. Either choice closes it.
 */
package com.android.mideskclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Calendar;

public class SnoozeConfirmActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Kept so that onClick can cancel this alarm's notification by its id.
     */
    private Alarm alarm;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.alarm = (Alarm) getIntent().getParcelableExtra("intent.extra.alarm");
        Calendar calendar = Calendar.getInstance();
        // A missing extra gives 0, which is the epoch instant.
        calendar.setTimeInMillis(getIntent().getLongExtra("intent.extra.snooze_time", 0));
        // The positive button cancels the snooze. The OK button has no listener and only closes
        // the dialog, and closing it finishes the activity through onDismiss.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(this.alarm.getLabelOrDefault(this))
                .setMessage(getString(R.string.alarm_notify_snooze_text, AlarmStateManager.formatTime(this, calendar)))
                .setPositiveButton(R.string.snooze_cancel, this).setNegativeButton(android.R.string.ok, null).create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    public void onClick(DialogInterface dialog, int which) {
        // An id of -1 clears the saved snooze, and saveSnoozeAlert then reschedules the next alert
        // without it.
        AlarmStateManager.saveSnoozeAlert(this, -1, -1);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(this.alarm.alarmId);
    }

    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
