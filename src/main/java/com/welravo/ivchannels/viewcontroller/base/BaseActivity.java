/*
 * Supplies the shared lifecycle for app activities: onCreate initializes AppConstants and the
 * library, then hands off to the subclass's setupContent. Failures go to an out-of-memory handler
 * or an error dialog. The class also offers toolbar setup, message helpers that respect whether
 * the activity is resumed, and optional call and headset monitoring. Monitoring starts only when a
 * subclass calls setCallListener, which registers a phone-state listener and a headset broadcast
 * receiver. onPause removes both and onResume does not add them back, so a subclass must call
 * setCallListener again after each pause to keep receiving events.
 */
package com.welravo.ivchannels.viewcontroller.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.app.AppGlobals;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.module.AppModule;
import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.utils.PhoneUtils;
import com.welravo.lib.core.LibraryInitializer;
import com.welravo.lib.ui.MessageUtils;

/**
 * The base class for every activity in the app.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private CallListener callListener;
    /**
     * True while no call is ringing or active. Set by the phone-state listener and reset to true
     * in onPause.
     */
    public boolean callIdle = true;
    /**
     * Guards against registering the phone-state listener twice; cleared when onPause stops
     * listening.
     */
    protected boolean phoneListening;
    private HeadsetReceiver headsetReceiver;
    /**
     * True between onResume and onPause. showMessageIfResumed uses it to drop messages while the
     * activity is not in the foreground.
     */
    private boolean resumed;
    private Toolbar toolbar;

    /**
     * Receives events from the phone-state listener and the headset receiver once registered
     * through setCallListener.
     */
    public interface CallListener {
        void onHeadsetUnplugged();
        void onCallRinging(String number);
        void onCallStarted(String number);
    }

    /**
     * Needs telephonyManager set first, as setCallListener does; without it only the headset
     * receiver is registered. The receiver object is created once and reused, but registerReceiver
     * runs on every call.
     */
    private void registerListeners() {

        if (telephonyManager != null && !phoneListening) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            phoneListening = true;
        }
        if (headsetReceiver == null) headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    public final Toolbar setupToolbar(boolean withStatusBar, boolean enableHome, boolean displayHome, boolean homeButtonEnabled, String title) {
        return setupToolbar(withStatusBar, enableHome, displayHome, homeButtonEnabled, -1, title);
    }

    /**
     * Returns the toolbar found in the layout, or null when the layout has none; a
     * NullPointerException anywhere in setup also yields null. An elevation of -1 or below leaves
     * the action bar's elevation untouched, which is why the five-argument overload passes -1. A
     * value of 0 or more is applied; for example, 4 sets an elevation of 4.
     */
    public final Toolbar setupToolbar(boolean withStatusBar, boolean enableHome, boolean displayHome, boolean homeButtonEnabled, float elevation, String title) {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setNavigationContentDescription(getResources().getString(R.string.app_name));
                if (AppUtils.hasTranslucentStatusBar() && withStatusBar) {
                    int statusBarHeight = 0;
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                    // Grows the toolbar by the status bar height and pads its top by the same
                    // amount, so its content sits below a translucent status bar. For example, a
                    // toolbar with a fixed height of 56 px and a 24 px status bar becomes 80 px
                    // tall with 24 px top padding.
                    if (statusBarHeight > 0) {
                        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                        params.height += statusBarHeight;
                        toolbar.setLayoutParams(params);
                        toolbar.setPadding(0, statusBarHeight, 0, 0);
                    }
                }
                setSupportActionBar(toolbar);
            }
            // Applies the home and title flags to whatever support action bar exists, including
            // one set earlier when the layout has no toolbar.
            if (getSupportActionBar() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getSupportActionBar().setDisplayShowHomeEnabled(enableHome);
                getSupportActionBar().setDisplayHomeAsUpEnabled(displayHome);
                getSupportActionBar().setHomeButtonEnabled(homeButtonEnabled);
                getSupportActionBar().setTitle(title);
                if (elevation > -1) {
                    getSupportActionBar().setElevation(elevation);
                }
            }
            return toolbar;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Builds the activity's UI. Called from onCreate after initialization, and any exception it
     * throws is caught there.
     */
    protected abstract void setupContent(Bundle savedInstanceState);
    
    /**
     * Replaces any earlier listener. When telephone is true, the audio service is also fetched.
     * Any exception during setup is printed and swallowed, leaving monitoring partly or wholly
     * unregistered.
     */
    public final void setCallListener(CallListener callListener, boolean telephone)
    {
        try {
            this.callListener = callListener;
            telephonyManager = PhoneUtils.getTelephonyManager();

            if (telephone)
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            registerListeners();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Runs the action when a call rings or starts, or the headset is unplugged. */
    public final void setCallListener(final Runnable action, boolean telephone) {
        setCallListener(new CallListener() {
            @Override
            public void onHeadsetUnplugged() {
                action.run();
            }

            @Override
            public void onCallRinging(String number) {
                action.run();
            }

            @Override
            public void onCallStarted(String number) {
                action.run();
            }
        }, telephone);
    }

    /**
     * Requires an action bar, for example one set by setupToolbar; without it this throws.
     */
    public final void showTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    protected final void showMessageResource(int resourceId) {
        showMessageIfResumed(getString(resourceId));
    }

    /**
     * Null or empty messages are ignored, as are messages arriving while paused.
     */
    public final void showMessageIfResumed(String message) {
        if (resumed && !TextUtils.isEmpty(message)) {
            MessageUtils.showMessage(this, message);
        }
    }

    /**
     * Unlike showMessageIfResumed, shows the message even when the activity is not resumed.
     */
    protected final void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            MessageUtils.showMessage(this, message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            // The superclass must run first. The app constants and library are then initialized
            // before setupContent, which may rely on them.
            super.onCreate(savedInstanceState);
            AppConstants.init(getApplicationContext(), this);
            LibraryInitializer.init(getApplication(), new AppModule());
            setupContent(savedInstanceState);
        } catch (OutOfMemoryError e) {
            AppUtils.handleOutOfMemory(this, true);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.onApplicationError();
            // Shows an error dialog whose OK button finishes this activity; the negative action
            // does nothing.
            DialogUtils.showAlertDialog(BaseActivity.this, MyApplication.getAppContext().getString(R.string.app_name), getString(R.string.application_error), MyApplication.getAppContext().getString(R.string.string_ok),
                    new ConfirmDialogListener() {
                        public void onPositiveClick(DialogInterface dialog) {
                            BaseActivity.this.finish();
                            dialog.dismiss();
                        }
                        public void onNegativeClick(DialogInterface dialog) {
                        }
                    });
        }
    }

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);

            // Ringing and off-hook both mark a call as active and notify the listener with the
            // number the platform supplies; idle only marks the line free. Listener exceptions are
            // printed so they do not escape the platform callback.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    try {
                        callIdle = false;
                        if (callListener != null) {
                            callListener.onCallStarted(incomingNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:

                    try {
                        callIdle = false;
                        if (callListener != null) {
                            callListener.onCallRinging(incomingNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:

                    try {
                        callIdle = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

    };

    final class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            if (callListener != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
            {
                // The platform sends 0 for unplugged and 1 for plugged, and only unplugging
                // reaches the listener. A missing extra falls back to -1 and is ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state){
                    case 0:
                        callListener.onHeadsetUnplugged();
                        break;
                    case 1: 
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onPause(){
        if(telephonyManager != null && phoneListening)
        {
            // LISTEN_NONE stops call-state updates. callIdle is then reset because no idle event
            // will arrive while paused.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneListening=false;
        }
        callIdle = true;
        if(headsetReceiver != null)
            unregisterReceiver(headsetReceiver);
        resumed = false;
        super.onPause();
    }


    @Override
    public void onResume(){
        try {
            super.onResume();
            // Publishes this activity's fragment manager globally, so whichever activity resumed
            // last owns that reference.
            AppGlobals.fragmentManager = getSupportFragmentManager();
            resumed = true;
        }
        catch (OutOfMemoryError o){
            AppUtils.handleOutOfMemory(this, true);
        }
    }
}
