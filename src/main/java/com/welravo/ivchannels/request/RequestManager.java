package com.welravo.ivchannels.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.model.ProfileUpdater;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.model.DataModel;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONObject;

/**
 * Sends the account's requests (password, sign-in, profiles, social accounts) and tells its
 * observers each result as a CommonResponse under the request code the caller gave.
 */
public class RequestManager extends DataModel {

    private static final String SERVER_URL = "https://channels.app.example/vb";

    private final ProfileUpdater profileUpdater = new ProfileUpdater();

    public RequestManager() {
        profileUpdater.addObserver((updater, result) -> deliver(result));
    }

    /**
     * Sets the user's password; success comes as the message "ok".
     */
    public void setPassword(final int requestCode, final String password) {
        send(requestCode, RequestFactory.createSetPasswordRequest(password), reply -> {
            AppConstants.setPassword(password);
            deliver(new CommonResponse(requestCode, false, "ok"));
        });
    }

    /**
     * Signs the number in with the password set last.
     */
    public void signIn(final int requestCode, Long mobileNumber) {
        send(requestCode, RequestFactory.createSignInRequest(String.valueOf(mobileNumber), AppConstants.getPassword(),
                AppConstants.getFcmToken()), reply -> {
            AppConstants.setUserId(reply.optLong("user_id"));
            AppConstants.setSessionId(reply.optString("session_id"));
            AppConstants.setLoggedIn(true);
            deliver(new CommonResponse(requestCode, reply));
        });
    }

    /**
     * Changes the password; the server checks the current one (null when none is set yet).
     */
    public void updatePassword(final int requestCode, final String password, String oldPassword) {
        send(requestCode, RequestFactory.createSetPasswordRequest(password).put("old_password", oldPassword), reply -> {
            AppConstants.setPassword(password);
            AppConstants.setPasswordSet(true);
            deliver(new CommonResponse(requestCode, false, reply.optString("message")));
        });
    }

    public void updateProfile(int requestCode, BloggerItemData profile, boolean withPicture, String picturePath,
                              Context context) {
        profileUpdater.createProfileUpdateRequest(withPicture, requestCode, profile, picturePath, context);
    }

    /**
     * A blogger's profile as the server has it.
     */
    public void fetchProfile(final int requestCode, Long bloggerId) {
        send(requestCode, RequestFactory.getProfileInfoRequest(bloggerId),
                reply -> deliver(new CommonResponse(requestCode, reply)));
    }

    public void fetchBloggerDetails(int requestCode, Long bloggerId) {
        fetchProfile(requestCode, bloggerId);
    }

    /**
     * Fetches the user's own profile and stores it.
     */
    public void syncProfile(final int requestCode, Long bloggerId) {
        send(requestCode, RequestFactory.getProfileInfoRequest(bloggerId), reply -> {
            ProfileUpdater.saveProfile(reply);
            deliver(new CommonResponse(requestCode, reply));
        });
    }

    /**
     * Which social accounts are connected and share posts; the result comes under code 14.
     */
    public void refreshSocialStatus() {
        send(14, RequestFactory.createSocialStatusRequest(), reply -> {
            saveSocialStatus(reply);
            deliver(new CommonResponse(14, reply));
        });
    }

    /**
     * Disconnects a social account, "fb" or "tw".
     */
    public void disconnect(final int requestCode, String network) {
        send(requestCode, RequestFactory.createSocialDisconnectRequest(network), reply -> {
            saveSocialStatus(reply);
            deliver(new CommonResponse(requestCode, reply));
        });
    }

    public static void saveSocialStatus(JSONObject reply) {
        if (reply.has("fb_connected")) AppConstants.setFacebookConnected(reply.optBoolean("fb_connected"));
        if (reply.has("tw_connected")) AppConstants.setTwitterConnected(reply.optBoolean("tw_connected"));
        if (reply.has("fb_post")) AppConstants.setFacebookPostEnabled(reply.optBoolean("fb_post"));
        if (reply.has("tw_post")) AppConstants.setTwitterPostEnabled(reply.optBoolean("tw_post"));
    }

    /**
     * Tells the observers a result that a listener of this manager's requests got.
     */
    public void deliver(Object result) {
        setChanged();
        notifyObservers(result);
    }

    private void send(final int requestCode, ApiRequest request, Response.Listener<JSONObject> listener) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, "request_tag_" + request.getCmd(), request, listener,
                error -> {
                    CommonResponse response = new CommonResponse(requestCode, null, error);
                    response.setMessage(AppUtils.getVolleyErrorMessage(error));
                    deliver(response);
                });
    }
}
