/*
 * The API stand-in's settings commands: push notifications (all on or off, and per followed
 * blogger, also shown in the pages of followings) and the social accounts that posts are shared
 * to. Facebook and Twitter are sign-in services that can't be had: their connect page is a plain
 * stand-in page here, and opening it as the signed-in user connects the account. Sign-out and the
 * device's push token are SignInApi's.
 */
package com.welravo.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SettingsApi {

    private static final Map<String, String> NETWORKS = Map.of("fb", "Facebook", "tw", "Twitter");

    private final Store store;
    /** Per account id: the networks connected, and those that posts are shared to. */
    private final Map<Long, Set<String>> connected = new HashMap<>();
    private final Map<Long, Set<String>> posting = new HashMap<>();

    SettingsApi(ApiServer server) {
        this.store = server.store;
        server.register("set_push", call -> {
            Store.Account account = call.user();
            account.pushEnabled = Boolean.parseBoolean(call.need("is_push_enabled"));
            return push(account);
        });
        server.register("set_blogger_push", this::setBloggerPush);
        ApiServer.Command followings = server.command("get_followings");
        server.register("get_followings", call -> withPush(call.user(), followings.run(call)));
        server.register("get_social_status", call -> status(call.user()));
        server.register("disconnect_social", call -> {
            Store.Account account = call.user();
            String network = network(call);
            set(connected, account).remove(network);
            set(posting, account).remove(network);
            return status(account);
        });
        server.register("set_social_post", call -> {
            Store.Account account = call.user();
            String network = network(call);
            if (!set(connected, account).contains(network)) {
                throw new ApiServer.Failure("not_connected", "Connect " + NETWORKS.get(network) + " first.");
            }
            if (Boolean.parseBoolean(call.need("enabled"))) {
                set(posting, account).add(network);
            } else {
                set(posting, account).remove(network);
            }
            return status(account);
        });
        server.registerPage("/connect/facebook", query -> connect(query, "fb"));
        server.registerPage("/connect/twitter", query -> connect(query, "tw"));
    }

    private JsonObject setBloggerPush(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account account = call.user();
        boolean enabled = Boolean.parseBoolean(call.need("is_push_enabled"));
        JsonElement ids = call.body.get("blogger_ids");
        if (ids == null || !ids.isJsonArray()) {
            throw new ApiServer.Failure("missing_field", "Missing blogger_ids.");
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            if (store.accountById(id.getAsLong()) == null) {
                throw new ApiServer.Failure("unknown_blogger", "This profile does not exist.");
            }
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            if (enabled) {
                account.mutedBloggers.remove(id.getAsLong());
            } else {
                account.mutedBloggers.add(id.getAsLong());
            }
        }
        return push(account);
    }

    /** A page of followings with the user's push setting for all topics and for each blogger. */
    private static JsonObject withPush(Store.Account user, JsonObject reply) {
        for (JsonElement row : reply.getAsJsonArray("followings")) {
            JsonObject blogger = row.getAsJsonObject();
            blogger.addProperty("is_push_enabled", !user.mutedBloggers.contains(blogger.get("blogger_id").getAsLong()));
        }
        reply.addProperty("is_push_enabled", user.pushEnabled);
        return reply;
    }

    /** The reply of a push setting: the user's setting for all topics. */
    private static JsonObject push(Store.Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("is_push_enabled", account.pushEnabled);
        return reply;
    }

    private JsonObject status(Store.Account account) {
        JsonObject reply = new JsonObject();
        for (String network : NETWORKS.keySet()) {
            reply.addProperty(network + "_connected", set(connected, account).contains(network));
            reply.addProperty(network + "_post", set(posting, account).contains(network));
        }
        return reply;
    }

    private static String network(ApiServer.Call call) throws ApiServer.Failure {
        String network = call.need("network");
        if (!NETWORKS.containsKey(network)) {
            throw new ApiServer.Failure("unknown_network", "Unknown network " + network + ".");
        }
        return network;
    }

    private synchronized Set<String> set(Map<Long, Set<String>> map, Store.Account account) {
        return map.computeIfAbsent(account.id, id -> new HashSet<>());
    }

    /** The network's sign-in, standing in: the signed-in user that the query names connects. */
    private String connect(Map<String, String> query, String network) throws ApiServer.Failure {
        Store.Account account = store.sessionAccount(query.get("session_id"));
        if (account == null || !String.valueOf(account.id).equals(query.get("user_id"))) {
            throw new ApiServer.Failure("session_expired", "Your session has expired. Please sign in again.");
        }
        set(connected, account).add(network);
        return NETWORKS.get(network) + " is connected. Go back to the app.";
    }
}
