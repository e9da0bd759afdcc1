/*
 * The API stand-in's comment commands: the comments on a post, a page at a time newest first (the
 * newest, or those older than "before_comment_id"), and a new comment ("blog_action" with action
 * "c", which FeedApi hands on here): a text ("comment_type" "t") or a voice clip ("a") uploaded
 * with it as the upload's file, which GET /vb/media/<id> then serves. A resent request (same
 * "request_id") makes no second comment. The reply to a comment carries the post's counts.
 */
package com.welravo.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class CommentsApi {

    private final Store store;
    /** The comments by the request id they were made under, so that a resent request makes no second one. */
    private final Map<String, Store.Comment> byRequest = new HashMap<>();

    CommentsApi(ApiServer server) {
        this.store = server.store;
        server.register("get_blog_comments", this::page);
        server.register("blog_action.c", this::comment);
    }

    private JsonObject page(ApiServer.Call call) throws ApiServer.Failure {
        call.user();
        Store.Post post = post(call);
        long before = Long.parseLong(call.need("before_comment_id"));
        int size = Math.max(1, Integer.parseInt(call.need("page_size")));
        JsonArray page = new JsonArray();
        boolean more = false;
        synchronized (store) {
            for (int i = post.comments.size() - 1; i >= 0; i--) {
                Store.Comment c = post.comments.get(i);
                if (before > 0 && c.id >= before) {
                    continue;
                }
                if (page.size() == size) {
                    more = true;
                    break;
                }
                page.add(entry(post, c));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("no_more_record", !more);
        data.add("activity_data", page);
        JsonObject reply = new JsonObject();
        reply.add("activity_data", data);
        return reply;
    }

    private JsonObject comment(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account viewer = call.user();
        Store.Post post = post(call);
        String type = "a".equals(call.str("comment_type")) ? "a" : "t";
        String text = call.str("text") == null ? "" : call.str("text").trim();
        String mediaUrl = call.str("media_url");
        if (type.equals("t") && text.isEmpty()) {
            throw new ApiServer.Failure("empty_comment", "Please write a comment.");
        }
        if (type.equals("a") && mediaUrl == null) {
            throw new ApiServer.Failure("no_file", "The voice comment did not arrive.");
        }
        synchronized (store) {
            String requestId = call.str("request_id");
            if (requestId == null || !byRequest.containsKey(requestId)) {
                String duration = call.str("duration");
                Store.Comment c = store.addComment(post, viewer, type, text, mediaUrl,
                        duration == null ? 0 : (int) (Long.parseLong(duration) / 1000));
                if (requestId != null) {
                    byRequest.put(requestId, c);
                }
            }
            return FeedApi.counts(store, viewer, post);
        }
    }

    /** The post that "blog_id" names (for a repost, the post it quotes); refused when removed. */
    private Store.Post post(ApiServer.Call call) throws ApiServer.Failure {
        Store.Post post = store.post(Long.parseLong(call.need("blog_id")));
        if (post == null || store.post(post.original().id) == null) {
            throw new ApiServer.Failure("blog_removed", "This post has been removed.");
        }
        return post.original();
    }

    private static JsonObject entry(Store.Post post, Store.Comment c) {
        JsonObject e = new JsonObject();
        e.addProperty("blogger_activity_id", c.id);
        e.addProperty("blogger_id", c.author.id);
        e.addProperty("blog_id", post.id);
        e.addProperty("activity_type", "c");
        e.addProperty("comments", c.text);
        e.add("screen_name", c.author.profile.get("screen_name"));
        e.add("profile_picture_thumbnail_URI", c.author.profile.get("profile_pic_uri"));
        e.addProperty("creation_date", String.valueOf(c.created));
        e.addProperty("activity_date_long", String.valueOf(c.created));
        e.addProperty("comments_type", c.type);
        e.addProperty("comments_duration", c.seconds);
        e.addProperty("like_cnt", 0);
        e.addProperty("blog_comment_vbc_uri", c.mediaUrl);
        e.addProperty("comment_liked", false);
        e.addProperty("public_profile", true);
        return e;
    }
}
