/*
 * Robolectric tests for the PIN entry screen. Before each test, an account without a password is
 * created for `NUMBER` and a PIN is sent to it on the local API server. `open` starts the screen
 * for sign-up or for a forgotten password, and `enter` types a four-digit PIN and presses
 * validate. The tests cover a correct PIN, a wrong PIN, resending after the delay, a failed
 * resend, and the forgotten-password path.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.service.FcmRegistrationIntentService;
import com.welravo.standin.ApiServer;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinValidationActivityTest {

    private static final String NUMBER = "919876543210";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account account;

    /**
     * Sending a PIN here means `store.pin(NUMBER)` has a value in every test.
     */
    @Before
    public void joined() {
        account = SignIn.account(api, NUMBER, null);
        api.server.store.sendPin(account);
    }

    /**
     * The boolean extra chooses between the sign-up path and the forgotten-password path.
     */
    private PinValidationActivity open(boolean forgotPassword) {
        return Robolectric.buildActivity(PinValidationActivity.class,
                new Intent().putExtra("Key_Forgot_Password", forgotPassword)).setup().get();
    }

    /**
     * Each of the four fields takes one character of `pin`. A PIN shorter than four characters
     * makes `substring` throw.
     */
    private static void enter(PinValidationActivity screen, String pin) {
        int[] fields = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(pin.substring(i, i + 1));
        }
        screen.findViewById(R.id.btn_validate).performClick();
    }

    @Test
    public void printedPinSignsTheNewUserIn() {
        PinValidationActivity screen = open(false);
        // The screen starts the push registration; the token it brings lets the PIN go out.
        assertEquals(FcmRegistrationIntentService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // The token is set only after the screen has opened, standing for the one the registration
        // service would bring.
        AppConstants.setFcmToken("device-token");
        enter(screen, api.server.store.pin(NUMBER));
        assertTrue(SignIn.opened(SignIn.next(screen), FollowSuggestionsActivity.class));
        assertTrue(AppConstants.isLoggedIn());
        // After sign-in, the server has stored the device token on the account.
        assertEquals("device-token", account.deviceToken);
    }

    @Test
    public void wrongPinShowsTheServersMessage() {
        AppConstants.setFcmToken("device-token");
        PinValidationActivity screen = open(false);
        // Whatever the real PIN is, the PIN typed here differs from it: "4321" when the real one
        // is "1234", and "1234" otherwise.
        enter(screen, api.server.store.pin(NUMBER).equals("1234") ? "4321" : "1234");
        TextView error = screen.findViewById(R.id.passwordError);
        ApiServerRule.idleUntil(() -> error.getText().length() > 0);
        assertEquals("The PIN is not correct.", error.getText().toString());
    }

    @Test
    public void resendSendsANewPinAfterTheDelay() {
        PinValidationActivity screen = open(false);
        // The current PIN is passed to `usePin` before the resend, so the non-null PIN check at
        // the end rests on the resend call.
        api.server.store.usePin(account, api.server.store.pin(NUMBER));
        // The main looper's clock is moved past the resend delay, with one second to spare, before
        // the resend link is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.getResendOtpDelay() + 1000));
        screen.findViewById(R.id.tv_resend_otp).performClick();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.string_sms_in_few_secs)));
        assertNotNull(api.server.store.pin(NUMBER));
    }

    @Test
    public void thePinSignsInAfterAFailedResend() {
        AppConstants.setFcmToken("device-token");
        PinValidationActivity screen = open(false);
        // Registering a handler for `resend_pin` makes that call fail with code "busy", and the
        // screen is expected to show the failure's message.
        api.server.register("resend_pin", call -> {
            throw new ApiServer.Failure("busy", "Try again later.");
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.getResendOtpDelay() + 1000));
        screen.findViewById(R.id.tv_resend_otp).performClick();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, "Try again later."));
        // The PIN sent before the failed resend still signs the user in.
        enter(screen, api.server.store.pin(NUMBER));
        assertTrue(SignIn.opened(SignIn.next(screen), FollowSuggestionsActivity.class));
    }

    @Test
    public void forgotPasswordPinOpensSetPassword() {
        PinValidationActivity screen = open(true);
        enter(screen, api.server.store.pin(NUMBER));
        Intent next = SignIn.next(screen);
        assertTrue(SignIn.opened(next, SetPasswordActivity.class));
        assertTrue(next.getBooleanExtra("Key_Forgot_Password", false));
        // A correct PIN on the forgotten-password path leaves a session id stored for the
        // set-password screen.
        assertNotNull(AppConstants.getSessionId());
    }
}
