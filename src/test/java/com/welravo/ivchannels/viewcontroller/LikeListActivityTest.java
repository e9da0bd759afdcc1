/*
 * Robolectric tests for the screen listing who liked a post, run against the local API server held
 * by `ApiServerRule`. The first test seeds a post liked by the user, by Ravi and by nine fans. It
 * opens the screen with a `BlogsItemData` carrying the post id and like count, then checks the
 * title, follows Ravi from his row, and scrolls to the end to page through every liker. The second
 * test opens the screen while offline, then comes back online and retries with a tap on the status
 * view.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikeListActivityTest {

    /**
     * Each test seeds and reads the server's store through this rule.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsWhoLikedThePostPagedAndFollowsInPlace() {
        Store.Account me = People.me(api);
        Store.Post post = api.server.store.addPost(People.blogger(api, "919000000001", "Asha"), "t", "Hello");
        post.likes.add(me.id);
        Store.Account ravi = People.blogger(api, "919000000002", "Ravi");
        post.likes.add(ravi.id);
        // The fans get the numbers 918000000000 to 918000000008, distinct from the other accounts.
        // With the user and Ravi that makes 1 + 1 + 9 = 11 likes, matching `setLikeCnt(11)`.
        for (int i = 0; i < 9; i++) {
            post.likes.add(People.blogger(api, "91800000000" + i, "Fan " + i).id);
        }
        BlogsItemData blog = new BlogsItemData();
        blog.setBlogId(post.id);
        blog.setLikeCnt(11);
        blog.setIsSelfLiked(true);
        LikeListActivity screen = Robolectric.buildActivity(LikeListActivity.class,
                new Intent().putExtra("blog_data", blog)).setup().get();
        // The user has liked the post and the count is 11, so the title names the user separately
        // and counts the rest: 11 - 1 = 10.
        assertEquals("You and 10 people liked this post", screen.getSupportActionBar().getTitle());

        // The row at position 1 must belong to Ravi, the second liker, because the server's follow
        // record from the user to Ravi is what gets checked next.
        People.row(screen, R.id.rv_comment, 1).findViewById(R.id.iv_follow).performClick();
        ApiServerRule.idleUntil(() -> "A".equals(screen.likes.get(1).getFollowStatus()));
        assertEquals("A", api.server.store.followStatus(me.id, ravi.id));
        // Asking `People.row` for rows 10 and 11 scrolls the list to its end. Row 11 lies past the
        // eleventh liker at index 10, so the wait inside `People.row` needs the adapter to hold a
        // twelfth item beyond the likers.
        People.row(screen, R.id.rv_comment, 10);
        People.row(screen, R.id.rv_comment, 11);
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals(11, screen.likes.size());
    }

    @Test
    public void aTapOnTheStatusLoadsTheListAfterAnOfflineStart() {
        Store.Account me = People.me(api);
        Store.Post post = api.server.store.addPost(People.blogger(api, "919000000001", "Asha"), "t", "Hello");
        post.likes.add(me.id);
        BlogsItemData blog = new BlogsItemData();
        blog.setBlogId(post.id);
        blog.setLikeCnt(1);
        // The device goes offline before `setup()`, so the first load of the list fails and the
        // connection message is shown.
        People.online(false);
        LikeListActivity screen = Robolectric.buildActivity(LikeListActivity.class,
                new Intent().putExtra("blog_data", blog)).setup().get();
        assertTrue(SignIn.shows(screen, SignIn.string(R.string.string_check_internet_connection)));
        People.online(true);
        // The network is back, and a tap on the status view retries the load.
        screen.findViewById(R.id.ll_progress_status).performClick();
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, SignIn.string(R.string.thatsAllForNow)));
        assertEquals(me.id, screen.likes.get(0).getBloggerId());
    }
}
