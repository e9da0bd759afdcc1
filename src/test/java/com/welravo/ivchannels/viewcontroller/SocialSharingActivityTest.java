/*
 * Drives the social sharing screen against the local API server, where connecting a network means
 * fetching its connect URL so the server's sign-in links the account. Tests wait on request tags
 * that AppUtils tracks: open() idles until the status request finishes, and post switches are
 * awaited by their own tag. They cover connecting Facebook through the web page and its result,
 * disconnecting Twitter after a confirmation, and a post switch that is kept when the server
 * agrees or undone when it fails.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.standin.ApiServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SocialSharingActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void signIn() {
        SignIn.signedIn(api, "919876543210");
        AppConstants.setLoggedIn(true);
    }

    /** Opens a connect page as the web view would: the stand-in's sign-in connects the account. */
    private static void visit(String url) throws Exception {
        // A plain GET replaces the web view's load; anything but HTTP 200 fails the test before
        // the screen reads the status.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /**
     * Ends once AppUtils reports no request pending under the tag.
     */
    private static void idle(String tag) {
        ApiServerRule.idleUntil(() -> !AppUtils.isRequestPending(tag));
    }

    private static SocialSharingActivity open() {
        SocialSharingActivity screen = Robolectric.buildActivity(SocialSharingActivity.class).setup().get();
        // Waiting for the status request makes the rows show the server's state before a test
        // reads them.
        idle("request_tag_get_social_status");
        return screen;
    }

    @Test
    public void connectingFacebookOpensItsPageAndRedrawsTheRow() throws Exception {
        SocialSharingActivity screen = open();
        Button connect = screen.findViewById(R.id.btn_facebook_connect_disconect);
        assertEquals(SignIn.string(R.string.connect_cpt), connect.getText().toString());
        connect.performClick();
        // The connect button starts the web page for a result; the same intent is used below to
        // hand the result back.
        Intent web = shadowOf(screen).getNextStartedActivityForResult().intent;
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // Fetches the URL the page's WebView last loaded, which connects the account on the
        // server.
        visit(shadowOf((WebView) page.findViewById(R.id.wv_social_medeia)).getLastLoadedUrl());
        page.finish();
        // Passes the finished page's result code and data to the screen, as the framework would on
        // return.
        shadowOf(screen).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Waits on the status tag again so the button and row are checked after the server's new
        // answer.
        idle("request_tag_get_social_status");
        assertEquals(SignIn.string(R.string.disconnect_cpt), connect.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_facebook_switch).getVisibility());
        assertTrue(AppConstants.isFacebookConnected());
    }

    @Test
    public void disconnectingTwitterHidesItsRow() throws Exception {
        // Twitter is connected on the server before the screen opens, so its row starts visible.
        visit(AppConstants.getTwitterConnectUrl() + AppConstants.getUrlSuffix());
        SocialSharingActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_twitter_switch).getVisibility());
        screen.findViewById(R.id.btn_twitter_connect_disconnect).performClick();
        // The confirmation here is the framework AlertDialog, read through ShadowAlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row is hidden only once the disconnect answer arrives, hence the wait.
        ApiServerRule.idleUntil(() -> screen.findViewById(R.id.rl_twitter_switch).getVisibility() == View.GONE);
        assertFalse(AppConstants.isTwitterConnected());
        assertTrue(SignIn.shows(screen, SignIn.string(R.string.twitter_disconnect_success_msg)));
    }

    /** A post switch's answer redraws its own network's row and no other (update's request codes). */
    @Test
    public void postSwitchIsSentAndRedrawsOnlyItsRow() throws Exception {
        visit(AppConstants.getTwitterConnectUrl() + AppConstants.getUrlSuffix());
        SocialSharingActivity screen = open();
        SwitchCompat twitterPosts = screen.findViewById(R.id.tw_post_switch);
        // Clicking the switch toggles it and sends the post setting under the social media tag.
        twitterPosts.performClick();
        idle("request_tag_social_media");
        assertTrue(AppConstants.isTwitterPostEnabled());
        assertTrue(twitterPosts.isChecked());
        // Facebook's row stays hidden and its button still reads connect, so the answer touched
        // only Twitter's row.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_facebook_switch).getVisibility());
        assertEquals(SignIn.string(R.string.connect_cpt),
                ((Button) screen.findViewById(R.id.btn_facebook_connect_disconect)).getText().toString());
    }

    @Test
    public void aRefusedPostSwitchGoesBack() throws Exception {
        visit(AppConstants.getTwitterConnectUrl() + AppConstants.getUrlSuffix());
        // Replaces the server's set_social_post handler with one that always fails with a busy
        // error.
        api.server.register("set_social_post", call -> {
            throw new ApiServer.Failure("busy", "Try again later.");
        });
        SocialSharingActivity screen = open();
        SwitchCompat twitterPosts = screen.findViewById(R.id.tw_post_switch);
        twitterPosts.performClick();
        idle("request_tag_social_media");
        // After the failure both the switch and the stored flag are back to off.
        assertFalse(twitterPosts.isChecked());
        assertFalse(AppConstants.isTwitterPostEnabled());
    }
}
