package com.welravo.ivchannels.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.CommonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Takes the reply to a profile update (JSON, or the raw reply of an upload): stores the saved
 * profile and tells the updater's observers, under the profile request's code unless given one.
 */
public final class ProfileUpdater$1 implements Response.Listener<JSONObject> {

    private final ProfileUpdater updater;
    private final Context context;
    private final int requestCode;

    public ProfileUpdater$1(ProfileUpdater updater, Context context) {
        this(updater, context, 2);
    }

    ProfileUpdater$1(ProfileUpdater updater, Context context, int requestCode) {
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
