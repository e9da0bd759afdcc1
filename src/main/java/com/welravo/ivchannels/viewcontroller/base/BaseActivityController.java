/*
 * Gives screens built on AbstractViewController the same startup as BaseActivity.
 * onControllerCreate initializes AppConstants and the library and then calls the subclass's
 * initView. Out-of-memory errors go to a handler, and other exceptions to an error dialog that
 * finishes the screen. The class also sets up the toolbar and tracks the resumed state, so
 * messages are shown only while the screen is in the foreground. Unlike BaseActivity, it has no
 * call or headset monitoring, no status-bar padding and no elevation.
 */
package com.welravo.ivchannels.viewcontroller.base;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.app.AppGlobals;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.module.AppModule;
import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.lib.core.LibraryInitializer;
import com.welravo.lib.ui.MessageUtils;
import com.welravo.lib.viewcontroller.AbstractViewController;

/**
 * Base class for screens built on AbstractViewController.
 */
public abstract class BaseActivityController extends AbstractViewController {


    private boolean resumed;
    private Toolbar toolbar;

    /**
     * Returns the layout's toolbar, or null when it is absent; a NullPointerException during setup
     * also yields null.
     */
    private Toolbar buildToolbar( boolean enableHome, boolean displayHome,
                                     boolean homeButtonEnabled, String title) {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setNavigationContentDescription(getResources().getString(R.string.app_name));
                setSupportActionBar(toolbar);
            }
            if (getSupportActionBar() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getSupportActionBar().setDisplayShowHomeEnabled(enableHome);
                getSupportActionBar().setDisplayHomeAsUpEnabled(displayHome);
                getSupportActionBar().setHomeButtonEnabled(homeButtonEnabled);
                getSupportActionBar().setTitle(title);
            }
            return toolbar;
        } catch (NullPointerException e) {
            return null;
        }
    }

    public final Toolbar setupToolbar(boolean enableHome, boolean displayHome,
                                      boolean homeButtonEnabled, String title) {
        return buildToolbar(enableHome, displayHome, homeButtonEnabled, title);
    }

    /**
     * Builds the screen's UI. It runs after the app constants and library are initialized, and its
     * exceptions are caught by onControllerCreate.
     */
    protected abstract void initView();

    public final void showMessageIfResumed(String message) {
        if (resumed && !TextUtils.isEmpty(message)) {
            MessageUtils.showMessage(this, message);
        }
    }

    @Override
    public final void onControllerCreate() {

        try {
            AppConstants.init(getApplicationContext(), this);
            LibraryInitializer.init(getApplication(), new AppModule());
            initView();
        } catch (OutOfMemoryError e) {
            AppUtils.handleOutOfMemory(this, true);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.onApplicationError();
            DialogUtils.showAlertDialog(BaseActivityController.this, MyApplication.getAppContext().getString(R.string.app_name), getString(R.string.application_error), MyApplication.getAppContext().getString(R.string.string_ok),
                    new ConfirmDialogListener() {
                        public void onPositiveClick(DialogInterface dialog) {
                            BaseActivityController.this.finish();
                            dialog.dismiss();
                        }
                        public void onNegativeClick(DialogInterface dialog) {
                        }
                    });
        }
    }

    @Override
    public void onPause(){
        // Stops showMessageIfResumed from showing messages until the next onResume.
        resumed = false;
        super.onPause();
    }


    @Override
    public void onResume(){
        try {
            super.onResume();
            // Shares the global fragment-manager reference with BaseActivity, so the last resumed
            // screen of either kind owns it.
            AppGlobals.fragmentManager = getSupportFragmentManager();
            resumed = true;
        }
        catch (OutOfMemoryError o){
            AppUtils.handleOutOfMemory(this, true);
        }
    }


}
