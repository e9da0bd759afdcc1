/*
 * Robolectric tests for the sign-in screen, run against the local API server. `pickCountry` and
 * `signIn` drive the country dialog, the number field, the sign-in button and the confirmation
 * dialog, in that order. The server's store is seeded before `signIn` to choose a path: a new
 * number leads to PIN validation, a number with a password leads to the password screen, and a
 * number with a session but no password leads to setting one. Further tests check the validation
 * order of the number, and that the terms link loads a page from the server.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.Country;
import com.welravo.ivchannels.pojo.IndexableListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * A fresh screen is built before each test by `open()`.
     */
    private LoginActivity login;
    /** An Indian mobile number as libphonenumber gives one, without the country code. */
    private final String national = String.valueOf(PhoneNumberUtil.getInstance()
            .getExampleNumberForType("IN", PhoneNumberUtil.PhoneNumberType.MOBILE).getNationalNumber());

    @Before
    public void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Opens the country dialog and clicks the first row whose country code equals `region`. If no
     * row matches, nothing is clicked, and later steps or assertions of the test fail.
     */
    private void pickCountry(String region) {
        login.findViewById(R.id.tv_country_name).performClick();
        IndexableListView list = ShadowDialog.getLatestDialog().findViewById(R.id.countrylist);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Country) list.getItemAtPosition(i)).getIvCountryCode().equals(region)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    /**
     * Runs the full sign-in steps for an Indian number and presses the positive button of the
     * confirmation dialog. The dialog is returned so a caller can tell it apart from a dialog the
     * server's answer brings up later.
     */
    private AlertDialog signIn(String number) {
        pickCountry("IN");
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText(number);
        login.findViewById(R.id.btn_sign_in).performClick();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return confirmation;
    }

    @Test
    public void newNumberGetsPinAndOpensPinValidation() {
        signIn(national);
        Intent next = SignIn.next(login);
        assertTrue(SignIn.opened(next, PinValidationActivity.class));
        assertTrue(next.getBooleanExtra("sign_up", false));
        // The stored mobile number carries the country code: "91" followed by the national number.
        assertEquals("91" + national, AppConstants.getMobileNumber());
        // The server holding a PIN for the full number shows that a PIN was requested for the new
        // number.
        assertNotNull(api.server.store.pin("91" + national));
    }

    @Test
    public void numberWithPasswordOpensPasswordScreen() {
        // A number that already has a password on the server sends the user to the password screen
        // instead of PIN validation.
        SignIn.account(api, "91" + national, "secret1");
        signIn(national);
        assertTrue(SignIn.opened(SignIn.next(login), LoginPasswordActivity.class));
    }

    @Test
    public void numberSignedInElsewhereWithoutPasswordSetsOne() {
        // The account has a session open but no password, which leads the screen to ask for a
        // password to be set.
        api.server.store.openSession(SignIn.account(api, "91" + national, null));
        AlertDialog confirmation = signIn(national);
        // The test waits until an alert dialog other than the confirmation is the latest one,
        // meaning the server's answer has produced a second question.
        ApiServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirmation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent password = SignIn.next(login);
        assertTrue(password.getBooleanExtra("set_primary_pwd", false));
        LoginPasswordActivity screen = Robolectric.buildActivity(LoginPasswordActivity.class, password).setup().get();
        // On the password screen, "forgot password" carries the `set_primary_pwd` flag on to the
        // next screen.
        screen.findViewById(R.id.tv_forgot_pwd).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("set_primary_pwd", false));
    }

    @Test
    public void numberIsCheckedBeforeItIsSent() {
        // The checks run in a fixed order: the country first, then a non-empty number, then a
        // valid number. Each press of sign-in stops at the first failing check.
        login.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(SignIn.shows(login, SignIn.string(R.string.string_select_country)));
        pickCountry("IN");
        assertEquals("+91", ((TextView) login.findViewById(R.id.tv_country_code)).getText().toString());
        login.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(SignIn.shows(login, SignIn.string(R.string.string_mobile_number_required)));
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText("12");
        login.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(SignIn.shows(login, SignIn.string(R.string.string_enter_valid_mobile_number)));
        // No alert dialog was shown, so no confirmation came up and nothing was sent to the
        // server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void termsOpenTheStandInsPage() throws Exception {
        login.findViewById(R.id.tv_sign_in_terms).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        WebDialogActivity dialog = Robolectric.buildActivity(WebDialogActivity.class, terms).setup().get();
        String url = shadowOf((WebView) dialog.findViewById(R.id.wv_terms)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + api.server.getPort() + "/vb/terms", url);
        // The URL is fetched over HTTP to show that the page the dialog loads really exists and
        // holds the terms text.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Terms of use"));
        }
    }
}
