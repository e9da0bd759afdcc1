package com.welravo.lib.core;

import android.content.Context;

import com.welravo.ivchannels.module.AppModule;

/**
 * Starts the library for the app. It keeps the application context, which the library's message
 * helpers fall back on when they are handed no context. The application calls it at start and
 * each screen again on creation; the first context given stays.
 */
public final class LibraryInitializer {

    private static Context appContext;

    private LibraryInitializer() {
    }

    public static synchronized void init(Context context, AppModule module) {
        if (context != null && appContext == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /** The application context given to init, or null before init. */
    public static Context getContext() {
        return appContext;
    }
}
