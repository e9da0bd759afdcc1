/*
 * Robolectric tests of SearchBloggerActivity: the query goes in as an intent extra, and results
 * appear as rows. Following from a row updates that row's user in place. Scrolling pages through
 * results until the end message.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
public class SearchBloggerActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account me;

    @Before
    public void bloggers() {
        me = People.me(api);
        People.blogger(api, "919000000001", "Asha");
        People.blogger(api, "919000000002", "Ravi");
    }

    /**
     * The query is read from the intent, so the search runs as part of setup().
     */
    private SearchBloggerActivity search(String query) {
        Intent intent = new Intent().putExtra(SearchBloggerActivity.queryExtraKey, query);
        return Robolectric.buildActivity(SearchBloggerActivity.class, intent).setup().get();
    }

    @Test
    public void findsMatchingBloggersAndFollowsInPlace() {
        // "rav" matches only Ravi, so the single row's follow leaves exactly one following on the
        // server.
        SearchBloggerActivity screen = search("rav");
        People.row(screen, R.id.rv_suggestions, 0).findViewById(R.id.iv_follow).performClick();
        ApiServerRule.idleUntil(() -> "A".equals(screen.users.get(0).getFollowStatus()));
        assertEquals(1, screen.users.size());
        assertEquals("Ravi", screen.users.get(0).getUserName());
        assertEquals(1, api.server.store.following(me.id).size());
    }

    @Test
    public void noMatchShowsItsMessage() {
        SearchBloggerActivity screen = search("zed");
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.search_no_result)));
    }

    @Test
    public void pagesToTheLastPage() {
        // Eleven "Rahul" bloggers plus Ravi give twelve matches for "ra"; Asha does not match.
        for (int i = 0; i < 11; i++) {
            People.blogger(api, "91800000000" + i, "Rahul " + i);
        }
        SearchBloggerActivity screen = search("ra");
        People.row(screen, R.id.rv_suggestions, 10);
        // Position 12 is one past the twelfth user, so bringing it into view reaches the
        // end-of-list footer.
        People.row(screen, R.id.rv_suggestions, 12);
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals(12, screen.users.size());
    }
}
