/*
 * Rebuilds alarms from a Parcel for Alarm.CREATOR.
 */
package com.android.mideskclock;

import android.os.Parcel;
import android.os.Parcelable;

final class AlarmCreator implements Parcelable.Creator<Alarm> {
    public Alarm createFromParcel(Parcel parcel) {
        return new Alarm(parcel);
    }

    public Alarm[] newArray(int size) {
        return new Alarm[size];
    }
}
