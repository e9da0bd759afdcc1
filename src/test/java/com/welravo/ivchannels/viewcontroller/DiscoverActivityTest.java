/*
 * Exercises the discover screen's list of suggested bloggers against the local server. The tests
 * cover follow, confirmed unfollow, opening a profile and applying its result, and recovery from
 * an offline start. The People and SignIn helpers create accounts, reach rows of rv_suggestions
 * and search the screen's text. screen.users holds the row data, and the tests compare it with the
 * server store after each action.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void followsAndUnfollowsDiscoveredBloggers() {
        Store.Account me = People.me(api);
        Store.Account asha = People.blogger(api, "919000000001", "Asha");
        People.blogger(api, "919000000002", "Ravi");
        DiscoverActivity screen = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        People.row(screen, R.id.rv_suggestions, 0).findViewById(R.id.iv_follow).performClick();
        // Following sets the row's status to "A" once the server answers. The store must then hold
        // the same status for the pair, and the row must show one follower.
        ApiServerRule.idleUntil(() -> "A".equals(screen.users.get(0).getFollowStatus()));
        assertEquals("A", api.server.store.followStatus(me.id, asha.id));
        assertEquals(1, screen.users.get(0).getFollowerCount());

        People.row(screen, R.id.rv_suggestions, 0).findViewById(R.id.iv_follow).performClick();
        // A second tap on the follow button asks for confirmation. The positive button unfollows,
        // which brings the follower count to 0 and the status to "F".
        People.answer(AlertDialog.BUTTON_POSITIVE);
        ApiServerRule.idleUntil(() -> screen.users.get(0).getFollowerCount() == 0);
        assertEquals("F", screen.users.get(0).getFollowStatus());

        People.row(screen, R.id.rv_suggestions, 1).findViewById(R.id.tv_username).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertTrue(SignIn.opened(info, ProfileInfoDialogActivity.class));
        long ravi = info.getLongExtra("blogger_id", 0);
        assertEquals(api.server.store.account("919000000002").id, ravi);
        // The profile dialog reports back with RESULT_PROFILE_UPDATED, the blogger id and a new
        // status. The screen must apply that status to the matching row, index 1.
        shadowOf(screen).receiveResult(info, AppConstants.RESULT_PROFILE_UPDATED,
                new Intent().putExtra("blogger_id", ravi).putExtra("follow_status", "G"));
        assertEquals("G", screen.users.get(1).getFollowStatus());
    }

    @Test
    public void aTapOnTheStatusLoadsTheListAfterAnOfflineStart() {
        People.me(api);
        People.blogger(api, "919000000001", "Asha");
        // Starting offline shows the connection message instead of the list. After going online, a
        // tap on the status area loads the list up to the end-of-list message.
        People.online(false);
        DiscoverActivity screen = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        assertTrue(SignIn.shows(screen, SignIn.string(R.string.string_check_internet_connection)));
        People.online(true);
        screen.findViewById(R.id.ll_progress_status).performClick();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals("Asha", screen.users.get(0).getUserName());
    }
}
