package com.welravo.ivchannels.data;

import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.BlogsItemData;

import java.util.HashMap;
import java.util.Map;

/**
 * The posts and bloggers the app keeps while it runs: posts of followed bloggers as last seen
 * (saved through AppUtils after a like, share, comment or repost) and bloggers as last loaded,
 * so that a screen shows the latest copy when it comes back.
 */
public final class BlogRepository {

    private static final Map<Long, BlogsItemData> BLOGS = new HashMap<>();
    private static final Map<Long, BloggerItemData> BLOGGERS = new HashMap<>();
    private static boolean updated;

    private BlogRepository() {
    }

    /** The saved copy of the post, or null. */
    public static synchronized BlogsItemData getBlog(Long blogId) {
        return blogId == null ? null : BLOGS.get(blogId);
    }

    /** The blogger as last loaded, or null. */
    public static synchronized BloggerItemData getBlogger(long bloggerId) {
        return BLOGGERS.get(bloggerId);
    }

    /** Whether any post is saved. */
    public static synchronized boolean isAvailable() {
        return !BLOGS.isEmpty();
    }

    /** Whether a post was saved, changed or deleted since the app started. */
    public static synchronized boolean hasUpdates() {
        return updated;
    }

    public static synchronized void saveBlog(BlogsItemData blog) {
        if (blog != null && blog.getBlogId() != null) {
            BLOGS.put(blog.getBlogId(), blog);
            updated = true;
        }
    }

    public static synchronized void deleteBlogs(Long... blogIds) {
        if (blogIds == null) return;
        for (Long id : blogIds) {
            if (id != null && BLOGS.remove(id) != null) {
                updated = true;
            }
        }
    }

    /** Drops the saved posts of a blogger the user no longer follows. */
    public static synchronized void deleteBlogsOf(long bloggerId) {
        if (BLOGS.values().removeIf(blog -> blog.getBloggerId() != null && blog.getBloggerId() == bloggerId)) {
            updated = true;
        }
    }

    public static synchronized void saveBlogger(BloggerItemData blogger) {
        if (blogger != null) {
            BLOGGERS.put(blogger.getBloggerId(), blogger);
        }
    }
}
