package com.welravo.ivchannels.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.model.DataModel;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends the user's profile changes, a new picture as an upload, and keeps the profile the server
 * saved in AppConstants. Its observers get a CommonResponse under the request code of the change.
 * Its listeners are the nested classes UpdateListener and UpdateErrorListener.
 */
public class ProfileUpdater extends DataModel {

    static final String SERVER_URL = "https://channels.service.example/vb";

    /** Set while a profile update is on its way, so that only one is sent at a time. */
    public boolean requestInProgress;

    /**
     * Sends the set fields of profile (may be null), with the picture at picturePath as an upload
     * when withPicture is set.
     */
    public void createProfileUpdateRequest(boolean withPicture, int requestCode, BloggerItemData profile,
                                           String picturePath, Context context) {
        ApiRequest request = RequestFactory.createProfileUpdateBody(profile);
        UpdateListener listener = new UpdateListener(this, context, requestCode);
        UpdateErrorListener errorListener = new UpdateErrorListener(this, requestCode);
        requestInProgress = true;
        if (withPicture) {
            AppUtils.sendMultipartRequest(Request.Method.POST, SERVER_URL, Request.Priority.HIGH,
                    "request_tag_profile_picture", request,
                    listener::onUploadResponse, errorListener, picturePath);
        } else {
            AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, "request_tag_profile_update", request,
                    listener, errorListener);
        }
    }

    void deliver(Object result) {
        requestInProgress = false;
        setChanged();
        notifyObservers(result);
    }

    /**
     * Stores the profile fields a reply carries. The profile is complete once it has a name, a
     * gender and a birthday; following anyone ends the onboarding.
     */
    public static void saveProfile(JSONObject profile) {
        if (profile.has("screen_name")) AppConstants.setScreenName(profile.optString("screen_name"));
        if (profile.has("handle")) AppConstants.setHandle(profile.optString("handle"));
        if (profile.has("email")) AppConstants.setEmail(profile.optString("email"));
        if (profile.has("about_me")) AppConstants.setAboutMe(profile.optString("about_me"));
        if (profile.has("gender")) AppConstants.setGender(profile.optString("gender"));
        if (profile.has("date_of_birth_long")) AppConstants.setDateOfBirth(profile.optLong("date_of_birth_long"));
        if (profile.has("city")) AppConstants.setCity(profile.optString("city"));
        if (profile.has("state")) AppConstants.setState(profile.optString("state"));
        if (profile.has("blogger_type")) AppConstants.setBloggerType(profile.optString("blogger_type"));
        if (profile.has("category_desc")) AppConstants.setCategoryDesc(profile.optString("category_desc"));
        if (profile.has("profile_pic_uri")) AppConstants.setProfilePicUri(profile.optString("profile_pic_uri"));
        if (profile.has("follower_cnt")) AppConstants.setFollowerCount(profile.optInt("follower_cnt"));
        if (profile.has("blog_post_cnt")) AppConstants.setBlogPostCount(profile.optInt("blog_post_cnt"));
        if (profile.has("following_cnt")) {
            AppConstants.setFollowingCount(profile.optInt("following_cnt"));
            AppConstants.setHasFollowing(profile.optInt("following_cnt") > 0);
        }
        AppConstants.setProfileComplete(!AppUtils.isEmpty(AppConstants.getScreenName())
                && !AppUtils.isEmpty(AppConstants.getGender()) && AppConstants.getDob() != null);
        AppConstants.saveProfile();
    }

    /**
     * Takes the reply to a profile update (JSON, or the raw reply of an upload): stores the saved
     * profile and tells the updater's observers, under the profile request's code unless given one.
     */
    public static final class UpdateListener implements Response.Listener<JSONObject> {

        private final ProfileUpdater updater;
        private final Context context;
        private final int requestCode;

        public UpdateListener(ProfileUpdater updater, Context context) {
            this(updater, context, 2);
        }

        UpdateListener(ProfileUpdater updater, Context context, int requestCode) {
            this.updater = updater;
            this.context = context;
            this.requestCode = requestCode;
        }

        /**
         * The raw reply of the picture's upload.
         */
        void onUploadResponse(NetworkResponse response) {
            try {
                onResponse(new JSONObject(new String(response.data, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                updater.deliver(new CommonResponse(requestCode, true, context.getString(R.string.something_went_wrong)));
            }
        }

        @Override
        public void onResponse(JSONObject reply) {
            ProfileUpdater.saveProfile(reply);
            updater.deliver(new CommonResponse(requestCode, false,
                    reply.optString("message", context.getString(R.string.profile_updated))));
        }
    }

    /**
     * Takes a failed profile update and tells the updater's observers why.
     */
    public static final class UpdateErrorListener implements Response.ErrorListener {

        private final ProfileUpdater updater;
        private final int requestCode;

        public UpdateErrorListener(ProfileUpdater updater) {
            this(updater, 2);
        }

        UpdateErrorListener(ProfileUpdater updater, int requestCode) {
            this.updater = updater;
            this.requestCode = requestCode;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            updater.deliver(new CommonResponse(requestCode, true, AppUtils.getVolleyErrorMessage(error)));
        }
    }
}
