/*
 * The API stand-in's people commands: suggested bloggers, a blogger search, follows with their
 * counts, a blogger's followers and followings, and who liked a post; and the counts and follow
 * status in profile replies. Lists come in pages of PAGE_SIZE, numbered from 1.
 */
package com.welravo.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PeopleApi {

    static final int PAGE_SIZE = 10;

    private final Store store;
    /** Each like's activity id, by post and liker: a like listed first gets the next id. */
    private final Map<Long, Map<Long, Long>> likeIds = new HashMap<>();
    private long nextLikeId = 1;

    PeopleApi(ApiServer server) {
        this.store = server.store;
        server.register("get_suggestions", call -> {
            Store.Account user = call.user();
            List<Store.Account> bloggers = bloggers(user, "");
            bloggers.sort((a, b) -> store.followers(b.id).size() - store.followers(a.id).size());
            return page(call, user, "more_category_list", bloggers);
        });
        server.register("search_blogger", call -> {
            Store.Account user = call.user();
            return page(call, user, "more_blogger_list", bloggers(user, call.need("query").toLowerCase(Locale.ROOT)));
        });
        server.register("follow", this::follow);
        server.register("get_followers", call -> page(call, call.user(), "followers", store.followers(blogger(call).id)));
        server.register("get_followings", call -> page(call, call.user(), "followings", store.following(blogger(call).id)));
        server.register("get_blog_activities", this::likes);
        server.profileFields.add((viewer, of, profile) -> {
            profile.addProperty("follower_cnt", store.followers(of.id).size());
            profile.addProperty("following_cnt", store.following(of.id).size());
            if (viewer.id != of.id) {
                profile.addProperty("follow_status", store.followStatus(viewer.id, of.id));
            }
        });
    }

    /** Other accounts with a profile whose name or handle holds the query. */
    private List<Store.Account> bloggers(Store.Account user, String query) {
        List<Store.Account> list = new ArrayList<>();
        for (Store.Account a : store.accounts()) {
            String name = text(a, "screen_name");
            if (a.id != user.id && !name.isEmpty()
                    && (name + " " + text(a, "handle")).toLowerCase(Locale.ROOT).contains(query)) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * The follow_status the app has now: "F" asks to follow (pending for a profile that is not
     * public), "A" or "G" (also sent for a pending one) to stop following. The reply's "status" is
     * the new follow status, with the blogger's follower count and the user's following count.
     */
    private JsonObject follow(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account user = call.user();
        Store.Account blogger = blogger(call);
        if (blogger.id == user.id) {
            throw new ApiServer.Failure("self_follow", "You can't follow yourself.");
        }
        String sent = call.need("follow_status");
        if (!sent.matches("[FAG]")) {
            throw new ApiServer.Failure("invalid_status", "Unknown follow status " + sent + ".");
        }
        String status = !sent.equals("F") ? "F" : isPublic(blogger) ? "A" : "P";
        store.setFollow(user.id, blogger.id, status);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("follower_cnt", store.followers(blogger.id).size());
        reply.addProperty("following_cnt", store.following(user.id).size());
        return reply;
    }

    /** Who liked a post ("l"), after the like last_activity_id, oldest first. */
    private JsonObject likes(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account user = call.user();
        if (!"l".equals(call.need("activity_type"))) {
            throw new ApiServer.Failure("unknown_activity", "Unknown activity " + call.str("activity_type") + ".");
        }
        long after = Long.parseLong(call.need("last_activity_id"));
        Store.Post post = store.post(Long.parseLong(call.need("blog_id")));
        if (post == null) {
            throw new ApiServer.Failure("post_removed", "This post was removed.");
        }
        JsonArray page = new JsonArray();
        boolean more = false;
        synchronized (store) {
            Map<Long, Long> ids = likeIds.computeIfAbsent(post.id, k -> new HashMap<>());
            ids.keySet().retainAll(post.likes);
            for (long likerId : post.likes) {
                long activityId = ids.computeIfAbsent(likerId, k -> nextLikeId++);
                if (activityId > after && page.size() == PAGE_SIZE) {
                    more = true;
                } else if (activityId > after) {
                    JsonObject entry = entry(user, store.accountById(likerId));
                    entry.addProperty("blogger_activity_id", activityId);
                    entry.addProperty("blog_id", post.id);
                    entry.add("profile_picture_thumbnail_URI", entry.get("profile_pic_uri"));
                    page.add(entry);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_size", PAGE_SIZE);
        data.addProperty("no_more_record", !more);
        data.add("activity_data", page);
        JsonObject reply = new JsonObject();
        reply.add("activity_data", data);
        return reply;
    }

    /** The page the call asks for under key, with "no_more_record" on the last one. */
    private JsonObject page(ApiServer.Call call, Store.Account viewer, String key, List<Store.Account> all)
            throws ApiServer.Failure {
        int page = Math.max(1, Integer.parseInt(call.need("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.add(entry(viewer, all.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.add(key, list);
        reply.addProperty("no_more_record", page * PAGE_SIZE >= all.size());
        return reply;
    }

    /** A blogger as the lists show one, with the viewer's follow status. */
    private JsonObject entry(Store.Account viewer, Store.Account a) {
        JsonObject e = new JsonObject();
        e.addProperty("blogger_id", a.id);
        for (String key : new String[]{"screen_name", "handle", "profile_pic_uri", "category_desc"}) {
            if (a.profile.has(key)) {
                e.add(key, a.profile.get(key));
            }
        }
        e.addProperty("follower_cnt", store.followers(a.id).size());
        e.addProperty("follow_status", store.followStatus(viewer.id, a.id));
        e.addProperty("public_profile", isPublic(a));
        return e;
    }

    private Store.Account blogger(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account a = store.accountById(Long.parseLong(call.need("blogger_id")));
        if (a == null) {
            throw new ApiServer.Failure("unknown_blogger", "This profile does not exist.");
        }
        return a;
    }

    private static boolean isPublic(Store.Account a) {
        JsonElement p = a.profile.get("public_profile");
        return p == null || p.isJsonNull() || p.getAsBoolean();
    }

    private static String text(Store.Account a, String key) {
        JsonElement e = a.profile.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
