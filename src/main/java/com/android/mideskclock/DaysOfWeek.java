/*
 * The days an alarm repeats on, as seven bits: bit 0 is Monday and bit 6 is Sunday. No bits set
 * means a one-time alarm.
 */
package com.android.mideskclock;

import java.util.Calendar;

final class DaysOfWeek {
    private final int bits;

    DaysOfWeek(int bits) {
        this.bits = bits;
    }

    int getBits() {
        return this.bits;
    }

    /**
     * Days from the calendar's date to the next day the alarm rings on. Today counts only while
     * the calendar's time is still ahead of now; a one-time alarm rings on the first day that
     * counts.
     */
    int getDaysUntilNext(Calendar calendar) {
        int first = calendar.getTimeInMillis() > System.currentTimeMillis() ? 0 : 1;
        if (this.bits == 0) {
            return first;
        }
        // Calendar counts Sunday as 1 and Monday as 2; this turns Monday into bit 0.
        int today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int days = first; days < 7; days++) {
            if ((this.bits & (1 << ((today + days) % 7))) != 0) {
                return days;
            }
        }
        return 7;
    }
}
