/*
 * Covers the followers/following list screen opened for one blogger, with the view chosen by a
 * pageType extra. In these tests, page 1 lists the blogger's followers and page 2 the accounts she
 * follows. The @Before method creates the signed-in account and that blogger, so every test starts
 * with both in the store. The screen's users list is checked against the store after follow
 * actions and paging.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowAndFollwingActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account me;
    private Store.Account asha;

    @Before
    public void bloggers() {
        me = People.me(api);
        asha = People.blogger(api, "919000000001", "Asha");
    }

    /**
     * The intent carries pageType and the listed blogger's id under blogger_id, and setup() builds
     * the activity from it.
     */
    private FollowAndFollwingActivity open(int pageType) {
        return Robolectric.buildActivity(FollowAndFollwingActivity.class,
                new Intent().putExtra("pageType", pageType).putExtra("blogger_id", asha.id)).setup().get();
    }

    @Test
    public void listsFollowersAndFollowsInPlace() {
        api.server.store.setFollow(me.id, asha.id, "A");
        Store.Account ravi = People.blogger(api, "919000000002", "Ravi");
        api.server.store.setFollow(ravi.id, asha.id, "A");
        FollowAndFollwingActivity screen = open(1);
        // The signed-in user's own row, first in the followers list, has no follow button. The
        // second row's button follows that blogger without leaving the list, and the store records
        // "A".
        View mine = People.row(screen, R.id.rv_suggestions, 0).findViewById(R.id.iv_follow);
        assertEquals(View.GONE, mine.getVisibility());
        People.row(screen, R.id.rv_suggestions, 1).findViewById(R.id.iv_follow).performClick();
        ApiServerRule.idleUntil(() -> "A".equals(screen.users.get(1).getFollowStatus()));
        assertEquals("A", api.server.store.followStatus(me.id, ravi.id));
    }

    @Test
    public void pagesFollowingsToTheLastPage() {
        // The loop numbers give distinct ids: i = 0 gives 918000000000, and i = 10 gives
        // 9180000000010.
        for (int i = 0; i < 11; i++) {
            api.server.store.setFollow(asha.id, People.blogger(api, "91800000000" + i, "Blogger " + i).id, "A");
        }
        FollowAndFollwingActivity screen = open(2);
        // Eleven followed accounts span more than one page. Reaching past the tenth row loads
        // further pages until the end message shows, with exactly 11 entries, including "Blogger
        // 10".
        People.row(screen, R.id.rv_suggestions, 10);
        People.row(screen, R.id.rv_suggestions, 11);
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals(11, screen.users.size());
        assertTrue(SignIn.shows(screen, "Blogger 10"));
    }

    @Test
    public void aTapOnTheStatusLoadsTheListAfterAnOfflineStart() {
        api.server.store.setFollow(me.id, asha.id, "A");
        // Starting offline shows the connection message. A tap on the status area after going
        // online loads the list, whose only follower, the signed-in user, is the first row.
        People.online(false);
        FollowAndFollwingActivity screen = open(1);
        assertTrue(SignIn.shows(screen, SignIn.string(R.string.string_check_internet_connection)));
        People.online(true);
        screen.findViewById(R.id.ll_progress_status).performClick();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals(me.id, screen.users.get(0).getBloggerId());
    }
}
