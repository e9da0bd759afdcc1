/*
 * Shows a dialog-style profile card for the blogger given by the "blogger_id" extra, first from a
 * cached record and then from a refresh fetched through a RequestManager whose replies arrive in
 * the Observer update callback. setupContent picks the cached blogger and finds the views,
 * onResume starts the fetch, and update parses the reply and redraws through bindProfile. Tapping
 * the follow icon changes the follow status at once and sends a follow request, putting the old
 * values back if it fails; tapping the card opens the full profile. finish hands the blogger id
 * and follow status back to the caller whenever followChanged is set.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.data.BlogRepository;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.viewcontroller.base.DialogBaseActivity;
import com.welravo.lib.network.ApiRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

public class ProfileInfoDialogActivity extends DialogBaseActivity implements View.OnClickListener, Observer {

    /**
     * Set while a follow request is in flight; onClick refuses another toggle until the response
     * or error listener clears it.
     */
    boolean requestPending;
    BloggerItemData blogger;
    /**
     * Working follow code such as "P", "G" or "F"; the update methods fold "A" (and "BF" in
     * updateFollowButton) into "G", and finish reports this value.
     */
    String followStatus;
    /**
     * Tag passed to fetchProfile and checked in update, so replies carrying other request codes
     * are ignored.
     */
    private final int profileRequestCode = 2;
    private RequestManager requestManager = new RequestManager();
    private long bloggerId;
    private ImageView followStatusIcon;
    private CircleImageView profileImage;
    private TextView displayNameText;
    private TextView handleText;
    private TextView aboutMeText;
    private TextView followersCountText;
    private TextView followingCountText;
    private TextView postsCountText;
    private TextView postCountButton;
    /**
     * When true, finish returns a result, onResume skips the network fetch, and the follow icon
     * works even if the blogger record lacks sufficient data.
     */
    private boolean followChanged;
    private LinearLayout rootLayout;
    /**
     * Limits the offline message and the progress dialog to the first onResume.
     */
    private boolean firstResume = true;
    /**
     * Set only after setupContent has found every view, so bindProfile never writes to views that
     * are still null.
     */
    private boolean dataLoaded = false;
    private Context context;
    private final String emptyPlaceholder = "--";
    private LinearLayout postsLayout;
    private View subscriberSeparator;
    private boolean followAccepted;

    static {
        /* if running API < 21, use this to load the vector icons e.g. drawableLeft */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); // global setting
    }

    /**
     * Writes the blogger into the views, or "--" placeholders when there is no blogger, and does
     * nothing until dataLoaded is set. The follow icon is disabled whenever the shown id is the
     * logged-in user's own.
     */
    final void bindProfile() {
        BloggerItemData bloggerItemData = blogger;
        if (bloggerItemData != null && dataLoaded) {
            AppUtils.loadImage(bloggerItemData.getPicUrl(), profileImage);
            // A screen name made only of digits is hidden, as is an empty one.
            displayNameText.setText(!AppUtils.isEmpty(blogger.getScreenName()) && !TextUtils.isDigitsOnly(blogger.getScreenName()) ? blogger.getScreenName() : "");
            handleText.setText(!AppUtils.isEmpty(blogger.getHandle()) ? getString(R.string.handle_symbol) + blogger.getHandle() : "");
            aboutMeText.setText(!AppUtils.isEmpty(blogger.getAboutMe()) ? blogger.getAboutMe() : "");
            followersCountText.setText(String.valueOf(AppUtils.formatCount(blogger.getFollowerCount())));
            followingCountText.setText(String.valueOf(AppUtils.formatCount(blogger.getFollowingCount())));
            postsCountText.setText(String.valueOf(AppUtils.formatCount(blogger.getBlogsCount())));
            // Only counts above one take the plural: 0 and 1 show "0 Post" and "1 Post", while 5
            // shows "5 Posts".
            if (blogger.getBlogsCount() > 1) {
                postCountButton.setText(String.valueOf(AppUtils.formatCount(blogger.getBlogsCount())) + " Posts");
            } else {
                postCountButton.setText(String.valueOf(AppUtils.formatCount(blogger.getBlogsCount())) + " Post");
            }
            // Take the stored status before updateFollowButton folds it into one of its icon
            // states.
            followStatus = blogger.getFollowStatus();
            updateFollowButton();
            // Called last because for subscription bloggers it replaces the posts count just
            // written with the subscriber count.
            updateSubscriberSection();
        } else if (dataLoaded) {
            followersCountText.setText(emptyPlaceholder);
            followingCountText.setText(emptyPlaceholder);
            postsCountText.setText(emptyPlaceholder);
            postCountButton.setText(emptyPlaceholder + " Post");
        }
        if (AppConstants.getUserId().compareTo(bloggerId) == 0) {
            AppUtils.setViewEnabled(followStatusIcon, false);
        } else {
            AppUtils.setViewEnabled(followStatusIcon, true);
        }
    }

    /**
     * Shows the posts row and its separator only for subscription-type bloggers, putting their
     * active subscriber count into postsCountText. For example, a subscription blogger with 0
     * subscribers shows the row, while any other type hides both views.
     */
    private void updateSubscriberSection() {
        String bloggerType = blogger.getBloggerType();
        long activeSubscribers = blogger.getActiveSubscriberCount();
        if (bloggerType != null && bloggerType.equals(AppConstants.BLOGGER_TYPE_SUBSCRIPTION) &
                activeSubscribers >= 0) {
            postsLayout.setVisibility(View.VISIBLE);
            subscriberSeparator.setVisibility(View.VISIBLE);
            postsCountText.setText(String.valueOf(AppUtils.formatSubscriberCount(blogger.getActiveSubscriberCount())));
        } else {
            postsLayout.setVisibility(View.GONE);
            subscriberSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * followStatus must not be null, because a switch on a null String throws
     * NullPointerException. "P" shows the pending icon; "G", "A" and "BF" hide the icon and store
     * "G"; every other code, including "F", shows the follow icon and leaves followStatus
     * unchanged.
     */
    private void updateFollowButton() {
        switch (followStatus) {
            case "P":
                followStatus = "P";
                followStatusIcon.setVisibility(View.VISIBLE);
                AppUtils.setImage(followStatusIcon, R.drawable.ic_pending_profile);
                break;
            case "G":
            case "A":
            case "BF":
                followStatus = "G";
                followStatusIcon.setVisibility(View.GONE);
                break;
            default:
            case "F":
                followStatusIcon.setVisibility(View.VISIBLE);
                AppUtils.setImage(followStatusIcon, R.drawable.ic_follow_white);
                break;
        }
    }

    /**
     * Handles only "P" and "G"/"A"; any other code leaves the icon, followAccepted and
     * followStatus untouched, so a rolled-back "F" appears only through the bindProfile call that
     * follows it.
     */
    final void applyFollowStatus(String followStatus) {
        switch (followStatus) {
            case "P":
                followAccepted = false;
                followStatusIcon.setVisibility(View.VISIBLE);
                AppUtils.setImage(followStatusIcon, R.drawable.ic_pending_profile);
                this.followStatus = "P";
                break;
            case "G":
            case "A":
                followAccepted = true;
                this.followStatus = "G";
                followStatusIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        try {
            requestManager.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        context = this;
        if (extras != null) {
            bloggerId = extras.getLong("blogger_id");
            blogger = AppConstants.getUserId().compareTo(bloggerId) != 0 ? BlogRepository.getBlogger(bloggerId) : AppConstants.getUserBlogger();
        } else {
            showMessageIfResumed(getString(R.string.error_open_profile_dialog));
            finish();
        }

        setContentView(R.layout.dialog_profile_info);

        followStatusIcon = (ImageView) findViewById(R.id.iv_follow_status);
        profileImage = (CircleImageView) findViewById(R.id.civ_profile_pic);
        displayNameText = (TextView) findViewById(R.id.tv_display_name);
        handleText = (TextView) findViewById(R.id.tv_handle);
        aboutMeText = (TextView) findViewById(R.id.tv_about_me);
        followersCountText = (TextView) findViewById(R.id.tv_followers_cnt);
        followingCountText = (TextView) findViewById(R.id.tv_following_cnt);
        postsCountText = (TextView) findViewById(R.id.tv_posts_cnt);
        postCountButton = (TextView) findViewById(R.id.btn_post_count);
        rootLayout = (LinearLayout) findViewById(R.id.ll_profile_root);
        postsLayout = (LinearLayout) findViewById(R.id.posts_ll);
        subscriberSeparator = findViewById(R.id.active_subscriber_separator);

        followStatusIcon.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // Only from here on may bindProfile, called from onResume or update, write to the views.
        dataLoaded = true;

        followStatusIcon.setVisibility(View.GONE);
        AppUtils.setImage(profileImage, R.drawable.default_profile_pic);
        // The icon is already hidden just above; bindProfile later disables it for the user's own
        // profile.
        if (AppConstants.getUserId().compareTo(bloggerId) == 0) {
            followStatusIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        if (followChanged) {
            Intent resultIntent = new Intent();
            Bundle b = new Bundle();
            b.putLong("blogger_id", bloggerId);
            b.putString("follow_status", followStatus);
            resultIntent.putExtras(b);
            setResult(AppConstants.RESULT_PROFILE_UPDATED, resultIntent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.REQUEST_PROFILE_DETAILS) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null && extras.containsKey("blogger_id") &&
                        extras.containsKey("follow_status")) {
                    long id = extras.getLong("blogger_id", -1);
                    if (bloggerId == id) {
                        followStatus = extras.getString("follow_status");
                        followChanged = true;
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_follow_status:
                if (blogger != null && (followChanged || blogger.isSufficientData())) {
                    // Copies made before anything changes: the callbacks run later and use them to
                    // restore the pre-click status and follower count.
                    final long bloggerId = this.bloggerId;
                    final String status = followStatus;
                    final int followerCount = blogger.getFollowerCount();
                    // Moves on to the next status at once; the in-flight check below restores the
                    // old one.
                    followStatus = AppUtils.nextFollowStatus(followStatus);

                    if (blogger != null) {
                        if (requestPending) {
                            followStatus = status;
                            showMessageIfResumed(getString(R.string.message_request_progress));
                            return;
                        }
                        // Tapping while the status is pending sends nothing: applyFollowStatus
                        // puts followStatus back to "P".
                        if (status.equals("P")) {
                            applyFollowStatus("P");
                            return;
                        }
                        // Marked before the views are updated so further taps are refused until a
                        // callback clears it.
                        requestPending = true;
                        applyFollowStatus(followStatus);
                        blogger.setFollowStatus(followStatus);
                        bindProfile();
                        // The request carries the pre-click status; the new status comes from the
                        // server reply.
                        ApiRequest request = RequestFactory.createFollowRequest(bloggerId, status.equals("P") ? "G" : status);
                        AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH,
                                "request_tag_follow_blogger", request,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public final void onResponse(
                                            JSONObject jsonResponse) {
                                        // A reply containing "status" is saved and adopted; any
                                        // other reply restores the pre-click status and follower
                                        // count and shows the reply's error message.
                                        if (jsonResponse.has("status")) {
                                            AppUtils.saveFollowResponse(bloggerId, jsonResponse);
                                            followStatus = AppUtils.getJsonString(jsonResponse, "status");
                                            applyFollowStatus(followStatus);
                                            blogger.setFollowStatus(followStatus);
                                        } else {
                                            followStatus = status;
                                            blogger.setFollowStatus(followStatus);
                                            blogger.setFollowerCount(followerCount);
                                            bindProfile();
                                            showMessageIfResumed(AppUtils.getErrorMessage(jsonResponse));
                                        }
                                        requestPending = false;
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public final void onErrorResponse(
                                            VolleyError error) {
                                        // A network error gets the same rollback as a reply
                                        // without "status".
                                        followStatus = status;
                                        blogger.setFollowStatus(followStatus);
                                        blogger.setFollowerCount(followerCount);
                                        bindProfile();
                                        showMessageIfResumed(AppUtils.getRequestErrorMessage(error));
                                        requestPending = false;
                                    }
                                });
                    }
                }
                break;
            case R.id.ll_profile_root:
                if (AppConstants.isLoggedIn()) {
                    // Cleared so that only a result from the details screen, through
                    // onActivityResult, can mark a change.
                    followChanged = false;
                    Intent intent = new Intent(this, ProfileDetailsActivity.class);
                    intent.putExtra("tag_direct_close", true);
                    intent.putExtra("blogger_id", bloggerId);
                    startActivityForResult(intent, AppConstants.REQUEST_PROFILE_DETAILS);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppUtils.isNetworkAvailable(getApplicationContext()) || followChanged) {
            if (!AppUtils.isNetworkAvailable(getApplicationContext()) && firstResume) {
                firstResume = false;
                showMessageIfResumed(getString(R.string.string_check_internet_connection));
                if (blogger == null || !blogger.isSufficientData()) {
                    finish();
                } else {
                    bindProfile();
                }
            }
            return;
        }

        if (blogger == null || !blogger.isSufficientData()) {
            if (firstResume) {
                profileImage.setKeepScreenOn(true);
                DialogUtils.showProgress(getSupportFragmentManager());
            }
        } else {
            bindProfile();
        }
        firstResume = false;
        requestManager.fetchProfile(profileRequestCode, bloggerId);

    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == null || !(data instanceof CommonResponse)) {
            return;
        }
        DialogUtils.hideProgress(getSupportFragmentManager());
        CommonResponse response = (CommonResponse) data;

        if (response == null ||
                response.getRequestCode() != profileRequestCode) {
            return;
        }
        profileImage.setKeepScreenOn(false);
        if (!response.isError()) {

            BloggerItemData bloggerItemData = AppUtils.parseBlogger(bloggerId, response.getJsonObject());

            if (bloggerItemData != null) {
                blogger = bloggerItemData;
            }
            // Set after every successful fetch, so later resumes do not fetch again and finish
            // reports the current status.
            followChanged = true;

        } else {
            showMessageIfResumed(response.getMessage());
        }
        // Also runs after an error, so a null blogger shows the placeholders instead of empty
        // views.
        bindProfile();
    }
}
