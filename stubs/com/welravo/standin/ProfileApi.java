/*
 * The API stand-in's profile commands: a profile's post count, and the actions of a blogger's post
 * list that go through "blog_action": "d" deletes one's own post or repost, "h" hides a post from
 * the user's lists, "r" reports a post. (A profile and its update with a picture are SignInApi's,
 * the post pages FeedApi's.)
 */
package com.welravo.standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class ProfileApi {

    private final Store store;
    /** Who reported each post. */
    private final Map<Long, Set<Long>> reports = new HashMap<>();

    ProfileApi(ApiServer server) {
        this.store = server.store;
        server.profileFields.add((viewer, of, profile) -> {
            int count = 0;
            synchronized (store) {
                for (Store.Post p : store.posts) {
                    if (p.blogger == of) {
                        count++;
                    }
                }
            }
            profile.addProperty("blog_post_cnt", count);
        });
        server.register("blog_action.d", call -> {
            Store.Account user = call.user();
            Store.Post post = post(call);
            if (post.blogger != user) {
                throw new ApiServer.Failure("not_owner", "You can delete only your own posts.");
            }
            store.removePost(post);
            return message("Your post is deleted.");
        });
        server.register("blog_action.h", call -> {
            Store.Account user = call.user();
            user.hiddenPosts.add(post(call).id);
            return message("The post is hidden.");
        });
        server.register("blog_action.r", call -> {
            Store.Account user = call.user();
            Store.Post post = post(call);
            synchronized (reports) {
                reports.computeIfAbsent(post.id, id -> new LinkedHashSet<>()).add(user.id);
            }
            return message("The post is reported.");
        });
    }

    private Store.Post post(ApiServer.Call call) throws ApiServer.Failure {
        Store.Post post = store.post(Long.parseLong(call.need("blog_id")));
        if (post == null) {
            throw new ApiServer.Failure("blog_removed", "This post has been removed.");
        }
        return post;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }
}
