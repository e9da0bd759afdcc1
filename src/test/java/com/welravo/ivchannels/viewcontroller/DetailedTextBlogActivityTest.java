/*
 * Checks the text-post detail screen that the feed opens. The screen must show the text with its
 * like and comment counts, send a like to the server, and send taps on comment, like count and
 * share to their screens. It must also close when the post has been removed on the server. open()
 * loads the feed, taps the first row's text and builds DetailedTextBlogActivity from the intent
 * the feed started.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailedTextBlogActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** The post as the feed opens it in detail. */
    private DetailedTextBlogActivity open(Posts posts) {
        MainActivity main = Posts.openFeed();
        Posts.rows(main).get(0).findViewById(R.id.tv_text_blog).performClick();
        return Robolectric.buildActivity(DetailedTextBlogActivity.class, Posts.next(main)).setup().get();
    }

    @Test
    public void showsThePostWithItsCountsAndActions() {
        Posts posts = new Posts(api);
        Store.Post post = posts.post(posts.ann, "In detail");
        post.likes.add(posts.bob.id);
        post.commenters.add(posts.bob.id);
        DetailedTextBlogActivity detail = open(posts);
        // Lets the main looper run for 100 ms so the counts bar has been filled before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("In detail", ((TextView) detail.findViewById(R.id.tv_text_blog)).getText().toString());
        LSCView bar = detail.findViewById(R.id.lsc_view);
        assertEquals(1, bar.getLikeCount());
        assertEquals(1, bar.getCommentCount());

        bar.findViewById(R.id.lrc_img_like).performClick();
        // The like must reach the server's post, raising its likes from 1 to 2, before the bar's
        // count and liked state are checked.
        ApiServerRule.idleUntil(() -> post.likes.size() == 2);
        assertEquals(2, bar.getLikeCount());
        assertTrue(bar.isLiked());

        bar.findViewById(R.id.lrc_img_comment).performClick();
        assertTrue(SignIn.opened(Posts.next(detail), CommentsActivity.class));
        bar.findViewById(R.id.lrc_tv_like_count).performClick();
        assertTrue(Posts.next(detail).getComponent().getClassName().endsWith(".LikeListActivity"));
        // Share offers a choice of options. MainActivityTest.pickOption(1) selects option 1, which
        // must open QuotePostActivity.
        bar.findViewById(R.id.lrc_img_share).performClick();
        MainActivityTest.pickOption(1);
        assertTrue(SignIn.opened(Posts.next(detail), QuotePostActivity.class));
    }

    @Test
    public void removedPostCloses() {
        Posts posts = new Posts(api);
        Store.Post post = posts.post(posts.bob, "Gone soon");
        DetailedTextBlogActivity detail = open(posts);
        // The post is removed from the store after the screen is already open. The next like
        // therefore meets a missing post, and the screen shows the removal message and finishes.
        posts.store.removePost(post);
        detail.findViewById(R.id.lrc_img_like).performClick();
        ApiServerRule.idleUntil(detail::isFinishing);
        assertTrue(SignIn.shows(detail, "This post has been removed."));
    }
}
