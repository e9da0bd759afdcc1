/*
 * Drives the settings screen under Robolectric against the local API server from ApiServerRule,
 * with an account signed in by open() before each test. Rows are pressed through tap(), which
 * finds a row by its resolved title and clicks a freshly bound holder, so no test depends on the
 * list's layout. Tests check that rows start their pages, that a password change is judged by the
 * server's stored password and not the device's copy, and that sign-out clears the stored account
 * only when the server accepts it.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.SettingsAdapter;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.service.FcmTokenDeleteIntentService;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Its server's store is read and changed directly by the tests to set up accounts, passwords
     * and sessions.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Built by open(); theServerChecksTheCurrentPassword builds it again after changing stored
     * values.
     */
    private SettingsActivity screen;

    @Before
    public void open() {
        // Creates the account in the server's store, opens a session for it and stores number,
        // user id and session id in AppConstants, so the screen's requests are accepted.
        SignIn.signedIn(api, "919876543210");
        AppConstants.setLoggedIn(true);
        AppConstants.setScreenName("Asha");
        // Built only after the stored values are set, since rowsOpenTheirPages expects the second
        // row's subject to hold the screen name set here.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().resume().get();
    }

    /** Taps the row with the title, as the list binds it. */
    private void tap(int title) {
        RecyclerView list = screen.findViewById(R.id.setting_listview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The search has no bound, so the title must be one the list holds; otherwise it runs past
        // the last item.
        int position = 0;
        while (!SignIn.string(title).equals(((SettingsAdapter) list.getAdapter()).settingItems.get(position).title)) position++;
        // A holder is created and bound for that position, so the click reaches what the adapter
        // set up for it, even for a row not on screen.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
    }

    /**
     * The confirmation is cast to the support AlertDialog, and its positive button is what
     * actually sends the sign-out.
     */
    private void confirmSignOut() {
        tap(R.string.string_sign_out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        SettingsAdapter adapter = (SettingsAdapter) ((RecyclerView) screen.findViewById(R.id.setting_listview)).getAdapter();
        // Index 1 is the row whose subject shows the stored screen name.
        assertEquals("Asha", adapter.settingItems.get(1).subject);
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        tap(R.string.social_sharing);
        assertTrue(SignIn.opened(shadowOf(screen).getNextStartedActivity(), SocialSharingActivity.class));
        tap(R.string.push_notification);
        assertTrue(SignIn.opened(shadowOf(screen).getNextStartedActivity(), PushNotificationActivity.class));
        tap(R.string.about_instavoice);
        // The about row starts an ACTION_VIEW intent; fetching its data URL and expecting HTTP 200
        // checks the link reaches a served page, not only that some intent was sent.
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(about.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    /** Types the current and the new password into the dialog and confirms. */
    private static void changePassword(AlertDialog dialog, String current, String next) {
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(next);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(next);
        // Both new-password fields always get the same text, so between calls only the current
        // password differs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theServerChecksTheCurrentPassword() {
        // Held so the test can change the server's password and later read back whether it
        // changed.
        Store.Account account = api.server.store.account("919876543210");
        account.password = "fresh12"; // changed on another device since this one kept its copy
        // The device's copy differs from the server's, so only a check made by the server refuses
        // secret1.
        AppConstants.setPassword("secret1");
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().resume().get();
        tap(R.string.password_change);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        changePassword(dialog, "secret1", "newpass1");
        TextView error = dialog.findViewById(R.id.errorTv);
        // Waits for the server's refusal to appear in the dialog, which stays open for the second
        // attempt below.
        ApiServerRule.idleUntil(() -> "Current password is incorrect.".contentEquals(error.getText()));
        // A refused change leaves the server's password as it was.
        assertEquals("fresh12", account.password);
        changePassword(dialog, "fresh12", "newpass1");
        // Retyping the server's current password succeeds, and the wait ends when the store holds
        // the new one.
        ApiServerRule.idleUntil(() -> "newpass1".equals(account.password));
        assertTrue(SignIn.shows(screen, "Password changed."));
    }

    @Test
    public void signOutClearsTheAccountAndOpensLogin() {
        // Read before sign-out clears it locally, so the test can check that the server closed
        // this same session.
        String session = AppConstants.getSessionId();
        AppConstants.setFcmToken("token1");
        confirmSignOut();
        // next() idles until an activity is started, which here happens only after the server
        // answers.
        assertTrue(SignIn.opened(SignIn.next(screen), LoginActivity.class));
        assertNull(api.server.store.sessionAccount(session));
        assertFalse(AppConstants.isLoggedIn());
        assertNull(AppConstants.getSessionId());
        assertNull(AppConstants.getScreenName());
        assertNull(AppConstants.getFcmToken());
        // The API server URL survives sign-out, unlike the account values cleared above.
        assertNotNull(AppConstants.getApiServerUrl());
        // The token-delete service is read from the application's shadow, where started services
        // are recorded.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FcmTokenDeleteIntentService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void failedSignOutKeepsTheAccount() {
        // Closing the session on the server first makes the sign-out request fail with the
        // expired-session message.
        api.server.store.closeSession(AppConstants.getSessionId());
        confirmSignOut();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, "Your session has expired. Please sign in again."));
        assertTrue(AppConstants.isLoggedIn());
        // After a failed sign-out the account stays signed in and no login screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
