/*
 * Drives the tag selection screen, whose handle list comes from the local API server with the
 * bloggers Posts creates. Tagged bloggers arrive and return in the discover_data_list extra, and
 * the done button finishes with them. The screen keeps displayedUsers, the rows shown, apart from
 * allUsers, everything loaded. Tests cover tagging and untagging, a footer tap while the next page
 * loads, tagging within search results, and a retry after an offline start.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.DiscoverUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TagSelectionActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void handlesFromTheServerAreTaggedAndUntaggedAndDoneReturnsThem() {
        Posts posts = new Posts(api);
        ArrayList<DiscoverUser> tagged = new ArrayList<>();
        // Bob is passed in already tagged, so the screen shows him with his tag on.
        tagged.add(new DiscoverUser("Bob", null, null, posts.bob.id, null, 0, null, null));
        TagSelectionActivity screen = Robolectric.buildActivity(TagSelectionActivity.class,
                new Intent().putExtra("discover_data_list", tagged)).setup().get();

        // the stand-in's handles by name: Ann, Bob, Stranger; Bob comes tagged
        People.row(screen, R.id.rv_tag, 0).findViewById(R.id.iv_tag).performClick();
        // Tapping Bob's icon clears the tag he came with, leaving only the first row's blogger in
        // the result.
        People.row(screen, R.id.rv_tag, 1).findViewById(R.id.iv_tag).performClick();
        screen.findViewById(R.id.btn_tag_done).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<DiscoverUser> result = (List<DiscoverUser>) shadowOf(screen).getResultIntent()
                .getSerializableExtra("discover_data_list");
        // Exactly one blogger comes back, the one tagged here.
        assertEquals(1, result.size());
        assertEquals(posts.ann.id, result.get(0).getBloggerId());
    }

    @Test
    public void aFooterTapWhileTheNextPageLoadsAsksForItOnce() {
        new Posts(api);
        // Eight bloggers on top of the three from Posts make eleven, so the first page holds ten
        // and the second one.
        for (int i = 0; i < 8; i++) {
            People.blogger(api, "91800000000" + i, "Fan " + i);
        }
        TagSelectionActivity screen = Robolectric.buildActivity(TagSelectionActivity.class).setup().get();
        // The first page of ten is shown before the footer is reached.
        ApiServerRule.idleUntil(() -> screen.displayedUsers.size() == 10);
        // the footer coming into view asks for page 2; a tap on it meanwhile asks for nothing more
        CountDownLatch nextPage = api.hold("get_handle_list");
        // Position 10, right after ten users, is the footer row.
        People.row(screen, R.id.rv_tag, 10).performClick();
        nextPage.countDown();
        People.row(screen, R.id.rv_tag, 11);
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        // Eleven means page two's one blogger was added once; a second request would have added it
        // again.
        assertEquals(11, screen.allUsers.size());
    }

    @Test
    public void taggingASearchResultLeavesTheOtherBloggersInPlace() {
        Posts posts = new Posts(api);
        ActivityController<TagSelectionActivity> controller = Robolectric.buildActivity(TagSelectionActivity.class).setup();
        TagSelectionActivity screen = controller.get();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        // A search for str narrows the list before the first result is tagged.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "str"));
        People.row(screen, R.id.rv_tag, 0).findViewById(R.id.iv_tag).performClick();
        // Tagging a search result leaves allUsers in its original order: the first blogger still
        // first, the tagged one still third.
        assertEquals(posts.ann.id, screen.allUsers.get(0).getBloggerId());
        assertEquals(posts.stranger.id, screen.allUsers.get(2).getBloggerId());
        assertTrue(screen.allUsers.get(2).isTag());
    }

    @Test
    public void aTapOnTheStatusLoadsTheListAfterAnOfflineStart() {
        new Posts(api);
        // Starting offline makes the screen show the check-internet status instead of loading.
        People.online(false);
        TagSelectionActivity screen = Robolectric.buildActivity(TagSelectionActivity.class).setup().get();
        assertTrue(SignIn.shows(screen, SignIn.string(R.string.string_check_internet_connection)));
        People.online(true);
        // Back online, tapping that status starts the load again.
        screen.findViewById(R.id.ll_progress_status).performClick();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals("Ann", screen.displayedUsers.get(0).getUserName());
    }
}
