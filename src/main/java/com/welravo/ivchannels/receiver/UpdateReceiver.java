/*
 * On any broadcast, fetches the signed-in user's profile from the server and copies the returned
 * fields into AppConstants. The user id is captured before the request and checked again when the
 * reply arrives, so a reply for a user who has since changed is not stored. Missing text fields
 * are stored as null and missing counts as 0, while gender, city and state only overwrite stored
 * values when they are non-empty. Network errors and JSON errors are dropped, and in that case the
 * stored profile stays as it was.
 */
package com.welravo.ivchannels.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context mContext, Intent intent) {
        try {
            // Captured once here so the reply handler can compare it with whoever is signed in
            // when the reply arrives.
            Long userId = AppConstants.getUserId();
            ApiRequest apiRequest = RequestFactory.getProfileInfoRequest(userId);
            // The request is sent asynchronously at HIGH priority, so the callbacks run after
            // onReceive has returned.
            AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH, "request_tag_profile_info", apiRequest, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject reply) {
                    String profilePicUri;
                    String screenName;
                    String aboutMe;
                    int blogPostCount;
                    int followerCount;
                    // gender starts as null and stays null when the key is absent; each of the
                    // other locals is assigned in both branches.
                    String gender = null;
                    try {
                        // Nothing is read or stored unless the reply reports success.
                        if (AppUtils.isSuccess(reply)) {
                            if (reply.has("blogger_type")) {
                                // blogger_type is stored before the user check below, so it is
                                // written even if the signed-in user has changed in the meantime.
                                AppConstants.setBloggerType(AppUtils.getString(reply, "blogger_type"));
                            }
                            if (reply.has("profile_pic_uri")) {
                                profilePicUri = AppUtils.getUriString(reply, "profile_pic_uri");
                            } else {
                                profilePicUri = null;
                            }
                            if (reply.has("screen_name")) {
                                screenName = AppUtils.getString(reply, "screen_name");
                            } else {
                                screenName = null;
                            }
                            if (reply.has("about_me")) {
                                aboutMe = AppUtils.getString(reply, "about_me");
                            } else {
                                aboutMe = null;
                            }
                            if (reply.has("gender")) {
                                gender = AppUtils.getString(reply, "gender");
                            }
                            if (reply.has("blog_post_cnt")) {
                                blogPostCount = AppUtils.getInteger(reply, "blog_post_cnt");
                            } else {
                                blogPostCount = 0;
                            }
                            if (reply.has("follower_cnt")) {
                                // getInt throws JSONException when the value cannot be read as an
                                // int, which ends the handler before any of the profile fields
                                // below are stored.
                                followerCount = reply.getInt("follower_cnt");
                            } else {
                                followerCount = 0;
                            }
                            int followingCount = reply.has("following_cnt") ? AppUtils.getInteger(reply, "following_cnt") : 0;
                            // state and city are read without a has() check; the stores below skip
                            // them when they are empty.
                            String state = AppUtils.getString(reply, "state");
                            String city = AppUtils.getString(reply, "city");
                            // Stays 0 when date_of_birth_long is absent, and that 0 is stored.
                            long dateOfBirth = 0;
                            if (reply.has("date_of_birth_long")) {
                                dateOfBirth = AppUtils.getLong(reply, "date_of_birth_long");
                            }
                            // Only store the profile if the same user is still signed in
                            if (userId.equals(AppConstants.getUserId())) {
                                // These seven stores run unconditionally, so a missing field
                                // clears the stored value; for example a reply without about_me
                                // sets aboutMe to null.
                                AppConstants.setProfilePicUri(profilePicUri);
                                AppConstants.setScreenName(screenName);
                                AppConstants.setDateOfBirth(dateOfBirth);
                                AppConstants.setAboutMe(aboutMe);
                                AppConstants.setFollowingCount(followingCount);
                                AppConstants.setFollowerCount(followerCount);
                                AppConstants.setBlogPostCount(blogPostCount);
                                if (!TextUtils.isEmpty(gender)) {
                                    AppConstants.setGender(gender);
                                }
                                if (!TextUtils.isEmpty(city)) {
                                    AppConstants.setCity(city);
                                }
                                if (!TextUtils.isEmpty(state)) {
                                    AppConstants.setState(state);
                                }
                                // hasFollowing is only ever set to true here; a count of 0 leaves
                                // an earlier true in place.
                                if (followingCount > 0) {
                                    AppConstants.setHasFollowing(true);
                                }
                                // handle, email and category_desc overwrite stored values only
                                // when their keys are present.
                                if (reply.has("handle")) {
                                    String handle = AppUtils.getString(reply, "handle");
                                    AppConstants.setHandle(handle);
                                }
                                if (reply.has("email")) {
                                    AppConstants.setEmail(AppUtils.getString(reply, "email"));
                                }
                                if (reply.has("category_desc")) {
                                    AppConstants.setCategoryDesc(AppUtils.getString(reply, "category_desc"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request is ignored, and the stored profile is left unchanged.
                @Override
                public final void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only logged.
            e.printStackTrace();
        }
    }
}
