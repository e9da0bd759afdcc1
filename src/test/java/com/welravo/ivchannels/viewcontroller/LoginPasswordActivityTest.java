/*
 * Robolectric tests for the password sign-in screen, run against an account on the local API
 * server whose password is "secret1". `enter` types a password and presses continue. Where the
 * user goes after a correct password depends on whether the account follows anyone, and a wrong
 * password shows the server's error text.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.service.FcmRegistrationIntentService;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPasswordActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account account;
    private LoginPasswordActivity screen;

    /**
     * The account exists before the screen opens, and the screen starts with no intent extras.
     */
    @Before
    public void open() {
        account = SignIn.account(api, "919876543210", "secret1");
        screen = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
    }

    private void enter(String password) {
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void newUserGoesOnToFollowSuggestions() {
        enter("secret1");
        assertTrue(SignIn.opened(SignIn.next(screen), FollowSuggestionsActivity.class));
        // Besides opening the next screen, a successful sign-in starts the push registration
        // service.
        assertEquals(FcmRegistrationIntentService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void userWhoFollowsSomeoneGoesToMain() {
        // One follow with status "A" is enough to send the user to the main screen instead of
        // follow suggestions.
        api.server.store.setFollow(account.id, api.server.store.createAccount("919800000000").id, "A");
        enter("secret1");
        assertTrue(SignIn.opened(SignIn.next(screen), MainActivity.class));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        enter("secret2");
        TextView error = screen.findViewById(R.id.passwordError);
        // The error text arrives with the server's answer, so the test waits for it before
        // comparing.
        ApiServerRule.idleUntil(() -> error.getText().length() > 0);
        assertEquals("The password is not correct.", error.getText().toString());
        assertTrue(error.isShown());
    }
}
