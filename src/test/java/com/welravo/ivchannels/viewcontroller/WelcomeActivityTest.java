/*
 * Checks that the welcome screen's first two texts are the welcome label and the app's name.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.ivchannels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void welcomeScreenGreetsWithTheAppsName() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first child of the content root is the layout whose first two children are the
        // texts.
        ViewGroup screen = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(welcome.getString(R.string.label_welcome), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals(welcome.getString(R.string.app_name), ((TextView) screen.getChildAt(1)).getText().toString());
    }
}
