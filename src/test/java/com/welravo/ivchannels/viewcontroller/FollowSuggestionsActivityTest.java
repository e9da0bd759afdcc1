/*
 * Tests the follow-suggestions screen: listing, the Done action, search, unfollow confirmation, a
 * pending follow on a non-public profile, paging and a follow refused after the session is closed.
 * The @Before method creates the user and two bloggers, one following the other, and then builds
 * the screen. The account fields and screen are shared by each test's steps, and
 * viewMorePagesUntilAnEmptyPage replaces screen with a fresh one after adding accounts. follow()
 * taps a row's button and then waits for the suggestions list to show the expected status, which
 * is how tests stay in step with the server's answer.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowSuggestionsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account me;
    private Store.Account asha;
    private Store.Account ravi;
    private FollowSuggestionsActivity screen;

    @Before
    public void open() {
        me = People.me(api);
        asha = People.blogger(api, "919000000001", "Asha");
        ravi = People.blogger(api, "919000000002", "Ravi");
        // This follow gives the followed blogger one follower before the user acts. The tests rely
        // on that blogger being row 0, as the follow test confirms through the store.
        api.server.store.setFollow(asha.id, ravi.id, "A");
        screen = Robolectric.buildActivity(FollowSuggestionsActivity.class).setup().get();
    }

    /** Taps the follow button of the row and waits for the row to show the status. */
    private void follow(int position, String status) {
        People.row(screen, R.id.rv_suggestions, position).findViewById(R.id.iv_follow).performClick();
        ApiServerRule.idleUntil(() -> status.equals(screen.suggestions.get(position).getFollowStatus()));
    }

    @Test
    public void followsSuggestedBloggersThenDone() {
        // Reaching row 1 makes sure both rows are bound before their names are searched for on
        // screen.
        People.row(screen, R.id.rv_suggestions, 1);
        assertTrue(SignIn.shows(screen, "Ravi") && SignIn.shows(screen, "Asha"));
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // Done pressed before any follow must show a dialog with an OK button and start no
        // activity.
        ApiServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        assertNull(shadowOf(screen).getNextStartedActivity());

        follow(0, "A");
        assertEquals(2, screen.suggestions.get(0).getFollowerCount());
        assertEquals("A", api.server.store.followStatus(me.id, ravi.id));
        // Done is pressed again only after the user's blogger record shows a following count of 1,
        // and it must then open MainActivity.
        ApiServerRule.idleUntil(() -> AppConstants.getUserBlogger().getFollowingCount() == 1);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(SignIn.opened(SignIn.next(screen), MainActivity.class));
    }

    @Test
    public void searchOpensTheSearchScreen() {
        MenuItem search = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The search action is expanded, and "ra" is submitted. The search screen must open with
        // that query under SearchBloggerActivity.queryExtraKey.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ra", true);
        assertEquals("ra", shadowOf(screen).getNextStartedActivity().getStringExtra(SearchBloggerActivity.queryExtraKey));
    }

    @Test
    public void unfollowAsksFirst() {
        follow(1, "A");
        People.row(screen, R.id.rv_suggestions, 1).findViewById(R.id.iv_follow).performClick();
        // The negative answer leaves the store at "A". The positive answer sets "F" and brings the
        // user's following count back to 0.
        People.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("A", api.server.store.followStatus(me.id, asha.id));
        People.row(screen, R.id.rv_suggestions, 1).findViewById(R.id.iv_follow).performClick();
        People.answer(AlertDialog.BUTTON_POSITIVE);
        ApiServerRule.idleUntil(() -> "F".equals(api.server.store.followStatus(me.id, asha.id)));
        ApiServerRule.idleUntil(() -> AppConstants.getUserBlogger().getFollowingCount() == 0);
        assertEquals("F", screen.suggestions.get(1).getFollowStatus());
    }

    @Test
    public void pendingFollowIsWithdrawnAsG() {
        // With public_profile false, the follow ends as "P" and adds no follower. Withdrawing it
        // after confirmation leaves "F" in the store.
        asha.profile.addProperty("public_profile", false);
        follow(1, "P");
        assertEquals(0, screen.suggestions.get(1).getFollowerCount());
        People.row(screen, R.id.rv_suggestions, 1).findViewById(R.id.iv_follow).performClick();
        People.answer(AlertDialog.BUTTON_POSITIVE);
        ApiServerRule.idleUntil(() -> "F".equals(api.server.store.followStatus(me.id, asha.id)));
    }

    @Test
    public void viewMorePagesUntilAnEmptyPage() {
        // Nine more bloggers make 11 suggestions together with the two from @Before. The screen is
        // rebuilt so that it loads them, and reaching past the tenth row loads pages until the end
        // message shows.
        for (int i = 0; i < 9; i++) {
            People.blogger(api, "91800000000" + i, "Blogger " + i);
        }
        screen = Robolectric.buildActivity(FollowSuggestionsActivity.class).setup().get();
        People.row(screen, R.id.rv_suggestions, 10);
        People.row(screen, R.id.rv_suggestions, 11);
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals(11, screen.suggestions.size());
    }

    @Test
    public void refusedFollowRestoresTheRow() {
        People.row(screen, R.id.rv_suggestions, 0);
        // Closing the session in the store makes the next follow request fail. The row shows "G"
        // at once while the request is under way, then goes back to "F", and the expired-session
        // message appears.
        api.server.store.closeSession(AppConstants.getSessionId());
        View follow = People.row(screen, R.id.rv_suggestions, 0).findViewById(R.id.iv_follow);
        follow.performClick();
        assertEquals("G", screen.suggestions.get(0).getFollowStatus());
        ApiServerRule.idleUntil(() -> "F".equals(screen.suggestions.get(0).getFollowStatus()));
        assertTrue(SignIn.shows(screen, "Your session has expired. Please sign in again."));
    }
}
