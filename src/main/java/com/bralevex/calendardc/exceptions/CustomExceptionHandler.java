package com.bralevex.calendardc.exceptions;

import android.util.Log;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Captures whatever default handler exists now, so install this after any other handler it
     * should chain to.
     */
    public CustomExceptionHandler() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs the exception first, so it is recorded even if the next step ends the process.
        Log.e("CustomExceptionHandler", "Uncaught exception: ", e);

        if (defaultUEH != null) {
            // Call the default handler to terminate the app if needed
            defaultUEH.uncaughtException(t, e);
        } else {
            // If no default handler is available, terminate the app
            System.exit(2);
        }
    }
}
