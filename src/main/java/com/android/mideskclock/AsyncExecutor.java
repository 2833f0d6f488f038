/*
 * Runs posted tasks one after another on a single background thread.
 */
package com.android.mideskclock;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class AsyncExecutor {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private AsyncExecutor() {
    }

    static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
