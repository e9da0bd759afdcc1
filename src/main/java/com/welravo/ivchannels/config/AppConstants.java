/*
 * The app's settings store and its shared constants. The store keeps the signed-in user's
 * session, account and profile values in one SharedPreferences file, opened by init(Context, ...)
 * when the application or a screen starts. The constants are the request and result codes, intent
 * extras and reply keys that the screens pass between each other; where several names stand for
 * one code or key they are written as aliases of one value, so that whoever sends and whoever
 * reads always agree.
 */
package com.welravo.ivchannels.config;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.welravo.ivchannels.pojo.BloggerItemData;

public final class AppConstants {

    // An image comes back under this code: the camera is started with it, GalleryActivity sets it
    // as the result of a picked or cropped photo, and the profile screens read it either way.
    public static final int REQUEST_IMAGE_CAPTURE = 201;
    public static final int IMAGE_REQUEST = REQUEST_IMAGE_CAPTURE;
    public static final int resultImage = REQUEST_IMAGE_CAPTURE;
    public static final int REQUEST_PICK_IMAGE = REQUEST_IMAGE_CAPTURE;

    // A video comes back under this code, from the camera or as GalleryActivity's result.
    public static final int REQUEST_VIDEO_CAPTURE = 202;
    public static final int VIDEO_REQUEST = REQUEST_VIDEO_CAPTURE;
    public static final int resultVideo = REQUEST_VIDEO_CAPTURE;

    // GalleryActivity is opened for a result under this code.
    public static final int GALLERY_REQUEST = 203;
    public static final int galleryRequestCode = GALLERY_REQUEST;
    public static final int REQUEST_GALLERY = GALLERY_REQUEST;
    public static final int REQUEST_CODE_GALLERY = GALLERY_REQUEST;

    // ImageCropActivity is opened for a result under this code.
    public static final int REQUEST_IMAGE_CROP = 204;
    public static final int CROP_REQUEST = REQUEST_IMAGE_CROP;
    public static final int REQUEST_CROP_IMAGE = REQUEST_IMAGE_CROP;

    // ProfileInfoDialogActivity is opened under this code and answers with it when the follow
    // status changed ("blogger_id" and "follow_status" extras).
    public static final int REQUEST_PROFILE_INFO = 205;
    public static final int PROFILE_INFO_REQUEST = REQUEST_PROFILE_INFO;
    public static final int REQUEST_CODE_PROFILE = REQUEST_PROFILE_INFO;
    public static final int RESULT_PROFILE_UPDATED = REQUEST_PROFILE_INFO;

    public static final int REQUEST_PROFILE_DETAILS = 206;

    // A post opened from a profile (viewed or quoted) returns its updated copy under this code.
    public static final int REQUEST_VIEW_BLOG = 207;
    public static final int REQUEST_CODE_QUOTE_POST = REQUEST_VIEW_BLOG;

    // Intent extras that carry picked media.
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_FILE_PATH = EXTRA_IMAGE_PATH;
    public static final String imagePathExtra = EXTRA_IMAGE_PATH;
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String videoPathExtra = EXTRA_VIDEO_PATH;
    public static final String EXTRA_VIDEO_THUMB_PATH = "video_thumb_path";
    public static final String EXTRA_VIDEO_THUMBNAIL = EXTRA_VIDEO_THUMB_PATH;
    public static final String videoThumbnailExtra = EXTRA_VIDEO_THUMB_PATH;

    // Keys of the server's replies.
    public static final String KEY_LIKE_COUNT = "like_cnt";
    public static final String likeCountKey = KEY_LIKE_COUNT;
    public static final String tagLikeCount = KEY_LIKE_COUNT;
    public static final String KEY_COMMENT_COUNT = "comment_cnt";
    public static final String commentCountKey = KEY_COMMENT_COUNT;
    public static final String tagCommentCount = KEY_COMMENT_COUNT;
    public static final String KEY_SHARE_COUNT = "share_cnt";
    public static final String shareCountKey = KEY_SHARE_COUNT;
    public static final String tagShareCount = KEY_SHARE_COUNT;
    public static final String tagIsSelfLike = "is_self_liked";
    public static final String tagIsSelfComment = "is_self_commented";
    public static final String tagIsSelfShare = "is_self_shared";
    // A comment's author name: CommentsActivity passes it where LSCModel takes the display name.
    public static final String tagScreenName = ApiKeys.KEY_NAME;
    public static final String IS_PUSH_ENABLED_KEY = "is_push_enabled";
    public static final String FOLLOWERS_KEY = "followers";
    public static final String FOLLOWERS_LIST_KEY = FOLLOWERS_KEY;
    public static final String FOLLOWINGS_KEY = "followings";
    public static final String FOLLOWINGS_LIST_KEY = FOLLOWINGS_KEY;

    // The tag of the push settings requests (to cancel them together).
    public static final String ACTION_PUSH_SETTINGS = "request_tag_push_settings";
    public static final String VIDEO_TRANSITION_NAME = "video_transition";
    public static final String BLOGGER_TYPE_SUBSCRIPTION = "subscription";

    // The fragment manager of the last screen that called init, for dialogs shown from there.
    public static FragmentManager fragmentManager;

    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_API_SERVER_URL = "api_server_url";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_FOLLOWING_ANY = "following_any";
    private static final String KEY_PROFILE_COMPLETE = "profile_complete";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PASSWORD_SET = "password_set";
    private static final String KEY_LOGIN_WITH_USER_ID = "login_with_user_id";
    private static final String KEY_OTP_ENABLED = "otp_enabled";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_FORMATTED_MOBILE_NUMBER = "formatted_mobile_number";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_SELECTED_COUNTRY_INDEX = "selected_country_index";
    private static final String KEY_SCREEN_NAME = "screen_name";
    private static final String KEY_HANDLE = "handle";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_DATE_OF_BIRTH = "date_of_birth";
    private static final String KEY_ABOUT_ME = "about_me";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";
    private static final String KEY_CATEGORY_DESC = "category_desc";
    private static final String KEY_BLOGGER_TYPE = "blogger_type";
    private static final String KEY_PROFILE_PIC_URI = "profile_pic_uri";
    private static final String KEY_FOLLOWER_COUNT = "follower_cnt";
    private static final String KEY_FOLLOWING_COUNT = "following_cnt";
    private static final String KEY_BLOG_POST_COUNT = "blog_post_cnt";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_DEVICE_INFO_UPDATED = "device_info_updated";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_FACEBOOK_CONNECTED = "facebook_connected";
    private static final String KEY_TWITTER_CONNECTED = "twitter_connected";
    private static final String KEY_FACEBOOK_POST_ENABLED = "facebook_post_enabled";
    private static final String KEY_TWITTER_POST_ENABLED = "twitter_post_enabled";

    // The server as the code names it; resolveUrl puts the api_server_url setting in its place.
    private static final String[] NAMED_SERVERS = {
            "https://channels.example/vb",
            "https://api.example/vb",
            "https://channels.app.example/vb",
            "https://channels.service.example/vb"};
    private static final String SERVER_URL = NAMED_SERVERS[0];
    // The web pages the code names, and the server's path of each.
    private static final String[][] NAMED_PAGES = {
            {"https://app.example/termsofuse", "/terms"},
            {"https://channels.appvendor.example/termsofuse", "/terms"},
            {"https://channels.appvendor.example/privacy", "/privacy"}};

    private static final long RESEND_OTP_DELAY_MILLIS = 30000L;

    private static Context appContext;
    private static SharedPreferences prefs;

    private AppConstants() {
    }

    /**
     * Opens the store; a screen passes itself so that its dialogs can use its fragment manager.
     */
    public static void init(Context context, Activity activity) {
        if (prefs == null || appContext != context.getApplicationContext()) { // a new application (a test's) gets its own
            appContext = context.getApplicationContext();
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        if (activity instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        }
    }

    public static boolean isReady() {
        return prefs != null;
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("AppConstants.init was not called");
        }
        return prefs;
    }

    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    private static void putString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // The server

    public static String getApiServerUrl() {
        return prefs == null ? null : prefs.getString(KEY_API_SERVER_URL, null);
    }

    public static void setApiServerUrl(String url) {
        putString(KEY_API_SERVER_URL, TextUtils.isEmpty(url) ? null : url);
    }

    /**
     * The URL to call for a URL that the code names: with the api_server_url setting set, the
     * named server is replaced by it and any path after "/vb" is kept, a named page becomes the server's
     * page; other URLs stay as they are.
     */
    public static String resolveUrl(String namedUrl) {
        String server = getApiServerUrl();
        if (TextUtils.isEmpty(server) || namedUrl == null) {
            return namedUrl;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        for (String[] page : NAMED_PAGES) {
            if (namedUrl.equals(page[0])) {
                return server + page[1];
            }
        }
        for (String named : NAMED_SERVERS) {
            if (namedUrl.startsWith(named) && (namedUrl.length() == named.length()
                    || "/?#".indexOf(namedUrl.charAt(named.length())) >= 0)) {
                return server + namedUrl.substring(named.length());
            }
        }
        return namedUrl;
    }

    public static String getFacebookConnectUrl() {
        return resolveUrl(SERVER_URL + "/connect/facebook");
    }

    public static String getTwitterConnectUrl() {
        return resolveUrl(SERVER_URL + "/connect/twitter");
    }

    /**
     * The query that names the signed-in user to the connect pages.
     */
    public static String getUrlSuffix() {
        String sessionId = getSessionId();
        return "?user_id=" + getUserId() + "&session_id=" + Uri.encode(sessionId == null ? "" : sessionId);
    }

    // Session and sign-in

    public static Long getUserId() {
        return prefs().getLong(KEY_USER_ID, 0L);
    }

    public static void setUserId(long userId) {
        prefs().edit().putLong(KEY_USER_ID, userId).apply();
    }

    public static Long getLoggedInBloggerId() {
        return getUserId();
    }

    public static String getSessionId() {
        return getString(KEY_SESSION_ID);
    }

    public static void setSessionId(String sessionId) {
        putString(KEY_SESSION_ID, sessionId);
    }

    public static boolean isLoggedIn() {
        return getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    public static void setSignedIn(boolean signedIn) {
        setLoggedIn(signedIn);
    }

    /**
     * Forgets the signed-in account and all that is stored for it, on sign-out; the server
     * setting stays.
     */
    public static void clearAccount() {
        prefs().edit().clear().putString(KEY_API_SERVER_URL, getApiServerUrl()).commit();
    }

    /**
     * The user follows at least one blogger: set from the profile's following count, it ends the
     * follow suggestions step of the onboarding.
     */
    public static boolean isFollowingAny() {
        return getBoolean(KEY_FOLLOWING_ANY, false);
    }

    public static void setHasFollowing(boolean hasFollowing) {
        putBoolean(KEY_FOLLOWING_ANY, hasFollowing);
    }

    public static boolean isFollowSuggestionsDone() {
        return isFollowingAny();
    }

    public static boolean isOnboardingComplete() {
        return isFollowingAny();
    }

    /**
     * The profile has its name, gender and birthday (CompleteProfileDialogActivity).
     */
    public static boolean isProfileComplete() {
        return getBoolean(KEY_PROFILE_COMPLETE, false);
    }

    public static void setProfileComplete(boolean complete) {
        putBoolean(KEY_PROFILE_COMPLETE, complete);
    }

    public static boolean isRegistrationComplete() {
        return isProfileComplete();
    }

    public static String getPassword() {
        return getString(KEY_PASSWORD);
    }

    public static void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public static boolean isPasswordSet() {
        return getBoolean(KEY_PASSWORD_SET, false);
    }

    public static void setPasswordSet(boolean passwordSet) {
        putBoolean(KEY_PASSWORD_SET, passwordSet);
    }

    public static boolean isLoginWithUserId() {
        return getBoolean(KEY_LOGIN_WITH_USER_ID, false);
    }

    public static boolean isOtpEnabled() {
        return getBoolean(KEY_OTP_ENABLED, true);
    }

    /**
     * The id the account is known by when a PIN is asked for it: the mobile number, or the user id
     * where the user signs in with that.
     */
    public static String getUserLoginId() {
        return isLoginWithUserId() ? String.valueOf(getUserId()) : getMobileNumber();
    }

    public static long getResendOtpDelay() {
        return RESEND_OTP_DELAY_MILLIS;
    }

    // Mobile number and country

    /**
     * The number in E.164 digits, without the plus sign.
     */
    public static String getMobileNumber() {
        return getString(KEY_MOBILE_NUMBER);
    }

    public static void setMobileNumber(String mobileNumber) {
        putString(KEY_MOBILE_NUMBER, mobileNumber);
    }

    public static Long getMobileNumberValue() {
        String number = getMobileNumber();
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            return Long.valueOf(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String getFormattedMobileNumber() {
        return getString(KEY_FORMATTED_MOBILE_NUMBER);
    }

    public static void setFormattedMobileNumber(String formattedNumber) {
        putString(KEY_FORMATTED_MOBILE_NUMBER, formattedNumber);
    }

    public static void setCountryCode(String countryCode) {
        putString(KEY_COUNTRY_CODE, countryCode);
    }

    public static String getCountryName() {
        return getString(KEY_COUNTRY_NAME);
    }

    public static void setCountryName(String countryName) {
        putString(KEY_COUNTRY_NAME, countryName);
    }

    /**
     * The row picked in the login's country list, -1 when none is.
     */
    public static int getSelectedCountryIndex() {
        return prefs().getInt(KEY_SELECTED_COUNTRY_INDEX, -1);
    }

    public static void setSelectedCountryIndex(int index) {
        putInt(KEY_SELECTED_COUNTRY_INDEX, index);
    }

    // Profile: the name the user gives is the server's screen_name, shown as display and user name

    public static String getScreenName() {
        return getString(KEY_SCREEN_NAME);
    }

    public static void setScreenName(String screenName) {
        putString(KEY_SCREEN_NAME, screenName);
    }

    public static String getDisplayName() {
        String name = getScreenName();
        return name == null ? "" : name;
    }

    public static void setDisplayName(String displayName) {
        setScreenName(displayName);
    }

    public static String getUserName() {
        return getScreenName();
    }

    public static String getHandle() {
        return getString(KEY_HANDLE);
    }

    public static void setHandle(String handle) {
        putString(KEY_HANDLE, handle);
    }

    public static String getEmailId() {
        return getString(KEY_EMAIL);
    }

    public static void setEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    public static String getGender() {
        return getString(KEY_GENDER);
    }

    public static void setGender(String gender) {
        putString(KEY_GENDER, gender);
    }

    /**
     * The birthday in epoch milliseconds as text, null when unknown.
     */
    public static String getDob() {
        long dob = prefs().getLong(KEY_DATE_OF_BIRTH, 0L);
        return dob == 0L ? null : String.valueOf(dob);
    }

    public static void setDateOfBirth(long dateOfBirth) {
        prefs().edit().putLong(KEY_DATE_OF_BIRTH, dateOfBirth).apply();
    }

    public static void setAboutMe(String aboutMe) {
        putString(KEY_ABOUT_ME, aboutMe);
    }

    public static void setCity(String city) {
        putString(KEY_CITY, city);
    }

    public static void setState(String state) {
        putString(KEY_STATE, state);
    }

    public static void setCategoryDesc(String categoryDesc) {
        putString(KEY_CATEGORY_DESC, categoryDesc);
    }

    public static void setBloggerType(String bloggerType) {
        putString(KEY_BLOGGER_TYPE, bloggerType);
    }

    /**
     * The profile picture as the server serves it; it stands for the picture and its thumbnail.
     */
    public static String getProfilePicUrl() {
        return getString(KEY_PROFILE_PIC_URI);
    }

    public static void setProfilePicUri(String uri) {
        putString(KEY_PROFILE_PIC_URI, uri);
    }

    public static String getProfileImageUrl() {
        return getProfilePicUrl();
    }

    public static String getProfilePicThumbUrl() {
        return getProfilePicUrl();
    }

    public static void setFollowerCount(int count) {
        putInt(KEY_FOLLOWER_COUNT, count);
    }

    public static void setFollowingCount(int count) {
        putInt(KEY_FOLLOWING_COUNT, count);
    }

    public static void setBlogPostCount(int count) {
        putInt(KEY_BLOG_POST_COUNT, count);
    }

    /**
     * Writes the stored profile to disk now, before the screen that changed it closes.
     */
    public static void saveProfile() {
        prefs().edit().commit();
    }

    /**
     * The signed-in user as a blogger, built from the stored profile.
     */
    public static BloggerItemData getLoggedInBlogger() {
        SharedPreferences p = prefs();
        BloggerItemData blogger = new BloggerItemData();
        blogger.setBloggerId(getUserId());
        blogger.setScreenName(getScreenName());
        blogger.setPicUrl(getProfilePicUrl());
        blogger.setPicThumbUrl(getProfilePicThumbUrl());
        blogger.setHandle(getHandle());
        blogger.setEmailId(getEmailId());
        blogger.setGender(getGender());
        blogger.setDob(p.getLong(KEY_DATE_OF_BIRTH, 0L));
        blogger.setAboutMe(p.getString(KEY_ABOUT_ME, null));
        blogger.setCity(p.getString(KEY_CITY, null));
        blogger.setState(p.getString(KEY_STATE, null));
        blogger.setCategory(p.getString(KEY_CATEGORY_DESC, null));
        blogger.setBloggerType(p.getString(KEY_BLOGGER_TYPE, null));
        blogger.setFollowerCount(p.getInt(KEY_FOLLOWER_COUNT, 0));
        blogger.setFollowingCount(p.getInt(KEY_FOLLOWING_COUNT, 0));
        blogger.setBlogsCount(p.getInt(KEY_BLOG_POST_COUNT, 0));
        return blogger;
    }

    public static BloggerItemData getUserBlogger() {
        return getLoggedInBlogger();
    }

    // Push

    public static String getFcmToken() {
        return getString(KEY_FCM_TOKEN);
    }

    public static void setFcmToken(String token) {
        putString(KEY_FCM_TOKEN, token);
    }

    public static boolean isDeviceInfoUpdated() {
        return getBoolean(KEY_DEVICE_INFO_UPDATED, false);
    }

    public static void setDeviceInfoUpdated(boolean updated) {
        putBoolean(KEY_DEVICE_INFO_UPDATED, updated);
    }

    /**
     * The user's push setting on the server (all topics on or off).
     */
    public static boolean isPushEnabled() {
        return getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(boolean enabled) {
        putBoolean(KEY_PUSH_ENABLED, enabled);
    }

    /**
     * Whether the system lets the app show notifications.
     */
    public static boolean isNotificationEnabled() {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || manager.areNotificationsEnabled();
    }

    // Social sharing

    public static boolean isFacebookConnected() {
        return getBoolean(KEY_FACEBOOK_CONNECTED, false);
    }

    public static void setFacebookConnected(boolean connected) {
        putBoolean(KEY_FACEBOOK_CONNECTED, connected);
    }

    public static boolean isTwitterConnected() {
        return getBoolean(KEY_TWITTER_CONNECTED, false);
    }

    public static void setTwitterConnected(boolean connected) {
        putBoolean(KEY_TWITTER_CONNECTED, connected);
    }

    public static boolean isFacebookPostEnabled() {
        return getBoolean(KEY_FACEBOOK_POST_ENABLED, false);
    }

    public static void setFacebookPostEnabled(boolean enabled) {
        putBoolean(KEY_FACEBOOK_POST_ENABLED, enabled);
    }

    public static boolean isTwitterPostEnabled() {
        return getBoolean(KEY_TWITTER_POST_ENABLED, false);
    }

    public static void setTwitterPostEnabled(boolean enabled) {
        putBoolean(KEY_TWITTER_POST_ENABLED, enabled);
    }
}
