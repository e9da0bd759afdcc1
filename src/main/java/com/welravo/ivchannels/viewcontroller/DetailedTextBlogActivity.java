/*
 * Shows one text post in full: the author's avatar, name and formatted date, a background image,
 * the post text, and a like/share/comment bar whose checked states and counts mirror the blogData
 * field. setupContent reads the post and the follow flag from intent extras, binds the views, and
 * calls refreshCounts(true) once to install the bar's callbacks; every later refresh passes false.
 * A like tap toggles the bar at once, then either adopts the server's counts or rolls the toggle
 * back through applyLikeResult. A share choice either reposts through the server or opens
 * QuotePostActivity. Changed data is written back through updateFollowedBlog or
 * updateUnfollowedBlog, chosen by followStatus, and onResume and onBackPressed pick up newer
 * copies from BlogRepository or AppUtils.getLatestBlogData.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.android.welravo.components.ShareOptionsDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.codes.ResultCodes;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.data.BlogRepository;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

/**
 * Shows the detailed view of a text blog.
 */

public class DetailedTextBlogActivity extends BaseActivity {

    private CircleImageView profileImage;
    private TextView displayName;
    private TextView timeLocation;
    TextView blogTextView;
    private ImageView textBackground;
    private LSCView actionCountView;
    /**
     * Read from the "follow_status" extra, defaulting to false; it picks which AppUtils update
     * method stores changed counts and is forwarded to the comment, comment-list and quote
     * screens.
     */
    boolean followStatus;
    /**
     * The post currently on screen; callbacks, onResume and applyLikeResult replace it, and
     * refreshCounts dereferences it without a null check, so it must be set before any refresh.
     */
    BlogsItemData blogData;
    /**
     * Set only from the "open_through_view_profile" extra; when true, back navigation returns
     * RESULT_BLOG_UPDATED with post data instead of the default back behaviour.
     */
    private boolean openedThroughViewProfile = false;
    /**
     * Sent with every repost request and replaced with a new id only after a successful repost, so
     * a repost retried after a failure reuses the same id.
     */
    String repostRequestId = AppUtils.newRepostRequestId();
    /**
     * Assigned this in setupContent and used by the dialogs and intents started from the bar's
     * callbacks.
     */
    Context context;
    private Toolbar toolbar;

    /**
     * Rolls back an optimistic like. wasLiked is the state after the tap's toggle: if the tap
     * liked the post and the view raised the count from 4 to 5, wasLiked is true, so the count
     * returns to 4 and the liked flag to false; for an unlike the count goes back up by one.
     */
    final void applyLikeResult(LSCView view, BlogsItemData data, boolean wasLiked) {
        view.endLikeAnimation();
        // Like failed: undo the optimistic increment (or re-add a removed like)
        int currentLikeCount = data.getLikeCnt();
        int newLikeCount = wasLiked ? currentLikeCount - 1 : currentLikeCount + 1;
        data.setLikeCnt(newLikeCount);
        data.setIsSelfLiked(!wasLiked);
        // data is the object captured when the request was sent, so it becomes the current post
        // again even if blogData was replaced while the request was in flight.
        blogData = data;
        refreshCounts(false);
    }

    /**
     * Pushes the post's three flags and counts into the bar, calling the check variant when the
     * user has already liked, shared or commented and the uncheck variant otherwise. setCallback
     * is true only in setupContent, so the listeners are installed once and later refreshes only
     * redraw.
     */
    private void refreshCounts(boolean setCallback) {
        if (blogData.isSelfLiked()) {
            actionCountView.checkLike(blogData.getLikeCnt());
        } else {
            actionCountView.uncheckLike(blogData.getLikeCnt());
        }

        if (blogData.isSelfShared()) {
            actionCountView.checkShare(blogData.getShareCnt());
        } else {
            actionCountView.uncheckShare(blogData.getShareCnt());
        }

        if (blogData.isSelfCommented()) {
            actionCountView.checkComment(blogData.getCommentCnt());
        } else {
            actionCountView.uncheckComment(blogData.getCommentCnt());
        }

        if (setCallback) {
            actionCountView.setCallback(new LSCView.Callback() {
                @Override
                public void onLikeClick() {
                    // Sync with repository first
                    BlogsItemData repoData = BlogRepository.getBlog(blogData.getBlogId());
                    // When the stored copy's like state differs from the one on screen, this tap
                    // only adopts the stored copy and redraws; no toggle or request happens, so
                    // the user has to tap again to change the like.
                    if (repoData != null && !blogData.hasSameLikeState(repoData)) {
                        blogData = repoData;
                        refreshCounts(false);
                        return;
                    }

                    // Like button click listener
                    blogData.setIsSelfLiked(actionCountView.toggleLike());
                    blogData.setLikeCnt(actionCountView.getLikeCount());

                    // Send the like to the server; restore the previous state on failure
                    final LSCView view = actionCountView;
                    final DetailedTextBlogActivity activity = DetailedTextBlogActivity.this;
                    final BlogsItemData data = blogData;
                    final boolean liked = data.isSelfLiked();
                    try {
                        AppUtils.sendRequest("https://channels.example/vb", RequestFactory.createActionRequest(data.getBlogId(), "l", null),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        // On success the server's like and comment counts replace
                                        // the optimistic ones; the liked flag set by the toggle is
                                        // kept.
                                        if (AppUtils.isSuccess(jsonObject)) {
                                            view.endLikeAnimation();
                                            int likeCount = AppUtils.getIntValue(jsonObject, AppConstants.KEY_LIKE_COUNT);
                                            int commentCount = AppUtils.getIntValue(jsonObject, AppConstants.KEY_COMMENT_COUNT);
                                            data.setLikeCnt(likeCount);
                                            data.setCommentCnt(commentCount);
                                            // Store the updated counts
                                            if (activity.followStatus) {
                                                AppUtils.updateFollowedBlog(data);
                                            } else {
                                                AppUtils.updateUnfollowedBlog(data);
                                            }
                                            activity.blogData = data;
                                            activity.refreshCounts(false);
                                        } else {
                                            // The like is rolled back before the message is shown,
                                            // because handleMessage may close the screen when the
                                            // server reports the post removed.
                                            activity.applyLikeResult(view, data, liked);
                                            activity.handleResponse(jsonObject);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        activity.applyLikeResult(view, data, liked);
                                        activity.handleMessage(AppUtils.getErrorMessage(error));
                                    }
                                });
                    } catch (Exception e) {
                        // A failure while building or sending the request only rolls the like
                        // back; no message is shown.
                        activity.applyLikeResult(view, data, liked);
                    }
                }

                @Override
                public void onShareClick() {
                    // Share button click listener
                    final DetailedTextBlogActivity activity = DetailedTextBlogActivity.this;
                    // Share choices map by position: 0 reposts through the server and 1 opens the
                    // quote screen; any other position does nothing.
                    ShareOptionsDialog optionsDialog = new ShareOptionsDialog(AppUtils.getShareOptions(), new ShareOptionsDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int position, String text) {
                            switch (position) {
                                case 0:
                                    // Offline, no request is sent and no progress is shown; only
                                    // the connection message appears.
                                    if (AppUtils.isNetworkAvailable()) {
                                        // Progress stays up until the success response, the error
                                        // callback or a thrown exception dismisses it; each of
                                        // these three paths calls dismissProgress.
                                        MessageUtils.showProgress(activity.context, activity.getString(R.string.string_re_posting));
                                        try {
                                            AppUtils.sendRequest("https://channels.example/vb",
                                                    RequestFactory.createUserActionRequest(activity.repostRequestId, activity.blogData.getBlogId(), "s", null),
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            MessageUtils.dismissProgress();
                                                            if (AppUtils.isSuccess(jsonObject)) {
                                                                // A fresh id is issued only here, after a successful
                                                                // repost, so failed attempts keep sending the same
                                                                // id.
                                                                activity.repostRequestId = AppUtils.newRepostRequestId();
                                                                // The server's like, share and comment counts all
                                                                // overwrite local values, and the post is marked as
                                                                // shared by the user.
                                                                activity.blogData.setLikeCnt(AppUtils.getIntValue(jsonObject, AppConstants.KEY_LIKE_COUNT));
                                                                activity.blogData.setShareCnt(AppUtils.getIntValue(jsonObject, AppConstants.KEY_SHARE_COUNT));
                                                                activity.blogData.setCommentCnt(AppUtils.getIntValue(jsonObject, AppConstants.KEY_COMMENT_COUNT));
                                                                activity.blogData.setIsSelfShared(true);
                                                                if (activity.followStatus) {
                                                                    AppUtils.updateFollowedBlog(activity.blogData);
                                                                } else {
                                                                    AppUtils.updateUnfollowedBlog(activity.blogData);
                                                                }
                                                                activity.refreshCounts(false);
                                                                activity.showMessageIfResumed(activity.getString(R.string.message_repost));
                                                            } else {
                                                                activity.handleResponse(jsonObject);
                                                            }
                                                            // Runs after both branches, so the bar is redrawn
                                                            // even when the server rejected the repost.
                                                            activity.refreshCounts(false);
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // A transport error leaves the counts and
                                                            // repostRequestId unchanged.
                                                            activity.handleMessage(AppUtils.getErrorMessage(error));
                                                            MessageUtils.dismissProgress();
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MessageUtils.dismissProgress();
                                        }
                                    } else {
                                        activity.showMessageIfResumed(activity.getString(R.string.string_check_internet_connection));
                                    }
                                    break;
                                case 1:
                                    // The quote screen gets the current post and follow flag under
                                    // the same extra keys this activity reads in setupContent.
                                    Intent quoteBlogIntent = new Intent(activity.context, QuotePostActivity.class);
                                    quoteBlogIntent.putExtra("blog_data", activity.blogData);
                                    quoteBlogIntent.putExtra("follow_status", activity.followStatus);
                                    activity.startActivity(quoteBlogIntent);
                                    break;
                            }
                        }
                    });
                    // The dialog is shown through the fragment manager held statically in
                    // AppConstants.
                    optionsDialog.show(AppConstants.fragmentManager, optionsDialog.getTag());
                }

                @Override
                public void onCommentClick() {
                    // Comment button click listener
                    AppUtils.openComment(context, blogData, followStatus);
                }

                @Override
                public void onLikeCountClick() {
                    // Like users list
                    AppUtils.openLikesList(context, blogData);
                }

                // Tapping the share count opens the same dialog with the same repost and quote
                // handling as onShareClick, so a change to one should be made in both.
                @Override
                public void onShareCountClick() {
                    // Share button click listener
                    final DetailedTextBlogActivity activity = DetailedTextBlogActivity.this;
                    ShareOptionsDialog optionsDialog = new ShareOptionsDialog(AppUtils.getShareOptions(), new ShareOptionsDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int position, String text) {
                            switch (position) {
                                case 0:
                                    if (AppUtils.isNetworkAvailable()) {
                                        MessageUtils.showProgress(activity.context, activity.getString(R.string.string_re_posting));
                                        try {
                                            AppUtils.sendRequest("https://channels.example/vb",
                                                    RequestFactory.createUserActionRequest(activity.repostRequestId, activity.blogData.getBlogId(), "s", null),
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            MessageUtils.dismissProgress();
                                                            if (AppUtils.isSuccess(jsonObject)) {
                                                                activity.repostRequestId = AppUtils.newRepostRequestId();
                                                                activity.blogData.setLikeCnt(AppUtils.getIntValue(jsonObject, AppConstants.KEY_LIKE_COUNT));
                                                                activity.blogData.setShareCnt(AppUtils.getIntValue(jsonObject, AppConstants.KEY_SHARE_COUNT));
                                                                activity.blogData.setCommentCnt(AppUtils.getIntValue(jsonObject, AppConstants.KEY_COMMENT_COUNT));
                                                                activity.blogData.setIsSelfShared(true);
                                                                if (activity.followStatus) {
                                                                    AppUtils.updateFollowedBlog(activity.blogData);
                                                                } else {
                                                                    AppUtils.updateUnfollowedBlog(activity.blogData);
                                                                }
                                                                activity.refreshCounts(false);
                                                                activity.showMessageIfResumed(activity.getString(R.string.message_repost));
                                                            } else {
                                                                activity.handleResponse(jsonObject);
                                                            }
                                                            activity.refreshCounts(false);
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            activity.handleMessage(AppUtils.getErrorMessage(error));
                                                            MessageUtils.dismissProgress();
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MessageUtils.dismissProgress();
                                        }
                                    } else {
                                        activity.showMessageIfResumed(activity.getString(R.string.string_check_internet_connection));
                                    }
                                    break;
                                case 1:
                                    Intent quoteBlogIntent = new Intent(activity.context, QuotePostActivity.class);
                                    quoteBlogIntent.putExtra("blog_data", activity.blogData);
                                    quoteBlogIntent.putExtra("follow_status", activity.followStatus);
                                    activity.startActivity(quoteBlogIntent);
                                    break;
                            }
                        }
                    });
                    optionsDialog.show(AppConstants.fragmentManager, optionsDialog.getTag());
                }

                @Override
                public void onCommentCountClick() {
                    // Comments on this post
                    AppUtils.openCommentList(context, blogData, followStatus);
                }
            });
        }
    }

    @Override
    public final void setupContent(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The post arrives as a Serializable extra under "blog_data"; a missing extra leaves
            // blogData null.
            blogData = (BlogsItemData) extras.getSerializable("blog_data");
            followStatus = extras.getBoolean("follow_status", false);

            if (getIntent().hasExtra("open_through_view_profile"))
                openedThroughViewProfile = getIntent().getBooleanExtra("open_through_view_profile", false);
        } else {
            // finish() only schedules the screen to close; the rest of this method still runs.
            finish();
        }
        // The layout must be set before the findViewById calls below can return the views.
        setContentView(R.layout.activity_detailed_text_blog);
        context = this;

        toolbar = setupToolbar(false, true, true, true, null);

        textBackground = (ImageView) findViewById(R.id.iv_text_background);
        profileImage = (CircleImageView) findViewById(R.id.civ_profile_pic);
        displayName = (TextView) findViewById(R.id.tv_display_name);
        timeLocation = (TextView) findViewById(R.id.tv_time_location);
        blogTextView = (TextView) findViewById(R.id.tv_text_blog);
        actionCountView = (LSCView) findViewById(R.id.lsc_view);


        // Runs after actionCountView is bound, so the first draw and the callback install act on
        // the real bar.
        refreshCounts(true);

        if (blogData != null) {

            // The avatar URL is the image server URL when it is non-empty, else the pic server
            // URL; TextUtils.isEmpty treats null and "" alike, so a post with no image server URL
            // falls back to the pic server URL.
            AppUtils.loadProfileImage(blogData.getImageLocalUrl(),
                    TextUtils.isEmpty(blogData.getImageServerUrl()) ?
                            blogData.getPicServerUrl() : blogData.getImageServerUrl(), profileImage);

            // The background uses the same local and server URLs as the avatar, with
            // ic_empty_bg_image passed for both drawable arguments.
            AppUtils.loadImage(blogData.getImageLocalUrl(),
                    TextUtils.isEmpty(blogData.getImageServerUrl()) ?
                            blogData.getPicServerUrl() : blogData.getImageServerUrl(), textBackground, R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, false);

            AppUtils.setText(displayName, blogData.getBloggerName());

            String timeDataObj = AppUtils.formatBlogDate(blogData.getBlogDate());
            AppUtils.setText(timeLocation, timeDataObj);

            // The text is set about 100 ms later through the view's message queue; the runnable
            // reads blogData when it runs, so it shows whatever post is current by then, such as a
            // copy swapped in by onResume.
            blogTextView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (blogTextView != null) {
                        if (blogData != null) {
                            AppUtils.setText(blogTextView, blogData.getTextBlog());
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Pulls the message out of a server response and hands it to handleMessage, so a removed-post
     * reply also closes the screen.
     */
    public final void handleResponse(JSONObject object) {
        handleMessage(AppUtils.getResponseMessage(object));
    }

    /** Shows the server's message; a post the server says is removed is dropped and the screen closes. */
    final void handleMessage(String message) {
        showMessageIfResumed(message);
        if (AppUtils.isBlogDeletedMessage(message)) {
            // removeBlogs takes an array of ids, so this post's id is wrapped in a one-element
            // array.
            Long[] deletedBlogId = new Long[1];
            deletedBlogId[0] = blogData.getBlogId();
            AppUtils.removeBlogs(deletedBlogId);
            finish();
        }
    }

    /**
     * Only when opened from a profile view is a result returned: a followed post sends back this
     * screen's blogData, an unfollowed one sends AppUtils.getLatestBlogData() when that is
     * non-null, and otherwise the result carries no post.
     */
    @Override
    public void onBackPressed() {
        if (openedThroughViewProfile) {
            Intent i = new Intent();
            if (followStatus) {
                i.putExtra("blog_data", blogData);
            } else if (AppUtils.getLatestBlogData() != null) {
                i.putExtra("blog_data", AppUtils.getLatestBlogData());
            }
            setResult(ResultCodes.RESULT_BLOG_UPDATED, i);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts as back, but the superclass result is still returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repository updates win: when hasUpdates() is true, this branch returns early and
        // getLatestBlogData is not consulted, even when the repository has no copy of this post.
        if (BlogRepository.hasUpdates() && blogData != null) {
            BlogsItemData updatedData = BlogRepository.getBlog(blogData.getBlogId());
            if (updatedData != null) {
                blogData = updatedData;
                refreshCounts(false);
            }
            return;
        }
        // Fallback when the repository reports no updates: the latest post data from AppUtils
        // replaces blogData without checking that its id matches this post.
        if (AppUtils.getLatestBlogData() != null) {
            BlogsItemData data = AppUtils.getLatestBlogData();
            if (data != null) {
                blogData = data;
                refreshCounts(false);
            }
        }
    }
}
