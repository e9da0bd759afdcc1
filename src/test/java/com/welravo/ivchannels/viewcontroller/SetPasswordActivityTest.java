/*
 * Robolectric tests of SetPasswordActivity for a signed-in account: a valid matching pair is saved
 * and opens MainActivity, and bad entries show a message in passwordError.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Fills both fields, then presses continue; validation runs on that click.
     */
    private static void enter(SetPasswordActivity screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText(confirmation);
        screen.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void newPasswordIsSetAndSignsIn() {
        Store.Account account = SignIn.signedIn(api, "919876543210");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        enter(screen, "secret1", "secret1");
        assertTrue(SignIn.opened(SignIn.next(screen), MainActivity.class));
        // The server account holds the password exactly as entered.
        assertEquals("secret1", account.password);
    }

    @Test
    public void bothEntriesAreChecked() {
        SignIn.signedIn(api, "919876543210");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        TextView error = screen.findViewById(R.id.passwordError);
        // Checks come in order: empty gives string_pwd_empty, three characters fall under the
        // six-character minimum, and a differing confirmation gives string_pwds_mismatch.
        enter(screen, "", "");
        assertEquals(SignIn.string(R.string.string_pwd_empty), error.getText().toString());
        enter(screen, "abc", "abc");
        assertEquals(SignIn.string(R.string.string_pwd_less_than_6_chars), error.getText().toString());
        assertTrue(error.isShown());
        enter(screen, "secret1", "secret2");
        assertEquals(SignIn.string(R.string.string_pwds_mismatch), error.getText().toString());
        assertTrue(error.isShown());
    }
}
