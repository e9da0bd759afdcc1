package com.welravo.ivchannels.controller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.model.ProfileUpdater;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.controller.BaseController;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONObject;

/**
 * Signs the user in: joins a mobile number, asks for and checks the one-time PIN, starts a forgotten
 * password, signs in with a password and fetches the user's profile. The sign-in steps tell the
 * observing screen "ok", the server's next step ("otp_sent", "pwd_set", "set_primary_pwd") or the
 * error's text; a profile fetch tells it a CommonResponse under the screen's request code.
 */
public class AuthController extends BaseController {

    private static final String SERVER_URL = "https://channels.example/vb";

    /**
     * Joins the number: the server answers which step comes next.
     */
    public void joinUser(String mobileNumber, String countryCode) {
        send(RequestFactory.createJoinRequest(mobileNumber, countryCode), reply -> deliver(reply.optString("action")));
    }

    public void requestOtp() {
        send(RequestFactory.createResendPinRequest(AppConstants.getMobileNumber(), "otp"), reply -> deliver("ok"));
    }

    public void requestSms() {
        send(RequestFactory.createResendPinRequest(AppConstants.getMobileNumber(), "sms"), reply -> deliver("ok"));
    }

    /**
     * Checks the PIN sent to the joined number; the device's push token goes with it.
     */
    public void verifyUser(String pin) {
        send(RequestFactory.createVerifyUserRequest(AppConstants.getMobileNumber(), pin, AppConstants.getFcmToken()),
                reply -> startSession(reply, null));
    }

    /**
     * Checks the PIN sent for a forgotten password; the session it opens lets a new password be set.
     */
    public void verifyForgotPasswordPin(String loginId, String pin) {
        send(RequestFactory.createVerifyPinRequest(loginId, pin), reply -> startSession(reply, null));
    }

    public void signIn(String mobileNumber, String password) {
        send(RequestFactory.createSignInRequest(mobileNumber, password, AppConstants.getFcmToken()),
                reply -> startSession(reply, password));
    }

    /**
     * Asks for a PIN to the stored number to set a new password.
     */
    public void sendPasswordRequest() {
        send(RequestFactory.createForgotPasswordRequest(AppConstants.getMobileNumber()), reply -> deliver("ok"));
    }

    public void fetchUserProfile(int requestCode, Long userId) {
        fetchProfile(requestCode, userId);
    }

    public void fetchUserInfo(int requestCode, Long userId) {
        fetchProfile(requestCode, userId);
    }

    /**
     * Fetches the user's profile and stores it.
     */
    public void fetchProfile(final int requestCode, Long userId) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, "request_tag_profile_info",
                RequestFactory.getProfileInfoRequest(userId), reply -> {
                    ProfileUpdater.saveProfile(reply);
                    deliver(new CommonResponse(requestCode, reply));
                }, error -> {
                    CommonResponse response = new CommonResponse(requestCode, null, error);
                    response.setMessage(AppUtils.getVolleyErrorMessage(error));
                    deliver(response);
                });
    }

    /**
     * Keeps the session the server opened: the user counts as signed in from here, through the
     * onboarding that may follow.
     */
    private void startSession(JSONObject reply, String password) {
        AppConstants.setUserId(reply.optLong("user_id"));
        AppConstants.setSessionId(reply.optString("session_id"));
        AppConstants.setLoggedIn(true);
        AppConstants.setPasswordSet(reply.optBoolean("pwd_set"));
        if (password != null) {
            AppConstants.setPassword(password);
        }
        deliver("ok");
    }

    private void send(ApiRequest request, Response.Listener<JSONObject> listener) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, "request_tag_sign_in", request, listener,
                error -> deliver(AppUtils.getVolleyErrorMessage(error)));
    }

    private void deliver(Object result) {
        setChanged();
        notifyObservers(result);
    }
}
