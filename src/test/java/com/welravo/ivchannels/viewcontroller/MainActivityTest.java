/*
 * Robolectric tests for the main feed screen, built on the `Posts` helper, which seeds the user,
 * the followed bloggers Ann and Bob, and a stranger. The tests check the drawer header and menu
 * targets, the search box, the back-twice exit, and the prompt for an incomplete profile. They
 * also check feed order and filtering, the empty-feed state, the like, comment, like-count and
 * share actions of a row, and a post removed on the server. `pickOption` answers the list dialog
 * shown by the share action.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * A new `Posts` world is built for every test on top of that test's server rule.
     */
    private Posts posts;

    @Before
    public void world() {
        posts = new Posts(api);
    }

    @Test
    public void drawerShowsTheUserAndItsMenuOpensEachPlace() {
        MainActivity main = Posts.openFeed();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        View header = drawer.getHeaderView(0);
        assertEquals("Me", ((TextView) header.findViewById(R.id.tv_drawer_user_name)).getText().toString());
        assertEquals(posts.me.mobileNumber, ((TextView) header.findViewById(R.id.tv_drawer_mobile_number)).getText().toString());

        // A tap on the header opens the user's own profile, identified by the `blogger_id` extra.
        header.findViewById(R.id.linearLayout_drawer_header_container).performClick();
        Intent profile = Posts.next(main);
        assertTrue(SignIn.opened(profile, ProfileDetailsActivity.class));
        assertEquals(posts.me.id, profile.getLongExtra("blogger_id", 0));

        // `performIdentifierAction` runs the same handler as a tap on that menu item, and each
        // call is followed by reading the activity it started.
        drawer.getMenu().performIdentifierAction(R.id.nav_discover, 0);
        assertTrue(SignIn.opened(Posts.next(main), DiscoverActivity.class));
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertTrue(SignIn.opened(Posts.next(main), SettingsActivity.class));
        drawer.getMenu().performIdentifierAction(R.id.nav_terms_and_conditions, 0);
        // The terms and privacy items open URLs built from the API server URL plus a fixed path.
        assertEquals(AppConstants.getApiServerUrl() + "/terms", Posts.next(main).getDataString());
        drawer.getMenu().performIdentifierAction(R.id.nav_privacy_policy, 0);
        assertEquals(AppConstants.getApiServerUrl() + "/privacy", Posts.next(main).getDataString());

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // The query is submitted with surrounding spaces, and the search screen receives it
        // trimmed to "ann".
        search.setQuery(" ann ", true);
        Intent found = Posts.next(main);
        assertTrue(SignIn.opened(found, SearchBloggerActivity.class));
        assertEquals("ann", found.getStringExtra(SearchBloggerActivity.queryExtraKey));
    }

    @Test
    public void backTwiceCloses() {
        MainActivity main = Posts.openFeed();
        // The first back press only shows the "back to close" message, and the second one finishes
        // the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(SignIn.shows(main, SignIn.string(R.string.message_back_to_close)));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void incompleteProfileIsAskedFor() {
        // The profile flag is cleared before the feed opens, so the screen asks for the profile at
        // start.
        AppConstants.setProfileComplete(false);
        MainActivity main = Posts.openFeed();
        assertTrue(SignIn.opened(shadowOf(main).getNextStartedActivity(), CompleteProfileDialogActivity.class));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void feedShowsFollowedBloggersPostsNewestFirst() {
        posts.post(posts.ann, "Ann's first");
        posts.post(posts.stranger, "Not followed");
        posts.post(posts.bob, "Bob's post");
        posts.post(posts.ann, "Ann's latest");
        MainActivity main = Posts.openFeed();
        // The stranger's post is left out because the user doesn't follow the stranger, and the
        // rest appear in reverse order of posting.
        assertEquals(Arrays.asList("Ann's latest", "Bob's post", "Ann's first"), Posts.texts(main));
        assertEquals("Bob", ((TextView) Posts.rows(main).get(1).findViewById(R.id.tv_display_name)).getText().toString());

        Posts.rows(main).get(1).findViewById(R.id.tv_text_blog).performClick();
        Intent detail = Posts.next(main);
        assertTrue(SignIn.opened(detail, DetailedTextBlogActivity.class));
        // The detail screen receives the whole post as the `blog_data` extra.
        assertEquals("Bob's post", ((BlogsItemData) detail.getSerializableExtra("blog_data")).getTextBlog());
    }

    @Test
    public void emptyFeedSaysSoAndOffersBloggers() {
        MainActivity main = Posts.openFeed();
        assertTrue(SignIn.shows(main, SignIn.string(R.string.label_follow_atleast_one)));
        main.findViewById(R.id.btn_feeds_discover).performClick();
        assertTrue(SignIn.opened(Posts.next(main), DiscoverActivity.class));
    }

    @Test
    public void rowLikesRepostsAndOpensCommentsAndLikes() {
        Store.Post post = posts.post(posts.ann, "Like me");
        MainActivity main = Posts.openFeed();
        // The action bar of the first row is looked up once and reused for every click below.
        LSCView bar = Posts.rows(main).get(0).findViewById(R.id.lsc_view);

        bar.findViewById(R.id.lrc_img_like).performClick();
        // The like is checked on the server first, then on a newly looked-up bar of the first row.
        ApiServerRule.idleUntil(() -> post.likes.contains(posts.me.id));
        assertTrue(((LSCView) Posts.rows(main).get(0).findViewById(R.id.lsc_view)).isLiked());

        bar.findViewById(R.id.lrc_img_comment).performClick();
        assertTrue(SignIn.opened(Posts.next(main), CommentsActivity.class));
        bar.findViewById(R.id.lrc_tv_like_count).performClick();
        // The like-list target is matched by the end of its class name.
        assertTrue(Posts.next(main).getComponent().getClassName().endsWith(".LikeListActivity"));

        bar.findViewById(R.id.lrc_img_share).performClick();
        // In the share dialog, option 1 quotes the post and option 0 reposts it.
        pickOption(1);
        assertTrue(SignIn.opened(Posts.next(main), QuotePostActivity.class));

        bar.findViewById(R.id.lrc_img_share).performClick();
        pickOption(0);
        // A repost adds a second row to the feed, and the server records the user as the only
        // sharer.
        ApiServerRule.idleUntil(() -> Posts.rows(main).size() == 2);
        assertEquals(Arrays.asList(posts.me.id), post.sharers);
        assertTrue(SignIn.shows(main, main.getString(R.string.feed_reposted, "Me")));
    }

    @Test
    public void removedPostLeavesTheFeed() {
        Store.Post post = posts.post(posts.bob, "Soon gone");
        MainActivity main = Posts.openFeed();
        // The post is removed on the server after the feed has loaded. A like on its row then gets
        // the server's answer, which takes the row out and shows the removal message.
        posts.store.removePost(post);
        Posts.rows(main).get(0).findViewById(R.id.lrc_img_like).performClick();
        ApiServerRule.idleUntil(() -> Posts.rows(main).isEmpty());
        assertTrue(SignIn.shows(main, "This post has been removed."));
    }

    /**
     * Runs pending main-thread work so the share dialog is showing, then clicks the item at
     * `position` in its list.
     */
    static void pickOption(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
    }
}
