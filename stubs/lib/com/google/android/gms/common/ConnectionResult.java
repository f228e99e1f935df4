package com.google.android.gms.common;

/**
 * Stands in for Google Play services' com.google.android.gms.common.ConnectionResult.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
