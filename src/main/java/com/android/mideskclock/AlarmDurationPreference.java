/*
 * Edits two settings in one dialog: the ring duration in minutes (alarm_duration, default 5) and
 * the repeat count (alarm_count, default 2, where -1 shows the "never" summary). A Preference has
 * a single key, so the code calls setKey before every getPersistedInt or persistInt to aim it at
 * the right setting. The seek bars hold indexes into string-array resources: values become indexes
 * when the dialog binds and turn back into values on click.
 */
package com.android.mideskclock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class AlarmDurationPreference extends DialogPreference {
    IntervalSeekBar countSeekBar;
    IntervalSeekBar durationSeekBar;
    View dialogView;

    public AlarmDurationPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        updateSummary(defaultSharedPreferences.getInt("alarm_duration", 5), defaultSharedPreferences.getInt("alarm_count", 2));
    }

    /**
     * Returns the index of the last entry equal to the number's decimal text, or -1 if none
     * matches; e.g. 10 in ["5","10","15"] gives 1.
     */
    private int indexOfValue(int value, int arrayId) {
        String text = String.valueOf(value);
        int index = -1;
        CharSequence[] textArray = getContext().getResources().getTextArray(arrayId);
        for (int i = 0; i < textArray.length; i++) {
            if (textArray[i].equals(text)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Parses the entry at the given index; an out-of-range index or a non-numeric entry throws.
     */
    private int parseArrayValue(int index, int arrayId) {
        return Integer.parseInt((String) getContext().getResources().getTextArray(arrayId)[index]);
    }

    /**
     * Joins the duration text with either the count text or, for -1, the "never" text.
     */
    private void updateSummary(int duration, int count) {
        Context context = getContext();
        StringBuilder stringBuilder = new StringBuilder(context.getString(R.string.alarm_duration_summary, duration));
        if (count != -1) {
            stringBuilder.append(getContext().getString(R.string.alarm_count_summary, count));
        } else {
            stringBuilder.append(getContext().getString(R.string.alarm_count_never_summary));
        }
        setSummary(stringBuilder);
    }

    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        setKey("alarm_duration");
        this.durationSeekBar.setSelectedIndex(indexOfValue(getPersistedInt(5), R.array.alarm_duration_values));
        setKey("alarm_count");
        this.countSeekBar.setSelectedIndex(indexOfValue(getPersistedInt(2), R.array.alarm_count_values));
    }

    /**
     * On the positive button only, converts the selected indexes back to numbers from the value
     * arrays and saves both before refreshing the summary.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        int durationIndex = this.durationSeekBar.getSelectedIndex();
        int countIndex = this.countSeekBar.getSelectedIndex();
        int duration = parseArrayValue(durationIndex, R.array.alarm_duration_values);
        int count = parseArrayValue(countIndex, R.array.alarm_count_values);
        setKey("alarm_duration");
        persistInt(duration);
        setKey("alarm_count");
        persistInt(count);
        updateSummary(duration, count);
    }

    protected View onCreateDialogView() {
        this.dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alarm_duration_dialog, null);
        this.durationSeekBar = (IntervalSeekBar) this.dialogView.findViewById(R.id.alarm_duration);
        this.durationSeekBar.setEntries(getContext().getResources().getTextArray(R.array.alarm_duration_values));
        this.countSeekBar = (IntervalSeekBar) this.dialogView.findViewById(R.id.alarm_count);
        // The count bar shows alarm_count_entries labels, but its index is read against
        // alarm_count_values, so both arrays must have the same length and order.
        this.countSeekBar.setEntries(getContext().getResources().getTextArray(R.array.alarm_count_entries));
        return this.dialogView;
    }
}
