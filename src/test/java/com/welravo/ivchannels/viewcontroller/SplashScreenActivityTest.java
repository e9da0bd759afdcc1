/*
 * Starts the launcher activity and reads which screen it routes to. start() grants the six
 * permissions, builds the activity with an optional intent, advances the main looper three seconds
 * and returns the next activity started on the application, so each case yields one started
 * intent. The permission test instead keeps one built activity and feeds it denial results twice,
 * first with the rationale flag set and then cleared.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.welravo.ivchannels.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The launcher: asks for its permissions under code 14, then routes by the stored flags. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Granted in start() before the activity is built, so the routing tests meet no denials.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_NUMBERS",
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"};

    private static Intent start(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        // Three seconds of looper time is enough in these tests for the delayed routing to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read from the application's shadow, since start() keeps no reference to the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sets what shouldShowRequestPermissionRationale answers for each permission: true after a
     * denial means a plain refusal, false means the user chose not to be asked again.
     */
    private static void rationale(String[] permissions, boolean show) {
        for (String permission : permissions) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    @Test
    public void routesByTheSignedInAndSuggestionsFlags() {
        // With no flags stored the launcher opens login.
        assertEquals(LoginActivity.class.getName(), start(null).getComponent().getClassName());

        AppConstants.setLoggedIn(true);
        // Flags persist between the calls: signed in without any following routes to follow
        // suggestions.
        assertEquals(FollowSuggestionsActivity.class.getName(), start(null).getComponent().getClassName());

        AppConstants.setHasFollowing(true);
        // Signed in and already following routes to the main screen.
        assertEquals(MainActivity.class.getName(), start(null).getComponent().getClassName());
    }

    @Test
    public void bloggerIdExtraOpensTheProfileWithAllExtras() {
        Intent intent = new Intent().putExtra("blogger_id", "42").putExtra("title", "New post");
        Intent next = start(intent);
        assertEquals(ProfileDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("blogger_id"));
        assertEquals("New post", next.getStringExtra("title"));
        // Only the profile is started; the extra replaces the usual routing instead of adding to
        // it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deniedAsksAgainAndPermanentlyDeniedOpensSettings() {
        // Built without granting permissions, so the activity makes its request.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(14, asked.requestCode);
        // One denied result per requested permission, matching the array lengths.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        rationale(asked.requestedPermissions, true);
        // With the rationale shown, the activity makes a new request under the same code.
        splash.onRequestPermissionsResult(14, asked.requestedPermissions, denied);
        assertTrue(shadow.getLastRequestedPermission() != asked);
        assertEquals(14, shadow.getLastRequestedPermission().requestCode);
        while (shadow.getNextStartedActivity() != null) {
            // the system's permission dialogs
        }

        // With the rationale cleared, a second denial counts as permanent.
        rationale(asked.requestedPermissions, false);
        splash.onRequestPermissionsResult(14, asked.requestedPermissions, denied);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's details page, its data ending with the package
        // name.
        assertTrue(settings.getData().toString().endsWith(splash.getPackageName()));
    }
}
