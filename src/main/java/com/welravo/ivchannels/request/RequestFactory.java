package com.welravo.ivchannels.request;

import android.text.TextUtils;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Builds the commands the app sends to its API server, one method a command, each carrying the
 * values its arguments hold under the server's field names.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    // Sign-in

    public static ApiRequest createJoinRequest(String mobileNumber, String countryCode) {
        return new ApiRequest("join_user").put("mobile_number", mobileNumber).put("country_code", countryCode);
    }

    /**
     * Asks for a new PIN, by "otp" or by "sms".
     */
    public static ApiRequest createResendPinRequest(String mobileNumber, String via) {
        return new ApiRequest("resend_pin").put("mobile_number", mobileNumber).put("via", via);
    }

    public static ApiRequest createVerifyUserRequest(String mobileNumber, String pin, String deviceToken) {
        return new ApiRequest("verify_user").put("mobile_number", mobileNumber).put("pin", pin)
                .put("device_token", deviceToken);
    }

    public static ApiRequest createForgotPasswordRequest(String mobileNumber) {
        return new ApiRequest("forgot_password").put("mobile_number", mobileNumber);
    }

    public static ApiRequest createVerifyPinRequest(String loginId, String pin) {
        return new ApiRequest("verify_pin").put("login_id", loginId).put("pin", pin);
    }

    public static ApiRequest createSetPasswordRequest(String password) {
        return new ApiRequest("set_password").put("password", password);
    }

    public static ApiRequest createSignInRequest(String mobileNumber, String password, String deviceToken) {
        return new ApiRequest("sign_in").put("mobile_number", mobileNumber).put("password", password)
                .put("device_token", deviceToken);
    }

    public static ApiRequest createSignOutRequest() {
        return new ApiRequest("sign_out");
    }

    public static ApiRequest getUpdateDeviceInfoRequest() {
        return new ApiRequest("update_device_info").put("device_token", AppConstants.getFcmToken())
                .put("device_os", "android");
    }

    // Profiles

    public static ApiRequest getProfileInfoRequest(Long bloggerId) {
        return new ApiRequest("get_profile").put("blogger_id", bloggerId);
    }

    /**
     * The fields of the profile that are set: the gender as its letter (M, F or O) and a
     * dd/MM/yyyy birthday as epoch milliseconds.
     */
    public static ApiRequest createProfileUpdateBody(BloggerItemData profile) {
        ApiRequest request = new ApiRequest("update_profile");
        if (profile == null) {
            return request;
        }
        request.put("screen_name", profile.getRealScreenName()).put("handle", profile.getHandle())
                .put("email", profile.getEmailId()).put("about_me", profile.getAboutMe());
        if (!TextUtils.isEmpty(profile.getGender())) {
            request.put("gender", profile.getGender().substring(0, 1).toUpperCase(Locale.US));
        }
        if (!TextUtils.isEmpty(profile.getFormattedDob())) {
            try {
                request.put("date_of_birth_long",
                        new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(profile.getFormattedDob()).getTime());
            } catch (ParseException e) {
                throw new IllegalArgumentException(profile.getFormattedDob(), e);
            }
        }
        return request;
    }

    // People

    /**
     * A follow change: the status the blogger has for the user now (the server moves it on).
     */
    public static ApiRequest createFollowRequest(long bloggerId, String followStatus) {
        return new ApiRequest("follow").put("blogger_id", bloggerId).put("follow_status", followStatus);
    }

    /**
     * Pages are 1-based: suggested bloggers, bloggers matching a search, a blogger's followers and followings.
     */
    public static ApiRequest createSuggestionsRequest(int page) {
        return new ApiRequest("get_suggestions").put("page", page);
    }

    public static ApiRequest createSearchRequest(String query, int page) {
        return new ApiRequest("search_blogger").put("query", query).put("page", page);
    }

    public static ApiRequest createFollowersRequest(long bloggerId, int page) {
        return new ApiRequest("get_followers").put("blogger_id", bloggerId).put("page", page);
    }

    public static ApiRequest createFollowingsRequest(long bloggerId, int page) {
        return new ApiRequest("get_followings").put("blogger_id", bloggerId).put("page", page);
    }

    /**
     * The activities of one kind ("l" likes) on a post that came after the activity lastActivityId (0: from the first).
     */
    public static ApiRequest createActivitiesRequest(long blogId, String activityType, long lastActivityId) {
        return new ApiRequest("get_blog_activities").put("blog_id", blogId).put("activity_type", activityType)
                .put("last_activity_id", lastActivityId);
    }

    /**
     * Push notifications on or off for the posts of the given bloggers.
     */
    public static ApiRequest createBloggerPushRequest(boolean pushEnabled, JSONArray bloggerIds) {
        return new ApiRequest("set_blogger_push").put(AppConstants.IS_PUSH_ENABLED_KEY, pushEnabled)
                .put("blogger_ids", bloggerIds);
    }

    public static ApiRequest createPushToggleRequest(boolean pushEnabled) {
        return new ApiRequest("set_push").put(AppConstants.IS_PUSH_ENABLED_KEY, pushEnabled);
    }

    // Posts of a blogger: the first page, the page before a post, the posts after a post

    public static ApiRequest createBloggerPostsRequest(long bloggerId, boolean allPosts) {
        return new ApiRequest("get_blogger_posts").put("blogger_id", bloggerId).put("all_posts", allPosts);
    }

    public static ApiRequest createOlderPostsRequest(long bloggerId, boolean allPosts, long beforeBlogId) {
        return createBloggerPostsRequest(bloggerId, allPosts).put("before_blog_id", beforeBlogId);
    }

    public static ApiRequest createNewerPostsRequest(long bloggerId, boolean allPosts, long afterBlogId) {
        return createBloggerPostsRequest(bloggerId, allPosts).put("after_blog_id", afterBlogId);
    }

    // The feed (the user's and the followed bloggers' posts): the first page, the page before a post, the posts after a post

    public static ApiRequest createFeedsRequest() {
        return new ApiRequest("get_feeds");
    }

    public static ApiRequest createOlderFeedsRequest(long beforeBlogId) {
        return createFeedsRequest().put("before_blog_id", beforeBlogId);
    }

    public static ApiRequest createNewerFeedsRequest(long afterBlogId) {
        return createFeedsRequest().put("after_blog_id", afterBlogId);
    }

    // Actions on a post: "l" like, "s" share (repost), "c" comment

    public static ApiRequest createActionRequest(long blogId, String action, String text) {
        return new ApiRequest("blog_action").put("blog_id", blogId).put("action", action).put("text", text);
    }

    /**
     * An action sent once under requestId: the server does not repeat it for a resent request.
     */
    public static ApiRequest createRepostRequest(String requestId, long blogId, String action, String text) {
        return createActionRequest(blogId, action, text).put("request_id", requestId);
    }

    public static ApiRequest createUserActionRequest(String requestId, long blogId, String action, String text) {
        return createRepostRequest(requestId, blogId, action, text);
    }

    /** A page of pageSize comments on a post, newest first, older than the comment beforeCommentId (0: the newest). */
    public static ApiRequest createCommentsRequest(long blogId, long beforeCommentId, int pageSize) {
        return new ApiRequest("get_blog_comments").put("blog_id", blogId).put("before_comment_id", beforeCommentId)
                .put("page_size", pageSize);
    }

    public static ApiRequest buildCommentRequest(String requestId, long blogId, String action, String text) {
        return createRepostRequest(requestId, blogId, action, text).put("comment_type", "t");
    }

    /**
     * An audio comment; its recording travels with it as the upload's file.
     */
    public static ApiRequest buildAudioCommentRequest(String requestId, long blogId, String action,
                                                      String commentType, String text, long durationMillis) {
        return createRepostRequest(requestId, blogId, action, text).put("comment_type", commentType)
                .put("duration", durationMillis);
    }

    // Posting: a new post (its media travel with it as the upload's files), the bloggers one can tag

    /** A new post: its kind ("t" text, "i" picture, "a" audio, "v" video), text and media length in ms. */
    public static ApiRequest createPostRequest(String blogType, String text, long durationMillis) {
        return new ApiRequest("create_post").put("blog_type", blogType).put("text", text).put("duration", durationMillis);
    }

    public static ApiRequest createHandleListRequest(int page) {
        return new ApiRequest("get_handle_list").put("page", page);
    }

    // Social sharing: "fb" or "tw"

    public static ApiRequest buildFacebookPostRequest(boolean enabled) {
        return new ApiRequest("set_social_post").put("network", "fb").put("enabled", enabled);
    }

    public static ApiRequest buildTwitterPostRequest(boolean enabled) {
        return new ApiRequest("set_social_post").put("network", "tw").put("enabled", enabled);
    }

    public static ApiRequest createSocialStatusRequest() {
        return new ApiRequest("get_social_status");
    }

    public static ApiRequest createSocialDisconnectRequest(String network) {
        return new ApiRequest("disconnect_social").put("network", network);
    }
}
