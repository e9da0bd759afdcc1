/*
 * The API stand-in's sign-in commands: joining by mobile number with a one-time PIN, passwords,
 * sign-in and sign-out, the device's push token, and the user's profile.
 */
package com.welravo.standin;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class SignInApi {

    private static final List<String> PROFILE_KEYS = Arrays.asList("screen_name", "handle", "email", "about_me",
            "gender", "date_of_birth_long", "city", "state");

    private final ApiServer server;
    private final Store store;

    SignInApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.register("join_user", this::join);
        server.register("resend_pin", call -> {
            store.sendPin(known(call.need("mobile_number")));
            return new JsonObject();
        });
        server.register("verify_user", this::verifyUser);
        server.register("forgot_password", call -> {
            store.sendPin(known(call.need("mobile_number")));
            return new JsonObject();
        });
        server.register("verify_pin", this::verifyPin);
        server.register("set_password", this::setPassword);
        server.register("sign_in", this::signIn);
        server.register("sign_out", call -> {
            call.user();
            store.closeSession(call.str("session_id"));
            return new JsonObject();
        });
        server.register("update_device_info", call -> {
            call.user().deviceToken = call.need("device_token");
            return new JsonObject();
        });
        server.register("get_profile", call -> {
            Store.Account of = store.accountById(Long.parseLong(call.need("blogger_id")));
            if (of == null) {
                throw new ApiServer.Failure("unknown_blogger", "This profile does not exist.");
            }
            return profile(call.user(), of);
        });
        server.register("update_profile", this::updateProfile);
    }

    /**
     * A known number with a password goes on to the password; one signed in elsewhere without a
     * password must set one first; anyone else gets a PIN (a new number becomes an account).
     */
    private JsonObject join(ApiServer.Call call) throws ApiServer.Failure {
        String number = call.need("mobile_number");
        if (!number.matches("\\d{6,15}")) {
            throw new ApiServer.Failure("invalid_number", "Enter a valid mobile number.");
        }
        Store.Account account = store.createAccount(number);
        account.countryCode = call.str("country_code");
        JsonObject reply = new JsonObject();
        if (account.password != null) {
            reply.addProperty("action", "pwd_set");
        } else if (store.hasSession(account)) {
            reply.addProperty("action", "set_primary_pwd");
        } else {
            store.sendPin(account);
            reply.addProperty("action", "otp_sent");
        }
        reply.addProperty("user_id", account.id);
        return reply;
    }

    private JsonObject verifyUser(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account account = checkPin(known(call.need("mobile_number")), call.need("pin"));
        account.deviceToken = call.str("device_token");
        return session(account);
    }

    /** The PIN of a forgotten password; the account is named by its mobile number or its user id. */
    private JsonObject verifyPin(ApiServer.Call call) throws ApiServer.Failure {
        String loginId = call.need("login_id");
        Store.Account account = store.account(loginId);
        if (account == null && loginId.matches("\\d{1,18}")) {
            account = store.accountById(Long.parseLong(loginId));
        }
        if (account == null) {
            throw new ApiServer.Failure("unknown_number", "No account has this mobile number.");
        }
        return session(checkPin(account, call.need("pin")));
    }

    /** A change names the current password as "old_password", which must match; after a PIN it is set without. */
    private JsonObject setPassword(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account account = call.user();
        String password = call.need("password");
        if (password.length() < 6) {
            throw new ApiServer.Failure("short_password", "The password must have at least 6 characters.");
        }
        if (call.str("old_password") != null && !call.str("old_password").equals(account.password)) {
            throw new ApiServer.Failure("wrong_password", "Current password is incorrect.");
        }
        account.password = password;
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Your password is set.");
        return reply;
    }

    private JsonObject signIn(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account account = known(call.need("mobile_number"));
        if (account.password == null) {
            throw new ApiServer.Failure("no_password", "Set a password for this number first.");
        }
        if (!account.password.equals(call.str("password"))) {
            throw new ApiServer.Failure("wrong_password", "The password is not correct.");
        }
        if (call.str("device_token") != null) {
            account.deviceToken = call.str("device_token");
        }
        return session(account);
    }

    /** Takes the fields given; a picture comes as the "media_id" of its upload. */
    private JsonObject updateProfile(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account account = call.user();
        String gender = call.str("gender");
        if (gender != null && !gender.matches("[MFO]")) {
            throw new ApiServer.Failure("invalid_gender", "Choose a gender.");
        }
        for (String key : PROFILE_KEYS) {
            if (call.body.has(key) && !call.body.get(key).isJsonNull()) {
                account.profile.add(key, call.body.get(key));
            }
        }
        if (call.str("media_id") != null) {
            account.profile.addProperty("profile_pic_uri", call.mediaUrl(call.str("media_id")));
        }
        JsonObject reply = profile(account, account);
        reply.addProperty("message", "Your profile is updated.");
        return reply;
    }

    private Store.Account known(String number) throws ApiServer.Failure {
        Store.Account account = store.account(number);
        if (account == null) {
            throw new ApiServer.Failure("unknown_number", "No account has this mobile number.");
        }
        return account;
    }

    private Store.Account checkPin(Store.Account account, String pin) throws ApiServer.Failure {
        if (!store.usePin(account, pin)) {
            throw new ApiServer.Failure("invalid_pin", "The PIN is not correct.");
        }
        return account;
    }

    private JsonObject session(Store.Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("user_id", account.id);
        reply.addProperty("session_id", store.openSession(account));
        reply.addProperty("pwd_set", account.password != null);
        return reply;
    }

    private JsonObject profile(Store.Account viewer, Store.Account of) {
        JsonObject reply = of.profile.deepCopy();
        reply.addProperty("blogger_id", of.id);
        for (ApiServer.ProfileField field : server.profileFields) {
            field.add(viewer, of, reply);
        }
        return reply;
    }
}
