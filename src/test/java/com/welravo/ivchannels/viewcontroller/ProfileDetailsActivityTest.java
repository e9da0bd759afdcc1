/*
 * Robolectric tests that open ProfileDetailsActivity against the ApiServerRule server, with
 * accounts and posts seeded through Posts before each screen starts. The open helpers return only
 * once the blogger and a first page of posts have loaded. The row helpers read the header and list
 * by scrolling the RecyclerView to a position and idling the main looper, so that a bound view
 * holder exists. The tests then click views, wait on server store state or activity fields, and
 * check texts, footer messages, started intents and activity results.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    /**
     * Rebuilt in setUp from this test's rule, so its accounts and posts belong to the server of
     * the running test only.
     */
    private Posts posts;

    @Before
    public void setUp() {
        posts = new Posts(api);
    }

    private ProfileDetailsActivity open(Store.Account blogger) {
        // Passes the id as a long extra; showsAnotherBloggersHeaderPostsAndLists covers the string
        // form instead.
        return open(new Intent().putExtra("blogger_id", blogger.id));
    }

    /**
     * Merges the caller's extras into an explicit intent and runs the activity through setup(). It
     * returns only when bloggerLoaded is true and blogs is non-empty, so a blogger with no posts
     * would never satisfy the wait. Every test that calls it posts at least once first.
     */
    private ProfileDetailsActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsActivity.class).putExtras(extras);
        ProfileDetailsActivity profile = Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup().get();
        ApiServerRule.idleUntil(() -> profile.bloggerLoaded && !profile.blogs.isEmpty());
        return profile;
    }

    private static String text(ProfileDetailsActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The post texts of the list's rows, top down, and the footer's text once it has one. */
    private static List<String> rows(ProfileDetailsActivity profile) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < profile.blogs.size(); i++) {
            rows.add(((TextView) row(profile, i).findViewById(R.id.tv_text_blog)).getText().toString());
        }
        // The footer sits one past the last post: with two posts, rows 0 and 1 are posts and row 2
        // is the footer.
        int footer = profile.blogs.size();
        // The footer is read only once its tv_view_more has any text, so an empty freshly bound
        // footer is never recorded.
        ApiServerRule.idleUntil(() -> ((TextView) row(profile, footer).findViewById(R.id.tv_view_more)).length() > 0);
        rows.add(((TextView) row(profile, footer).findViewById(R.id.tv_view_more)).getText().toString());
        return rows;
    }

    private static View row(ProfileDetailsActivity profile, int position) {
        // Scrolling brings the position into layout, and idling the main looper runs that pending
        // layout. Without both steps findViewHolderForAdapterPosition can return null and itemView
        // throws. Bringing the footer in this way is also what asks for the next page.
        RecyclerView list = profile.findViewById(R.id.rv_profile);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean opened(ProfileDetailsActivity profile, String screen) {
        // Matches the next started activity by its class-name suffix only. getNextStartedActivity
        // consumes that intent, and the chain throws NullPointerException if nothing was started.
        return shadowOf(profile).getNextStartedActivity().getComponent().getClassName().endsWith("." + screen);
    }

    private static void pickOption(int position) {
        // Idling first lets the dialog shown by the previous click appear. The cast requires the
        // latest dialog to be the support-library AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, position, position);
    }

    @Test
    public void showsAnotherBloggersHeaderPostsAndLists() {
        // Setting the handle and about_me here is what the header assertions below read back.
        posts.ann.profile.addProperty("handle", "ann");
        posts.ann.profile.addProperty("about_me", "Writes short posts");
        posts.post(posts.ann, "First");
        posts.post(posts.ann, "Second");
        // as a push message or the splash screen hands the id on: as text
        ProfileDetailsActivity profile = open(new Intent().putExtra("blogger_id", String.valueOf(posts.ann.id)));

        assertEquals("Ann", text(profile, R.id.tv_display_name));
        // The handle is shown with an @ prefix added to the stored "ann".
        assertEquals("@ann", text(profile, R.id.tv_handle));
        assertEquals("Writes short posts", text(profile, R.id.tv_about_me));
        assertEquals("1", text(profile, R.id.tv_followers_cnt));
        assertEquals("0", text(profile, R.id.tv_following_cnt));
        assertEquals("2 Posts", text(profile, R.id.btn_post_count));
        // Posts are listed newest first, and two posts leave nothing more to page, so the footer
        // shows thatsAllForNow.
        assertEquals(Arrays.asList("Second", "First", profile.getString(R.string.thatsAllForNow)), rows(profile));

        // The followers link opens FollowAndFollwingActivity with pageType 1 and the blogger's id;
        // the following link differs only by pageType 2.
        profile.findViewById(R.id.follows_ll).performClick();
        Intent followers = shadowOf(profile).getNextStartedActivity();
        assertTrue(SignIn.opened(followers, FollowAndFollwingActivity.class));
        assertEquals(1, followers.getIntExtra("pageType", 0));
        assertEquals(posts.ann.id, followers.getLongExtra("blogger_id", 0));
        profile.findViewById(R.id.following_ll).performClick();
        assertEquals(2, shadowOf(profile).getNextStartedActivity().getIntExtra("pageType", 0));
    }

    @Test
    public void followsAndUnfollowsAndThenSeesAllPosts() {
        for (int i = 1; i <= 4; i++) {
            posts.post(posts.stranger, "Post " + i);
        }
        // A stranger with four posts is shown to a viewer who does not follow: three rows, then a
        // footer asking to follow.
        ProfileDetailsActivity profile = open(posts.stranger);
        // one who does not follow sees the newest posts only
        assertEquals(Arrays.asList("Post 4", "Post 3", "Post 2", profile.getString(R.string.follow_to_get_all_post)),
                rows(profile));

        profile.findViewById(R.id.iv_follow_status).performClick();
        // The wait needs both the server status A and followInProgress cleared, so the assertions
        // below see the reply already applied on screen.
        ApiServerRule.idleUntil(() -> "A".equals(posts.store.followStatus(posts.me.id, posts.stranger.id))
                && !profile.followInProgress);
        assertEquals("1", text(profile, R.id.tv_followers_cnt));
        assertTrue(profile.canViewAllPosts());
        // the footer now offers "view more", and on screen it pages on to the posts held back
        ApiServerRule.idleUntil(() -> profile.blogs.size() == 4);
        assertEquals(Arrays.asList("Post 4", "Post 3", "Post 2", "Post 1", profile.getString(R.string.thatsAllForNow)),
                rows(profile));

        // A second click on a followed blogger asks for confirmation first; People.answer confirms
        // it with the positive button.
        profile.findViewById(R.id.iv_follow_status).performClick();
        People.answer(AlertDialog.BUTTON_POSITIVE);
        ApiServerRule.idleUntil(() -> "F".equals(posts.store.followStatus(posts.me.id, posts.stranger.id))
                && !profile.followInProgress);
        // The follower count is waited for on its own after status F, rather than asserted right
        // away.
        ApiServerRule.idleUntil(() -> "0".equals(text(profile, R.id.tv_followers_cnt)));
        assertEquals("F", profile.followStatus);
    }

    /**
     * The follow reply arrives after onBackPressed. The test passes if handling it on a finishing
     * activity throws nothing.
     */
    @Test
    public void followReplyAfterTheProfileClosedChangesNothingOnIt() {
        posts.post(posts.stranger, "Hello");
        ProfileDetailsActivity profile = open(posts.stranger);
        profile.findViewById(R.id.iv_follow_status).performClick();
        profile.onBackPressed();
        ApiServerRule.idleUntil(() -> "A".equals(posts.store.followStatus(posts.me.id, posts.stranger.id))
                && !profile.followInProgress);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void failedFollowPutsStatusAndCountBack() {
        posts.post(posts.stranger, "Hello");
        ProfileDetailsActivity profile = open(posts.stranger);
        // Closing the session on the server makes the follow request fail.
        posts.store.closeSession(AppConstants.getSessionId());

        profile.findViewById(R.id.iv_follow_status).performClick();
        // The count goes to "1" at once, before any reply. The failure then puts it back to "0"
        // and the status back to F, and shows the session-expired message.
        assertEquals("1", text(profile, R.id.tv_followers_cnt));
        ApiServerRule.idleUntil(() -> !profile.followInProgress);
        assertEquals("0", text(profile, R.id.tv_followers_cnt));
        assertEquals("F", profile.followStatus);
        assertTrue(SignIn.shows(profile, "Your session has expired. Please sign in again."));
    }

    @Test
    public void likesRepostsAndOpensCommentsAndLikes() {
        Store.Post post = posts.post(posts.ann, "Like me");
        ProfileDetailsActivity profile = open(posts.ann);
        // LSCView is the like, repost and comment bar of the first row, and its child views are
        // clicked directly below.
        LSCView bar = row(profile, 0).findViewById(R.id.lsc_view);

        bar.findViewById(R.id.lrc_img_like).performClick();
        ApiServerRule.idleUntil(() -> post.likes.contains(posts.me.id) && profile.blogs.get(0).isSelfLiked());
        assertEquals(1, bar.getLikeCount());

        bar.findViewById(R.id.lrc_img_share).performClick();
        // The repost click opens a list dialog, and option 0 is the plain repost that adds me to
        // the post's sharers.
        pickOption(0);
        ApiServerRule.idleUntil(() -> post.sharers.contains(posts.me.id));
        assertTrue(SignIn.shows(profile, profile.getString(R.string.message_repost)));

        bar.findViewById(R.id.lrc_img_comment).performClick();
        assertTrue(opened(profile, "CommentsActivity"));
        // Tapping the like count, not the like icon, opens the list of likers.
        bar.findViewById(R.id.lrc_tv_like_count).performClick();
        assertTrue(opened(profile, "LikeListActivity"));
    }

    @Test
    public void pagesOlderPostsFromTheLastIdAndNewerFromTheFirst() throws Exception {
        for (int i = 1; i <= 12; i++) {
            posts.post(posts.ann, "Ann " + i);
        }
        ProfileDetailsActivity profile = open(posts.ann);
        // Twelve posts give a first page of ten, newest first: Ann 12 at index 0 down to Ann 3 at
        // index 9.
        assertEquals(10, profile.blogs.size());
        assertEquals("Ann 3", profile.blogs.get(9).getTextBlog());

        // the footer coming into view asks for the posts before the last one
        row(profile, 10);
        // The page asked for from the last id holds the two older posts, so index 11 is Ann 1.
        ApiServerRule.idleUntil(() -> profile.blogs.size() == 12);
        assertEquals("Ann 1", profile.blogs.get(11).getTextBlog());

        posts.post(posts.ann, "Ann 13");
        SwipeRefreshLayout swipe = profile.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public call that fires a refresh, so its private mListener is
        // read by reflection and invoked directly. A rename of that field in the support library
        // would break this test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh asks for posts newer than the first id, so only Ann 13 is added, at index 0
        // above Ann 12.
        ApiServerRule.idleUntil(() -> profile.blogs.size() == 13);
        assertEquals("Ann 13", profile.blogs.get(0).getTextBlog());
        assertEquals("Ann 12", profile.blogs.get(1).getTextBlog());

        // nothing newer: the list stays and says so
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // With nothing newer the list keeps its 13 posts, and the wait ends when the refresh
        // spinner stops.
        ApiServerRule.idleUntil(() -> !swipe.isRefreshing());
        assertEquals(13, profile.blogs.size());
        assertTrue(SignIn.shows(profile, profile.getString(R.string.thatsAllForNow)));
    }

    @Test
    public void editsOwnNameAboutAndPicture() throws Exception {
        posts.post(posts.me, "Mine");
        ProfileDetailsActivity profile = open(posts.me);
        ShadowActivity screen = shadowOf(profile);
        screen.clickMenuItem(R.id.action_edit);
        EditText name = profile.findViewById(R.id.et_display_name);
        // A name of one space is rejected with required_user_name, so whitespace alone counts as
        // no name.
        name.setText(" ");
        screen.clickMenuItem(R.id.action_update);
        assertTrue(SignIn.shows(profile, profile.getString(R.string.required_user_name)));

        profile.findViewById(R.id.civ_profile_pic_edit).performClick();
        // Option 0 of the picture dialog starts GalleryActivity for a result, which the test
        // answers below with a file path.
        pickOption(0);
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertTrue(SignIn.opened(gallery.intent, GalleryActivity.class));
        // The temp file gets a few bytes so that the path names an existing, non-empty file.
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        screen.receiveResult(gallery.intent, AppConstants.REQUEST_IMAGE_CAPTURE,
                new Intent().putExtra(AppConstants.EXTRA_IMAGE_PATH, picture.getPath()));

        name.setText("New Me");
        ((EditText) profile.findViewById(R.id.et_about_me)).setText("About me now");
        screen.clickMenuItem(R.id.action_update);
        // The update is done when the saved screen name changes and editMode is off. The server
        // profile and the logged-in blogger must then hold the same picture URL.
        ApiServerRule.idleUntil(() -> "New Me".equals(AppConstants.getScreenName()) && !profile.editMode);
        assertEquals("About me now", posts.me.profile.get("about_me").getAsString());
        String picUrl = posts.me.profile.get("profile_pic_uri").getAsString();
        assertEquals(picUrl, AppConstants.getLoggedInBlogger().getPicUrl());
        assertEquals("New Me", text(profile, R.id.tv_display_name));
        assertTrue(SignIn.shows(profile, profile.getString(R.string.profile_updated)));
        // the drawer shows the new name
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("New Me", ((TextView) main.findViewById(R.id.tv_drawer_user_name)).getText().toString());
    }

    @Test
    public void aFirstPageAskedForAgainListsEachPostOnce() {
        posts.post(posts.ann, "First");
        posts.post(posts.ann, "Second");
        // Holding get_blogger_posts keeps the first page from answering until the latch is counted
        // down.
        CountDownLatch firstPage = api.hold("get_blogger_posts");
        ActivityController<ProfileDetailsActivity> controller = Robolectric.buildActivity(ProfileDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsActivity.class)
                        .putExtra("blogger_id", posts.ann.id)).setup();
        // left and back before the first page came: it is asked for again
        controller.pause().resume();
        firstPage.countDown();
        ProfileDetailsActivity profile = controller.get();
        ApiServerRule.idleUntil(() -> profile.bloggerLoaded && !AppUtils.isRequestPending("request_tag_pull_blogger_post"));
        // Two requests answered for the same page must still list Second and First once each.
        assertEquals(Arrays.asList("Second", "First", profile.getString(R.string.thatsAllForNow)), rows(profile));
    }

    @Test
    public void backOnAProfileOpenedFromTheDialogHandsTheFollowStatusBack() {
        posts.post(posts.ann, "Hello");
        // With tag_direct_close set, back finishes with RESULT_OK and follow status G, and starts
        // no other screen.
        ProfileDetailsActivity profile = open(new Intent().putExtra("blogger_id", posts.ann.id)
                .putExtra("tag_direct_close", true));
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("G", shadowOf(profile).getResultIntent().getStringExtra("follow_status"));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void pictureTappedWhileOfflineBeforeTheDetailsCameOpensNothing() {
        // a blogger no other test has shown, so not kept from before
        Store.Account nina = People.blogger(api, "9810000005", "Nina");
        // Offline before the activity starts, so no blogger details can load before the picture is
        // tapped.
        People.online(false);
        ProfileDetailsActivity profile = Robolectric.buildActivity(ProfileDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsActivity.class)
                        .putExtra("blogger_id", nina.id)).setup().get();
        profile.findViewById(R.id.civ_profile_pic).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(SignIn.shows(profile, profile.getString(R.string.string_check_internet_connection)));
    }

    @Test
    public void rowsClearedForAFreshFirstPageLeaveTheListAtOnce() {
        // Eight posts by Ann plus one quoting another blogger's post make nine posts, which fits
        // one first page.
        Store.Post original = posts.post(People.blogger(api, "9810000005", "Nina"), "Original");
        for (int i = 1; i <= 8; i++) {
            posts.post(posts.ann, "Ann " + i);
        }
        posts.store.addPost(posts.ann, "t", null).quoted = original;
        ActivityController<ProfileDetailsActivity> controller = Robolectric.buildActivity(ProfileDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsActivity.class)
                        .putExtra("blogger_id", posts.ann.id)).setup();
        ProfileDetailsActivity profile = controller.get();
        ApiServerRule.idleUntil(() -> profile.bloggerLoaded && !profile.blogs.isEmpty());
        // following the quoted blogger from the row has the posts asked for again on the next resume
        row(profile, 0).findViewById(R.id.iv_org_blogger_follow).performClick();
        // postsLoaded going false after the follow is what makes the next resume ask for the first
        // page again.
        ApiServerRule.idleUntil(() -> "A".equals(posts.store.followStatus(posts.me.id, original.blogger.id)) && !profile.postsLoaded);
        // a dialog over it (the list still drawn) and back; then a scroll before the page came
        controller.pause();
        // Idling 100 ms while paused lets delayed main-looper tasks run before resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.resume();
        ((RecyclerView) profile.findViewById(R.id.rv_profile)).scrollBy(0, 3000);
        // Ending with exactly nine posts and no pending request means the cleared rows left no
        // duplicates or stale entries behind the fresh page.
        ApiServerRule.idleUntil(() -> profile.blogs.size() == 9 && !AppUtils.isRequestPending("request_tag_pull_blogger_post"));
    }
}
