/*
 * Keys of the server's replies that the list screens read.
 */
package com.welravo.ivchannels.config;

public final class ApiKeys {

    // A blogger's name as the server sends it (the profile's screen_name).
    public static final String KEY_NAME = "screen_name";

    private ApiKeys() {
    }
}
