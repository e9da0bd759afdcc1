/*
 * The API stand-in's post commands: the feed (the user's and the followed bloggers' posts and
 * reposts, newest first), a blogger's posts (to one who does not follow the blogger only the
 * newest few), one post, and the actions on a post: "l" likes or
 * takes the like back, "s" reposts (with the text as the quote's comment). Pages come newest
 * first: the newest, those before a post (older) or those just after a post (newer). An action on
 * a repost acts on the post it quotes; any other action goes to the command registered as
 * "blog_action.<action>" (comments). A removed post answers with a message that says so.
 */
package com.welravo.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class FeedApi {

    static final int PAGE_SIZE = 10;
    /** Posts that one who does not follow a blogger sees of them. */
    static final int PREVIEW_SIZE = 3;

    private final ApiServer server;
    private final Store store;
    /** Reposts by the request id they were made under, so that a resent request makes no second one. */
    private final Map<String, Store.Post> reposts = new HashMap<>();

    FeedApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.register("get_feeds", call -> {
            Store.Account viewer = call.user();
            return page(call, viewer, p -> p.blogger == viewer || follows(viewer, p.blogger), Integer.MAX_VALUE);
        });
        server.register("get_blogger_posts", call -> {
            Store.Account viewer = call.user();
            Store.Account of = store.accountById(Long.parseLong(call.need("blogger_id")));
            if (of == null) {
                throw new ApiServer.Failure("unknown_blogger", "This profile does not exist.");
            }
            boolean all = of == viewer || follows(viewer, of);
            return page(call, viewer, p -> p.blogger == of, all ? Integer.MAX_VALUE : PREVIEW_SIZE);
        });
        server.register("get_blog", call -> {
            return blog(call.user(), post(call));
        });
        server.register("blog_action", this::action);
    }

    /**
     * A page of the posts that pass the filter, newest first: the newest, or those older than
     * "before_blog_id", or those just newer than "after_blog_id". Only the newest `visible` posts
     * can be paged to at all.
     */
    private JsonObject page(ApiServer.Call call, Store.Account viewer, Predicate<Store.Post> filter, int visible) {
        List<Store.Post> all = new ArrayList<>();
        synchronized (store) {
            for (int i = store.posts.size() - 1; i >= 0 && all.size() < visible; i--) {
                Store.Post p = store.posts.get(i);
                if (filter.test(p) && !viewer.hiddenPosts.contains(p.id) && (p.quoted == null || store.posts.contains(p.quoted))) {
                    all.add(p);
                }
            }
        }
        String before = call.str("before_blog_id");
        String after = call.str("after_blog_id");
        int from = 0;
        int to = Math.min(all.size(), PAGE_SIZE);
        if (after != null) {
            long id = Long.parseLong(after);
            to = 0;
            while (to < all.size() && all.get(to).id > id) {
                to++;
            }
            from = Math.max(0, to - PAGE_SIZE);
        } else if (before != null) {
            long id = Long.parseLong(before);
            while (from < all.size() && all.get(from).id >= id) {
                from++;
            }
            to = Math.min(all.size(), from + PAGE_SIZE);
        }
        JsonArray blogs = new JsonArray();
        for (Store.Post p : all.subList(from, to)) {
            blogs.add(blog(viewer, p));
        }
        JsonObject reply = new JsonObject();
        reply.add("blogs", blogs);
        reply.addProperty("no_more_record", after != null ? from == 0 : to >= all.size());
        reply.addProperty("page_size", PAGE_SIZE);
        return reply;
    }

    private JsonObject action(ApiServer.Call call) throws ApiServer.Failure {
        String action = call.need("action");
        if (!action.equals("l") && !action.equals("s")) {
            ApiServer.Command other = server.command("blog_action." + action);
            if (other == null) {
                throw new ApiServer.Failure("unknown_action", "Unknown action " + action + ".");
            }
            return other.run(call);
        }
        Store.Account viewer = call.user();
        Store.Post post = post(call).original();
        synchronized (store) {
            if (action.equals("l")) {
                if (!post.likes.remove(viewer.id)) {
                    post.likes.add(viewer.id);
                }
            } else {
                String requestId = call.str("request_id");
                if (requestId == null || !reposts.containsKey(requestId)) {
                    Store.Post repost = store.addPost(viewer, post.kind, null);
                    repost.quoted = post;
                    repost.quoteComment = call.str("text");
                    repost.tagged = call.str("tagged_blogger");
                    post.sharers.add(viewer.id);
                    if (requestId != null) {
                        reposts.put(requestId, repost);
                    }
                }
            }
        }
        return counts(store, viewer, post);
    }

    /** The post that "blog_id" names; refused when there is none (removed) or it quotes a removed one. */
    private Store.Post post(ApiServer.Call call) throws ApiServer.Failure {
        Store.Post post = store.post(Long.parseLong(call.need("blog_id")));
        if (post == null || store.post(post.original().id) == null) {
            throw new ApiServer.Failure("blog_removed", "This post has been removed.");
        }
        return post;
    }

    /** A post's counts and the viewer's own marks, as the app's post parsers read them. */
    static JsonObject counts(Store store, Store.Account viewer, Store.Post post) {
        JsonObject reply = new JsonObject();
        synchronized (store) {
            reply.addProperty("like_cnt", post.likes.size());
            reply.addProperty("comment_cnt", post.commenters.size());
            reply.addProperty("share_cnt", post.sharers.size());
            reply.addProperty("is_self_liked", post.likes.contains(viewer.id));
            reply.addProperty("is_self_commented", post.commenters.contains(viewer.id));
            reply.addProperty("is_self_shared", post.sharers.contains(viewer.id));
        }
        return reply;
    }

    /**
     * A post as the app reads it: the quoted post's content and counts for a repost, with the
     * sharer, the comment and the viewer's follow status of the original blogger.
     */
    JsonObject blog(Store.Account viewer, Store.Post p) {
        Store.Post o = p.original();
        JsonObject blog = counts(store, viewer, o);
        blog.addProperty("blog_id", p.id);
        blog.addProperty("blogger_id", o.blogger.id);
        blog.addProperty("blog_type", o.kind);
        blog.addProperty("creation_date", String.valueOf(o.created));
        addBlogger(blog, "", o.blogger);
        blog.addProperty(o.kind.equals("t") ? "text_blog" : "text_annotation", o.text);
        blog.addProperty("image_uri", o.pictureUrl);
        blog.addProperty("audio_uri", o.audioUrl);
        blog.addProperty("video_uri", o.videoUrl);
        blog.addProperty("duration", o.kind.equals("v") ? o.videoDuration : o.audioDuration);
        blog.addProperty("is_shared", p != o);
        if (p != o) {
            blog.addProperty("sharer_blogger_id", p.blogger.id);
            addBlogger(blog, "sharer_", p.blogger);
            blog.addProperty("shared_comment", p.quoteComment);
            blog.addProperty("shared_date_long", p.created);
            blog.addProperty("shared_blog_id", o.id);
            blog.addProperty("orig_blogger_follow_status", store.followStatus(viewer.id, o.blogger.id));
        }
        blog.addProperty("is_tagged", p.tagged != null);
        blog.addProperty("tagged_blogger", p.tagged);
        return blog;
    }

    private static void addBlogger(JsonObject blog, String prefix, Store.Account blogger) {
        for (String key : new String[]{"screen_name", "profile_pic_uri"}) {
            if (blogger.profile.has(key)) {
                blog.add(prefix + key, blogger.profile.get(key));
            }
        }
    }

    private boolean follows(Store.Account viewer, Store.Account of) {
        return "A".equals(store.followStatus(viewer.id, of.id));
    }
}
