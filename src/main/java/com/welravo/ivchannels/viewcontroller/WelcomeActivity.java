/*
 * Shows the welcome screen by inflating its layout; all other setup comes from BaseActivity's
 * onCreate.
 */
package com.welravo.ivchannels.viewcontroller;

import android.os.Bundle;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
    }
}
