/*
 * Logs failures at error level under the app's log tag.
 */
package com.android.mideskclock;

import android.util.Log;

final class ErrorLogger {
    private ErrorLogger() {
    }

    static void error(String message, Throwable throwable) {
        Log.e("AlarmClock", message, throwable);
    }
}
