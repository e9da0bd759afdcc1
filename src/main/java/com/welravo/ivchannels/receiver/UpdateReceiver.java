package com.welravo.ivchannels.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.controller.AuthController;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context mContext, Intent intent) {
        new StringBuilder("onReceive onReceive  ").append(intent.getAction());
        try {
            new AuthController();
            Long noteTypeFileLike = AppConstants.getUserId();
            ApiRequest apiRequest = RequestFactory.getProfileInfoRequest(noteTypeFileLike);
            AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH, "request_tag_profile_info", apiRequest, new Response.Listener() {
                @Override
                public final void onResponse(Object response) {
                    String strProficPicUriLike;
                    String screenName;
                    String aboutMeLike;
                    int likeProfileSize;
                    int notesLike;
                    String strBirthJoinedLike = null;
                    JSONObject job = (JSONObject) response;
                    try {
                        new StringBuilder("getProfileInfo getProfileInfo  ").append(job);
                        if (AppUtils.isSuccess(job)) {
                            if (job.has("blogger_type")) {
                                AppConstants.setBloggerType(AppUtils.getString(job, "blogger_type"));
                            }
                            if (job.has("profile_pic_uri")) {
                                strProficPicUriLike = AppUtils.getUriString(job, "profile_pic_uri");
                            } else {
                                strProficPicUriLike = null;
                            }
                            if (job.has("screen_name")) {
                                screenName = AppUtils.getString(job, "screen_name");
                            } else {
                                screenName = null;
                            }
                            if (job.has("about_me")) {
                                aboutMeLike = AppUtils.getString(job, "about_me");
                            } else {
                                aboutMeLike = null;
                            }
                            job.has("location");
                            if (job.has("gender")) {
                                strBirthJoinedLike = AppUtils.getString(job, "gender");
                            }
                            if (job.has("blog_post_cnt")) {
                                likeProfileSize = AppUtils.getInteger(job, "blog_post_cnt");
                            } else {
                                likeProfileSize = 0;
                            }
                            if (job.has("follower_cnt")) {
                                notesLike = job.getInt("follower_cnt");
                            } else {
                                notesLike = 0;
                            }
                            int followingCount = job.has("following_cnt") ? AppUtils.getInteger(job, "following_cnt") : 0;
                            String stateNameLike = AppUtils.getString(job, "state");
                            String strCity = AppUtils.getString(job, "city");
                            long dateOfBirthLike = 0;
                            if (job.has("date_of_birth_long")) {
                                dateOfBirthLike = AppUtils.getLong(job, "date_of_birth_long");
                            }
                            // Only store the profile if the same user is still signed in
                            if (noteTypeFileLike.equals(AppConstants.getUserId())) {
                                AppConstants.setProfilePicUri(strProficPicUriLike);
                                AppConstants.setScreenName(screenName);
                                AppConstants.setDateOfBirth(dateOfBirthLike);
                                AppConstants.setAboutMe(aboutMeLike);
                                AppConstants.setFollowingCount(followingCount);
                                AppConstants.setFollowerCount(notesLike);
                                AppConstants.setBlogPostCount(likeProfileSize);
                                if (!TextUtils.isEmpty(strBirthJoinedLike)) {
                                    AppConstants.setGender(strBirthJoinedLike);
                                }
                                if (!TextUtils.isEmpty(strCity)) {
                                    AppConstants.setCity(strCity);
                                }
                                if (!TextUtils.isEmpty(stateNameLike)) {
                                    AppConstants.setState(stateNameLike);
                                }
                                if (followingCount > 0) {
                                    AppConstants.setHasFollowing(true);
                                }
                                if (job.has("handle")) {
                                    String strChannelNameLike = AppUtils.getString(job, "handle");
                                    AppConstants.getHandle();
                                    AppConstants.setHandle(strChannelNameLike);
                                }
                                if (job.has("email")) {
                                    AppConstants.setEmail(AppUtils.getString(job, "email"));
                                }
                                if (job.has("category_desc")) {
                                    AppConstants.setCategoryDesc(AppUtils.getString(job, "category_desc"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
