/*
 * Robolectric tests of PushNotificationActivity for a signed-in user who follows two accounts, one
 * of them muted. open waits until both the followings-list request and the push-settings request
 * have finished, so switches and layouts reflect the server. The tests check the per-blogger
 * switches and the all-topics switch against server state. They also cover the all-off layout,
 * losing connectivity, and a failed first page that a tap reloads.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.standin.ApiServer;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account user;
    private Store.Account asha;

    /**
     * Asha is followed and unmuted while Ravi is followed and muted, which sets which row switches
     * start checked.
     */
    @Before
    public void followTwo() {
        user = SignIn.signedIn(api, "919876543210");
        // Marking the user logged in locally as well keeps the activity from treating the session
        // as signed out.
        AppConstants.setLoggedIn(true);
        asha = api.server.store.createAccount("919800000001");
        asha.profile.addProperty("screen_name", "Asha");
        Store.Account ravi = api.server.store.createAccount("919800000002");
        ravi.profile.addProperty("screen_name", "Ravi");
        api.server.store.setFollow(user.id, asha.id, "A");
        api.server.store.setFollow(user.id, ravi.id, "A");
        user.mutedBloggers.add(ravi.id);
    }

    private static PushNotificationActivity open() {
        PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
        // Both request tags must be idle; waiting on only one can leave switches or the push flag
        // unset.
        ApiServerRule.idleUntil(() -> !AppUtils.isRequestPending("request_tag_pull_followings_list")
                && !AppUtils.isRequestPending(AppConstants.ACTION_PUSH_SETTINGS));
        return screen;
    }

    private static SwitchCompat rowSwitch(PushNotificationActivity screen, int row) {
        // getChildAt indexes laid-out child views, not adapter positions. The two agree only while
        // the list sits unscrolled at its first item.
        return ((RecyclerView) screen.findViewById(R.id.rv_topics)).getChildAt(row).findViewById(R.id.sw_topics);
    }

    @Test
    public void followingsShowTheirSwitchesAndBothSwitchesReachTheServer() {
        PushNotificationActivity screen = open();
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rv_topics)).getAdapter().getItemCount());
        // Row 0 is Asha, unmuted and checked, and row 1 is Ravi, muted and unchecked. Clicking row
        // 0 then mutes Asha on the server.
        assertTrue(rowSwitch(screen, 0).isChecked());
        assertFalse(rowSwitch(screen, 1).isChecked());
        rowSwitch(screen, 0).performClick();
        ApiServerRule.idleUntil(() -> !AppUtils.isRequestPending(AppConstants.ACTION_PUSH_SETTINGS));
        assertTrue(user.mutedBloggers.contains(asha.id));

        ((SwitchCompat) screen.findViewById(R.id.sw_all_topics)).performClick();
        ApiServerRule.idleUntil(() -> !AppUtils.isRequestPending(AppConstants.ACTION_PUSH_SETTINGS));
        assertFalse(user.pushEnabled);
        assertFalse(AppConstants.isPushEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_all_push_notifications_off).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_topics).getVisibility());
    }

    /** With push off on the server the page of followings is dropped and the all-off layout shows. */
    @Test
    public void pushOffShowsTheAllOffLayout() {
        // Server and local flags are both set off so that neither side turns push back on when the
        // screen loads.
        user.pushEnabled = false;
        AppConstants.setPushEnabled(false);
        PushNotificationActivity screen = open();
        assertFalse(((SwitchCompat) screen.findViewById(R.id.sw_all_topics)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_all_push_notifications_off).getVisibility());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_topics)).getAdapter().getItemCount());
    }

    @Test
    public void lostConnectionShowsTheNoConnectionMessage() {
        PushNotificationActivity screen = open();
        Context app = RuntimeEnvironment.getApplication();
        // Going offline and then sending CONNECTIVITY_ACTION drives the activity's connectivity
        // handling.
        People.online(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advancing the main looper three seconds runs any delayed tasks the broadcast scheduled
        // before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, screen.findViewById(R.id.rv_topics).getVisibility());
        assertEquals(SignIn.string(R.string.string_check_internet_connection),
                ((TextView) screen.findViewById(R.id.tv_error_status)).getText().toString());
    }

    @Test
    public void aFailedFirstPageShowsItsErrorAndATapLoadsItAgain() {
        // The working get_followings command is kept so it can be registered again after the
        // failing one.
        ApiServer.Command followings = api.server.command("get_followings");
        api.server.register("get_followings", call -> {
            // The failure's message text is what the error view must show, and the progress bar
            // must be hidden.
            throw new ApiServer.Failure("busy", "Try again later.");
        });
        PushNotificationActivity screen = open();
        assertEquals("Try again later.", ((TextView) screen.findViewById(R.id.tv_error_status)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        api.server.register("get_followings", followings);
        // With the original command restored, tapping the status layout asks for the first page
        // again until the adapter holds three items.
        screen.findViewById(R.id.ll_progress_status).performClick();
        ApiServerRule.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.rv_topics)).getAdapter().getItemCount() == 3
                && !AppUtils.isRequestPending("request_tag_pull_followings_list"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rv_topics).getVisibility());
    }
}
