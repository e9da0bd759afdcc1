/*
 * Checks how the app registers its Firebase token with the server. FcmRegistrationIntentService
 * sends the token and keeps it in AppConstants, and the device-info flag ends up set only when the
 * send succeeds. A token refresh clears the stored token and the flag and starts the registration
 * service again. FcmTokenDeleteIntentService leaves the instance with a new token. The tests sign
 * in through signIn, which other classes in the package can call, and start the intent services by
 * hand.
 */
package com.welravo.ivchannels.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmRegistrationIntentServiceTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** An account of the stand-in, signed in as the app keeps it. */
    static Store.Account signIn(ApiServerRule api) {
        // The account, its session and AppConstants' logged-in state are set directly, so no
        // sign-in screen is involved.
        Store.Account account = api.server.store.createAccount("919876543210");
        AppConstants.setUserId(account.id);
        AppConstants.setSessionId(api.server.store.openSession(account));
        AppConstants.setLoggedIn(true);
        return account;
    }

    /** Starts the service as the system does: onHandleIntent runs with the intent. */
    private static void start() {
        // startCommand is what runs onHandleIntent on a built IntentService; create alone does not
        // run it.
        Robolectric.buildIntentService(FcmRegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
    }

    @Test
    public void sendsTheTokenAndStoresIt() {
        Store.Account account = signIn(api);
        start();
        // Waiting on the flag lets the send finish before the stored token and the account's token
        // are compared.
        ApiServerRule.idleUntil(AppConstants::isDeviceInfoUpdated);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppConstants.getFcmToken());
        assertEquals(AppConstants.getFcmToken(), account.deviceToken);
    }

    @Test
    public void failedSendLeavesTheFlagUnset() {
        signIn(api);
        // Closing the session makes the send fail. The flag is set to true first, so the wait can
        // see it cleared, and the token is still kept locally.
        api.server.store.closeSession(AppConstants.getSessionId());
        AppConstants.setDeviceInfoUpdated(true);
        start();
        ApiServerRule.idleUntil(() -> !AppConstants.isDeviceInfoUpdated());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppConstants.getFcmToken());
    }

    @Test
    public void tokenRefreshRegistersAgainAndDeleteDropsTheInstanceId() {
        AppConstants.setFcmToken("old");
        AppConstants.setDeviceInfoUpdated(true);
        // onTokenRefresh is called directly on the created service, as Firebase would call it for
        // a new token.
        Robolectric.buildService(InstanceIDListenerService.class).create().get().onTokenRefresh();
        assertNull(AppConstants.getFcmToken());
        assertFalse(AppConstants.isDeviceInfoUpdated());
        // The refresh only starts the registration service; the shadow records the intent without
        // running it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FcmRegistrationIntentService.class.getName(), next.getComponent().getClassName());

        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildIntentService(FcmTokenDeleteIntentService.class, new Intent()).create().startCommand(0, 1);
        // The test waits until the token differs from the one read before the delete, and then
        // checks that the new one is nonempty.
        ApiServerRule.idleUntil(() -> !token.equals(FirebaseInstanceId.getInstance().getToken()));
        assertTrue(FirebaseInstanceId.getInstance().getToken().length() > 0);
    }
}
