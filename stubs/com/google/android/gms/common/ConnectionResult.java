/*
 * Stand-in for Play services' connection result, which no registry serves: the result code that
 * GoogleApiAvailability answers.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
