/*
 * Checks the feed screen against the server store behind ApiServerRule, with posts seeded through
 * a Posts helper. A video row's tap opens the video window on the post's media URL. Paging adds
 * older posts after the last one and newer ones above the first. Like, unlike and repost change
 * the counts both in the store and in the fragment. Each test opens MainActivity with
 * Posts.openFeed, reads the fragment in container_body, and waits with ApiServerRule.idleUntil
 * until the fragment's blogs list and loading flag reach the expected state.
 */
package com.welravo.ivchannels.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.data.BlogRepository;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.MainActivity;
import com.welravo.ivchannels.viewcontroller.VideoDialogActivity;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/** The feed's paging anchors and the counts a post's actions give. */
@RunWith(RobolectricTestRunner.class)
public class FeedsFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Posts posts;

    @Before
    public void world() {
        // Built before each test from this test's own rule, so each test seeds its own server.
        posts = new Posts(api);
    }

    private static FeedsFragment feed(MainActivity main) {
        // The feed is the fragment in container_body; the cast fails if the activity shows another
        // fragment there.
        return (FeedsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Collects the post texts in the fragment's own order, so they can be compared with the order
     * in which the posts were made.
     */
    private static List<String> texts(FeedsFragment feed) {
        List<String> texts = new ArrayList<>();
        for (BlogsItemData blog : feed.blogs) {
            texts.add(blog.getTextBlog());
        }
        return texts;
    }

    /** Scrolls to the list's end, where the footer asks for older posts, until the feed has `count`. */
    private static void scrollToEnd(FeedsFragment feed, int count) {
        // Waiting on !loading as well as the count keeps the next scroll from starting while a
        // page is still being added.
        feed.recyclerView.scrollToPosition(feed.adapter.getItemCount() - 1);
        ApiServerRule.idleUntil(() -> feed.blogs.size() == count && !feed.loading);
    }

    @Test
    public void aVideoPostTappedInTheFeedPlaysInTheVideoWindow() {
        Store.Post video = posts.store.addPost(posts.ann, "v", "Watch");
        // The media is stored under the id that putMedia returns and is served below /media/ of
        // the app's API URL, so the played path must equal this exact string.
        video.videoUrl = AppConstants.getApiServerUrl() + "/media/" + posts.store.putMedia("video/mp4", new byte[16]);
        MainActivity main = Posts.openFeed();
        JCVideoPlayerStandard inRow = Posts.rows(main).get(0).findViewById(R.id.jcvp_video);
        // Tapping the row's thumbnail starts the video window instead of playing in the row, so
        // the started intent is built into VideoDialogActivity by hand.
        inRow.thumbImageView.performClick();
        Intent window = shadowOf(main).getNextStartedActivity();
        VideoDialogActivity dialog = Robolectric.buildActivity(VideoDialogActivity.class, window).setup().get();
        // The first child of the player's texture container is the VideoView, whose path the
        // shadow records.
        VideoView played = (VideoView) ((JCVideoPlayerStandard) dialog.findViewById(R.id.video_view)).textureViewContainer.getChildAt(0);
        assertEquals(video.videoUrl, shadowOf(played).getVideoPath());
    }

    @Test
    public void olderPagesFollowTheLastPostAndNewerOnesGoOnTop() {
        List<String> expected = new ArrayList<>();
        // Posts alternate between bob for odd numbers and ann for even ones. Each is inserted at
        // the front of expected, so expected runs newest first: post 23, post 22, down to post 1.
        for (int i = 1; i <= 23; i++) {
            posts.post(i % 2 == 0 ? posts.ann : posts.bob, "post " + i);
            expected.add(0, "post " + i);
        }
        MainActivity main = Posts.openFeed();
        FeedsFragment feed = feed(main);
        // The first page holds the newest 10 posts, so the next page brings the feed to 20 and the
        // one after to 23.
        assertEquals(expected.subList(0, 10), texts(feed));
        scrollToEnd(feed, 20);
        scrollToEnd(feed, 23);
        assertEquals(expected, texts(feed));
        // Position 23 is the footer that follows the 23 posts; once no older posts remain it reads
        // thatsAllForNow.
        feed.recyclerView.scrollToPosition(23);
        shadowOf(Looper.getMainLooper()).idle();
        TextView footer = main.findViewById(R.id.tv_view_more);
        assertEquals(main.getString(R.string.thatsAllForNow), footer.getText().toString());

        posts.post(posts.ann, "post 24");
        posts.post(posts.bob, "post 25");
        // Tapping that footer fetches newer posts, which go above the first one: post 25, then
        // post 24, then the 23 older posts in their earlier order.
        footer.performClick();
        ApiServerRule.idleUntil(() -> feed.blogs.size() == 25);
        assertEquals("post 25", feed.blogs.get(0).getTextBlog());
        assertEquals("post 24", feed.blogs.get(1).getTextBlog());
        assertEquals(expected, texts(feed).subList(2, 25));
    }

    @Test
    public void aLikeCountsOnceAndARepostCountsOnTheQuotedPost() {
        Store.Post post = posts.post(posts.ann, "Count me");
        // Bob's like makes the count 1 before the app's user likes the post.
        post.likes.add(posts.bob.id);
        MainActivity main = Posts.openFeed();
        FeedsFragment feed = feed(main);
        RecyclerView list = feed.recyclerView;

        list.getChildAt(0).findViewById(R.id.lrc_img_like).performClick();
        // The blog turning up in BlogRepository shows that the like's reply was handled.
        ApiServerRule.idleUntil(() -> BlogRepository.getBlog(feed.blogs.get(0).getBlogId()) != null);
        assertEquals(2, post.likes.size());
        list.getChildAt(0).findViewById(R.id.lrc_img_like).performClick();
        BlogRepository.deleteBlogs(feed.blogs.get(0).getBlogId()); // the unlike's reply saves it again
        ApiServerRule.idleUntil(() -> BlogRepository.getBlog(feed.blogs.get(0).getBlogId()) != null);
        // The waits run in turn: the reply is saved again, the store drops the user's like, and
        // then the row shows one like that is not the user's.
        ApiServerRule.idleUntil(() -> post.likes.size() == 1);
        ApiServerRule.idleUntil(() -> !feed.blogs.get(0).isSelfLiked() && feed.blogs.get(0).getLikeCnt() == 1);

        ApiServerRule.idleUntil(() -> !AppUtils.isRequestPending("request_tag_feeds")); // no page load under way
        feed.repost(feed.blogs.get(0));
        // The repost goes on top, so the quoted post moves to index 1 and is marked as shared by
        // the user.
        ApiServerRule.idleUntil(() -> feed.blogs.size() == 2 && feed.blogs.get(1).isSelfShared());
        BlogsItemData repost = feed.blogs.get(0);
        assertTrue(repost.isShared());
        assertEquals(1, repost.getShareCnt());
        assertTrue(feed.blogs.get(1).isSelfShared());

        // a like on the repost is a like of the post it quotes
        list.getChildAt(0).findViewById(R.id.lrc_img_like).performClick();
        // The like lands on the quoted post in the store, which then holds bob and the user, so
        // the repost's row shows 2. The store's second post, the repost, gains no like.
        ApiServerRule.idleUntil(() -> post.likes.contains(posts.me.id));
        assertEquals(2, feed.blogs.get(0).getLikeCnt());
        assertFalse(posts.store.posts.get(1).likes.contains(posts.me.id));
    }
}
