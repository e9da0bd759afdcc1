/*
 * Follows the path from the password login screen to forgot-password and on to PIN validation, for
 * an account created on the local server. Each step builds the next activity from the intent the
 * previous one started. The last step checks that the server store now holds a PIN for the
 * account's number.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void forgotPasswordSendsPinAndOpensPinValidation() {
        SignIn.account(api, "919876543210", "secret1");
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertTrue(SignIn.opened(forgot, ForgotPasswordActivity.class));
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        // Continue must open PinValidationActivity with Key_Forgot_Password set to true. The
        // server must have issued a PIN for the number.
        screen.findViewById(R.id.btn_continue).performClick();
        Intent next = SignIn.next(screen);
        assertTrue(SignIn.opened(next, PinValidationActivity.class));
        assertTrue(next.getBooleanExtra("Key_Forgot_Password", false));
        assertNotNull(api.server.store.pin("919876543210"));
    }
}
