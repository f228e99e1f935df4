/*
 * Stands in for Crashlytics (com.crashlytics.android.Crashlytics): exceptions go to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
