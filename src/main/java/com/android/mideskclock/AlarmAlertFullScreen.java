/*
 * Shows the full-screen alert for a ringing alarm and lets the user snooze or dismiss it with a
 * button, a sliding tab, hardware keys or by flipping the phone. A timer alarm is kept apart in
 * timerAlarm and shown as a dialog, so one regular alarm and one timer can be pending at once. The
 * activity finishes only after both are cleared; while the timer remains, clearing the regular
 * alarm just hides the root layout. Snooze and dismiss stop the alert service by its action string
 * and post or cancel the notification keyed by the alarm id. Every new intent goes through
 * showAlarm, which reinflates the alert view.
 */
package com.android.mideskclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miwidgets.SlidingTab;
import com.android.sensor.FlipDetector;

import java.io.File;
import java.util.Calendar;

public class AlarmAlertFullScreen extends Activity {
    /**
     * The regular alarm now ringing; it is set to null after a snooze or dismiss, and snooze does
     * nothing while it is null.
     */
    protected Alarm activeAlarm;
    private boolean showWhenLocked;
    /**
     * While non-null, snoozing or dismissing the regular alarm hides the view instead of finishing
     * the activity.
     */
    protected Alarm timerAlarm;
    /**
     * Taken from alarm_duration (default 5) on each showAlarm, and used both for the button text
     * and for the snooze offset.
     */
    private int snoozeMinutes;
    private ViewGroup rootLayout;
    private RelativeLayout alarmView;
    private BroadcastReceiver dismissReceiver = new DismissReceiver(this);
    private SensorManager sensorManager;
    private FlipDetector flipListener;
    /**
     * Read from flip_phone_setting in onCreate, default "1".
     */
    int flipPhoneMode;
    ImageView indicatorView;
    AlertDialog timerDialog;
    /**
     * Value 1 makes alarm keys snooze, 2 makes them dismiss, and any other value ignores them
     * while still consuming them; read from volume_button_setting, default "2".
     */
    int volumeButtonMode;

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService("notification");
    }

    /**
     * Removes any earlier alert view before inflating a new one, so repeated intents don't stack
     * views. A null alarm extra leaves both alarm fields and the layout's visibility unchanged.
     */
    private void showAlarm(Intent intent) {
        if (this.alarmView != null) {
            this.rootLayout.removeAllViews();
        }
        this.showWhenLocked = intent.getBooleanExtra("intent.extra.alarm.show_when_locked", false);
        Alarm alarm = (Alarm) intent.getParcelableExtra("intent.extra.alarm");
        this.snoozeMinutes = PreferenceManager.getDefaultSharedPreferences(this).getInt("alarm_duration", 5);
        this.alarmView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.alarm_alert_view, null);
        this.rootLayout.addView(this.alarmView, new ViewGroup.LayoutParams(-1, -1));
        Button button = (Button) this.alarmView.findViewById(R.id.snooze_alarm);
        // The button label shows the snooze length, e.g. 5 for the default setting.
        button.setText(getString(R.string.alarm_alert_snooze_set, new Object[]{Integer.valueOf(this.snoozeMinutes)}));
        button.requestFocus();
        button.setOnClickListener(new SnoozeClickListener(this));
        this.alarmView.findViewById(R.id.snooze_alarm_container).setOnClickListener(new SnoozeContainerClickListener(this));
        if (alarm != null) {
            // A timer arriving while a regular alarm rings keeps that alarm's label on view.
            ((TextView) this.alarmView.findViewById(R.id.alertTitle)).setText((alarm.alarmId == -2 && this.activeAlarm != null ? this.activeAlarm : alarm).getLabelOrDefault(this));
            // An id of -2 marks a countdown timer rather than a regular alarm
            if (alarm.alarmId == -2) {
                this.timerAlarm = alarm;
                // The layout is hidden only if no regular alarm is ringing, so a timer arriving
                // during an alarm leaves the alarm screen on view behind the dialog.
                if (this.activeAlarm == null) {
                    this.rootLayout.setVisibility(8);
                }
                Alarm alarm2 = this.timerAlarm;
                // A timer with hour 1 and minute 30 uses timer_message_with_hour; with hour 0 and
                // minute 10 only the minute form is used.
                String timerMessage = alarm2.hour > 0 ? getString(R.string.timer_message_with_hour, alarm2.hour, alarm2.minute) : getString(R.string.timer_message, alarm2.minute);
                // The dialog is built once and then reused, with the message of the newest timer.
                if (this.timerDialog == null) {
                    // Cancelling and outside touches are turned off, so only the button or the key
                    // listener ends it.
                    AlertDialog.Builder positiveButton = new AlertDialog.Builder(this).setTitle(R.string.timer_start_alarm).setMessage(timerMessage).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(false).setPositiveButton(R.string.timer_got_it, new TimerGotItListener(this));
                    this.timerDialog = positiveButton.create();
                    this.timerDialog.setCanceledOnTouchOutside(false);
                    this.timerDialog.setOnKeyListener(new TimerKeyListener(this));
                } else {
                    this.timerDialog.setMessage(timerMessage);
                }
                this.timerDialog.show();
                return;
            }
            // The layout is made visible again in case an earlier timer had hidden it.
            this.activeAlarm = alarm;
            this.rootLayout.setVisibility(0);
        }
    }

    /**
     * Static bridge so other classes in the package can reach the private dismiss.
     */
    static void dismissAlarm(AlarmAlertFullScreen screen, boolean killed) {
        screen.dismiss(killed);
    }

    /**
     * Passing true means the alarm was killed elsewhere, so the notification and alert service are
     * left alone. Passing false is a user dismissal, which cancels the alarm's notification and
     * stops the service, but only when a regular alarm is active.
     */
    private void dismiss(boolean killed) {
        Log.i("dismiss", killed ? "Alarm killed" : "Alarm dismissed by user");
        if (!killed && this.activeAlarm != null) {
            getNotificationManager().cancel(this.activeAlarm.alarmId);
            stopService(new Intent(AlarmStateManager.ALARM_ALERT).setPackage(getPackageName()));
        }
        this.activeAlarm = null;
        if (this.timerAlarm != null) {
            this.rootLayout.setVisibility(8);
        } else {
            finish();
        }
    }

    /**
     * Sets the snooze time to now plus snoozeMinutes (5 minutes adds 300000 ms) and saves it
     * through AlarmStateManager. It then posts a notification keyed by the alarm id that opens
     * SnoozeConfirmActivity, shows a toast and stops the alert service.
     */
    final void snooze() {
        if (this.activeAlarm != null) {
            long snoozeTime = System.currentTimeMillis() + 60000 * this.snoozeMinutes;
            AlarmStateManager.saveSnoozeAlert(this, this.activeAlarm.alarmId, snoozeTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(snoozeTime);
            String title = getString(R.string.alarm_notify_snooze_label, this.activeAlarm.getLabelOrDefault(this));
            Intent intent = new Intent(this, SnoozeConfirmActivity.class);
            intent.putExtra("intent.extra.snooze_time", snoozeTime);
            intent.putExtra("intent.extra.alarm", this.activeAlarm);
            // Using the alarm id as the request code gives each alarm its own PendingIntent, so
            // snoozing two alarms doesn't overwrite one entry.
            PendingIntent contentIntent = PendingIntent.getActivity(this, this.activeAlarm.alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = getNotificationManager();
            Notification notification = new Notification(R.drawable.stat_notify_alarm, title, 0);
            notification.setLatestEventInfo(this, title, getString(R.string.alarm_notify_snooze_text, AlarmStateManager.formatTime(this, calendar)), contentIntent);
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            notificationManager.notify(this.activeAlarm.alarmId, notification);
            String snoozeText = getString(R.string.alarm_alert_snooze_set, this.snoozeMinutes);
            Log.v("verbose", snoozeText);
            Toast.makeText(this, snoozeText, Toast.LENGTH_LONG).show();
            stopService(new Intent(AlarmStateManager.ALARM_ALERT).setPackage(getPackageName()));
            this.activeAlarm = null;
            // With a timer still pending the activity stays alive for its dialog and only the
            // alarm view is hidden.
            if (this.timerAlarm != null) {
                this.rootLayout.setVisibility(8);
                return;
            }
            // When shown over the lock screen, the window is dimmed to brightness 0 before
            // finishing.
            if (this.showWhenLocked) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                attributes.screenBrightness = 0.0f;
                getWindow().setAttributes(attributes);
            }
            finish();
        }
    }

    /**
     * True only for the five listed key codes; dispatchKeyEvent takes these keys instead of
     * passing them to their normal handling.
     */
    static boolean isAlarmKey(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Stops the alert service, closes the timer dialog if it is showing and clears timerAlarm; the
     * activity finishes only when no regular alarm is ringing. timerDialog must already exist, so
     * this may only be called after showAlarm has shown a timer.
     */
    static void dismissTimer(AlarmAlertFullScreen screen) {
        screen.stopService(new Intent(AlarmStateManager.ALARM_ALERT).setPackage(screen.getPackageName()));
        if (screen.timerDialog.isShowing()) {
            screen.timerDialog.dismiss();
        }
        screen.timerAlarm = null;
        if (screen.activeAlarm == null) {
            screen.finish();
        }
    }

    /**
     * Alarm keys act on ACTION_UP (key release), so one press triggers once, but both press and
     * release are consumed so the keys never reach default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (!isAlarmKey(keyEvent)) {
            return super.dispatchKeyEvent(keyEvent);
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (this.volumeButtonMode) {
                case 1:
                    snooze();
                    break;
                case 2:
                    dismiss(false);
                    break;
            }
        }
        return true;
    }

    /**
     * Left empty so the back key can't close the alert without a snooze or a dismiss.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Volume keys control stream 4, the same stream AlarmKlaxon plays on.
        setVolumeControlStream(4);
        setContentView(R.layout.alarm_alert_fullscreen);
        this.rootLayout = (ViewGroup) findViewById(R.id.alarm_alert_fullscreen);
        // Picks a background by hour: 4–9 gives bg_0, 10–14 gives bg_1, 15–17 gives bg_2, and any
        // other hour gives bg_3; e.g. hour 16 gives bg_2 and hour 2 gives bg_3.
        int i = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int i2 = R.drawable.alarm_alert_bg_3;
        if (i >= 4 && i < 10) {
            i2 = R.drawable.alarm_alert_bg_0;
        } else if (i >= 10 && i < 15) {
            i2 = R.drawable.alarm_alert_bg_1;
        } else if (i >= 15 && i < 18) {
            i2 = R.drawable.alarm_alert_bg_2;
        }
        this.rootLayout.setBackgroundResource(i2);
        // The setting is stored as a string, so a non-numeric value throws NumberFormatException
        // here.
        this.volumeButtonMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("volume_button_setting", "2"));
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // The second set of window flags is added only when the launching intent doesn't set
        // screen_off.
        if (!getIntent().getBooleanExtra("screen_off", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        try {
            int i3 = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Stores the current versionCode when it is newer than the saved one or when
            // alarm_screen.mtz is missing from the files directory.
            if (i3 > PreferenceManager.getDefaultSharedPreferences(this).getInt("version_code", 0) || !new File(getFilesDir() + File.separator + "alarm_screen.mtz").exists()) {
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                edit.putInt("version_code", i3);
                edit.commit();
            }
            // showAlarm and receiver registration run only if the package lookup succeeds.
            showAlarm(getIntent());
            IntentFilter intentFilter = new IntentFilter("alarm_killed");
            intentFilter.addAction("com.android.mideskclock.ALARM_SNOOZE");
            intentFilter.addAction("com.android.mideskclock.ALARM_DISMISS");
            intentFilter.addAction("android.intent.action.KEYCODE_POWER_UP");
            // Kill, snooze, dismiss and power-up broadcasts all go to DismissReceiver; it is
            // unregistered in onDestroy.
            registerReceiver(this.dismissReceiver, intentFilter);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("package name not found", e.getMessage());
        }
        this.flipPhoneMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("flip_phone_setting", "1"));
        this.sensorManager = (SensorManager) getSystemService("sensor");
        // The detector is created once here, but it is registered with the sensor only between
        // onResume and onPause.
        this.flipListener = new FlipDetector();
        this.flipListener.setOnFlipListener(new FlipListener(this));
        SlidingTab slidingTab = (SlidingTab) findViewById(R.id.dismiss);
        slidingTab.reset();
        slidingTab.setOnTriggerListener(new DismissSlideListener(this));
        this.indicatorView = (ImageView) findViewById(R.id.indicator);
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_indicator_anim);
        Bitmap decodeResource2 = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_indicator_anim_mask);
        Bitmap createBitmap = Bitmap.createBitmap(decodeResource.getWidth(), decodeResource.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint(1);
        paint.setFilterBitmap(false);
        // Mask the indicator animation so only the shape of the mask stays visible
        canvas.drawBitmap(decodeResource, 0.0f, 90.0f, paint);
        // DST_IN keeps the animation already drawn (offset 90 px down) only where the mask, drawn
        // at the origin, is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(decodeResource2, 0.0f, 0.0f, paint);
        // Clears the transfer mode so the paint doesn't keep masking on later use.
        paint.setXfermode(null);
        this.indicatorView.setImageBitmap(createBitmap);
        this.indicatorView.setScaleType(ImageView.ScaleType.CENTER);
        this.indicatorView.invalidate();
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.dismissReceiver);
    }

    /**
     * setIntent keeps getIntent current; showAlarm then replaces the view and either swaps in the
     * new alarm or adds a timer while the screen is already up.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showAlarm(intent);
    }

    /**
     * Unregistering here keeps flip events from acting while the screen isn't in front.
     */
    protected void onPause() {
        super.onPause();
        isFinishing();
        this.sensorManager.unregisterListener(this.flipListener);
    }

    /**
     * Hides the snooze button when a saved alarm (id above 0) can no longer be found through
     * AlarmStateManager; ids of 0 or below always keep it.
     */
    protected void onResume() {
        super.onResume();
        if (this.activeAlarm != null) {
            if (this.activeAlarm.alarmId <= 0 || AlarmStateManager.getAlarm(getContentResolver(), this.activeAlarm.alarmId) != null) {
                this.alarmView.findViewById(R.id.snooze_alarm).setVisibility(0);
            } else {
                this.alarmView.findViewById(R.id.snooze_alarm).setVisibility(8);
            }
        }
        this.sensorManager.registerListener(this.flipListener, this.sensorManager.getDefaultSensor(1), 2);
    }
}
