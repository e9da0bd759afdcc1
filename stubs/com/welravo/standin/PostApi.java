/*
 * The API stand-in's posting commands: a new post with the media uploaded with it ("create_post",
 * whose files come as the upload's parts "image", "audio", "video" and "thumbnail"), and the
 * bloggers one can tag in a quote ("get_handle_list"), in pages of PAGE_SIZE numbered from 1.
 */
package com.welravo.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class PostApi {

    static final int PAGE_SIZE = 10;

    private final Store store;

    PostApi(ApiServer server) {
        this.store = server.store;
        server.register("create_post", this::createPost);
        server.register("get_handle_list", this::handles);
    }

    /** A post of the kind with its text and media; refused when the kind's content is missing. */
    private JsonObject createPost(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account user = call.user();
        String kind = call.need("blog_type");
        String text = call.str("text");
        String picture = call.str(kind.equals("v") ? "thumbnail_url" : "image_url");
        boolean complete;
        switch (kind) {
            case "t":
                complete = text != null && !text.trim().isEmpty();
                break;
            case "i":
                complete = call.str("image_url") != null;
                break;
            case "a":
                complete = call.str("audio_url") != null;
                break;
            case "v":
                complete = call.str("video_url") != null;
                break;
            default:
                throw new ApiServer.Failure("unknown_blog_type", "Unknown kind of post " + kind + ".");
        }
        if (!complete) {
            throw new ApiServer.Failure("empty_post", "The post has no content.");
        }
        int seconds = (int) ((Long.parseLong(call.str("duration") == null ? "0" : call.str("duration")) + 500) / 1000);
        Store.Post post = store.addPost(user, kind, text);
        synchronized (store) {
            post.pictureUrl = picture;
            post.audioUrl = call.str("audio_url");
            post.videoUrl = call.str("video_url");
            if (kind.equals("v")) {
                post.videoDuration = seconds;
            } else if (post.audioUrl != null) {
                post.audioDuration = seconds;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("blog_id", post.id);
        return reply;
    }

    /** The other bloggers with a name, by name, under "handle_list". */
    private JsonObject handles(ApiServer.Call call) throws ApiServer.Failure {
        Store.Account user = call.user();
        int page = Math.max(1, Integer.parseInt(call.need("page")));
        List<Store.Account> all = new ArrayList<>();
        for (Store.Account a : store.accounts()) {
            if (a.id != user.id && a.profile.has("screen_name")) {
                all.add(a);
            }
        }
        all.sort((a, b) -> a.profile.get("screen_name").getAsString()
                .compareToIgnoreCase(b.profile.get("screen_name").getAsString()));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("blogger_id", all.get(i).id);
            for (String key : new String[]{"screen_name", "handle", "profile_pic_uri"}) {
                if (all.get(i).profile.has(key)) {
                    entry.add(key, all.get(i).profile.get(key));
                }
            }
            list.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("handle_list", list);
        reply.addProperty("no_more_record", page * PAGE_SIZE >= all.size());
        return reply;
    }
}
