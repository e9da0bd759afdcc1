/*
 * Base for dialog-style activities that keeps setupContent abstract. Its onCreate runs
 * AppConstants and library initialization, then setupContent, after BaseActivity's own onCreate
 * has finished.
 */
package com.welravo.ivchannels.viewcontroller.base;

import android.os.Bundle;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.module.AppModule;
import com.welravo.lib.core.LibraryInitializer;

/**
 * The base class for every dialog activity in the app.
 */
public abstract class DialogBaseActivity extends BaseActivity {

    @Override
    protected abstract void setupContent(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.init(getApplicationContext(), this);
        LibraryInitializer.init(getApplication(), new AppModule());
        setupContent(savedInstanceState);
    }
}
