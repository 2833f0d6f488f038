/*
 * Holds one alarm's settings and converts them to and from a database cursor, a Parcel, and a set
 * of defaults for a new alarm. Equality and hashing use only alarmId, so two copies with different
 * times or labels compare equal and collide in hash sets. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.android.mideskclock;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public final class Alarm implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AlarmCreator();
    public int alarmId;
    public long alarmTime;
    public Uri alertUri;
    public DaysOfWeek daysOfWeek;
    public boolean enabled;
    public int hour;
    public String label;
    public int minute;
    public boolean silent;
    public boolean vibrate;

    /**
     * Builds an unsaved alarm: id -1, enabled, set to the current hour and minute, no repeat days,
     * vibration on, the default ringtone of type 4 and an empty label.
     */
    public Alarm() {
        this.alarmId = -1;
        this.enabled = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.vibrate = true;
        this.daysOfWeek = new DaysOfWeek(0);
        this.alertUri = RingtoneManager.getDefaultUri(4);
        this.label = "";
    }

    /**
     * Reads columns by fixed position (0 id, 1 hour, 2 minute, 3 day bits, 4 alarm time, 5
     * enabled, 6 vibrate, 7 label, 8 alert), so the query's column order must match this exactly.
     */
    public Alarm(Cursor cursor) {
        this.alarmId = cursor.getInt(0);
        this.enabled = cursor.getInt(5) == 1;
        this.hour = cursor.getInt(1);
        this.minute = cursor.getInt(2);
        this.daysOfWeek = new DaysOfWeek(cursor.getInt(3));
        this.alarmTime = cursor.getLong(4);
        this.vibrate = cursor.getInt(6) == 1;
        this.label = cursor.getString(7);
        String alert = cursor.getString(8);
        // The literal alert value "silent" marks an alarm with no sound, and alertUri stays null
        // in that case.
        if ("silent".equals(alert)) {
            this.silent = true;
        } else {
            // A null or empty alert column leaves alertUri null, so the next check replaces it
            // with the default ringtone.
            if (alert != null && alert.length() != 0) {
                this.alertUri = Uri.parse(alert);
            }
            if (this.alertUri == null) {
                this.alertUri = RingtoneManager.getDefaultUri(4);
            }
        }
    }

    public Alarm(Parcel parcel) {
        this.alarmId = parcel.readInt();
        this.enabled = parcel.readInt() == 1;
        this.hour = parcel.readInt();
        this.minute = parcel.readInt();
        this.daysOfWeek = new DaysOfWeek(parcel.readInt());
        this.alarmTime = parcel.readLong();
        this.vibrate = parcel.readInt() == 1;
        this.label = parcel.readString();
        this.alertUri = (Uri) parcel.readParcelable(null);
        this.silent = parcel.readInt() == 1;
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof Alarm) && this.alarmId == ((Alarm) obj).alarmId;
    }

    /**
     * A null or empty label is replaced by the default_label string resource, so callers always
     * get display text.
     */
    public final String getLabelOrDefault(Context context) {
        return (this.label == null || this.label.length() == 0) ? context.getString(R.string.default_label) : this.label;
    }

    public final int hashCode() {
        return this.alarmId;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.alarmId);
        parcel.writeInt(this.enabled ? 1 : 0);
        parcel.writeInt(this.hour);
        parcel.writeInt(this.minute);
        parcel.writeInt(this.daysOfWeek.getBits());
        parcel.writeLong(this.alarmTime);
        parcel.writeInt(this.vibrate ? 1 : 0);
        parcel.writeString(this.label);
        parcel.writeParcelable(this.alertUri, i);
        parcel.writeInt(this.silent ? 1 : 0);
    }
}
