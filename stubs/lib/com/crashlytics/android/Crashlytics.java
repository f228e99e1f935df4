package com.crashlytics.android;

import android.util.Log;

/**
 * Stands in for Crashlytics (com.crashlytics.android.Crashlytics): exceptions go to the device log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
