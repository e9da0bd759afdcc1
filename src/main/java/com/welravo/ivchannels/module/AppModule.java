package com.welravo.ivchannels.module;

/**
 * The app's module, handed to LibraryInitializer when the app and each screen start.
 */
public class AppModule {
}
