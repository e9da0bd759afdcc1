/*
 * Checks that the package-replaced broadcast makes the app fetch the signed-in account's profile
 * from the server and keep its screen name, handle and email in AppConstants. The account is
 * created and signed in directly through the store and AppConstants. The test waits until the
 * screen name shows up and then checks the other two fields.
 */
package com.welravo.ivchannels.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void appUpdateStoresTheServersProfile() {
        Store.Account account = api.server.store.createAccount("919876543210");
        account.profile.addProperty("screen_name", "Asha");
        account.profile.addProperty("handle", "asha");
        account.profile.addProperty("email", "asha@example.com");
        AppConstants.setUserId(account.id);
        AppConstants.setSessionId(api.server.store.openSession(account));
        AppConstants.setLoggedIn(true);
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's own receivers, as the system does for
        // MY_PACKAGE_REPLACED.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        ApiServerRule.idleUntil(() -> "Asha".equals(AppConstants.getScreenName()));
        assertEquals("asha", AppConstants.getHandle());
        assertEquals("asha@example.com", AppConstants.getEmailId());
    }
}
