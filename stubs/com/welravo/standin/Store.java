/*
 * The API stand-in's memory: accounts by mobile number, sign-in sessions, uploaded media and posts.
 * A one-time PIN is printed to the log in place of an SMS and kept here for tests to read.
 */
package com.welravo.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static class Account {
        public final long id;
        public final String mobileNumber;
        public String countryCode;
        public String password;
        public String deviceToken;
        /** Push notifications for all topics, and the bloggers whose posts are not pushed. */
        public boolean pushEnabled = true;
        public final Set<Long> mutedBloggers = new LinkedHashSet<>();
        /** The posts the user hid from their lists. */
        public final Set<Long> hiddenPosts = new LinkedHashSet<>();
        /** The profile as the server answers it (screen_name, gender, date_of_birth_long, ...). */
        public final JsonObject profile = new JsonObject();
        String pin;

        Account(long id, String mobileNumber) {
            this.id = id;
            this.mobileNumber = mobileNumber;
        }
    }

    public static class Media {
        public final String contentType;
        public final byte[] data;

        Media(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /**
     * A post: text ("t"), picture ("i", optionally with a voice clip), audio ("a") or video ("v").
     * A repost has the post it quotes and the sharer's comment. Ids grow with time, so a newer
     * post has a higher id. Durations are in seconds.
     */
    public static class Post {
        public final long id;
        public final Account blogger;
        public final long created = System.currentTimeMillis();
        public String kind = "t";
        public String text;
        public String pictureUrl;
        public String audioUrl;
        public String videoUrl;
        public int audioDuration;
        public int videoDuration;
        /** Who liked it. */
        public final Set<Long> likes = new LinkedHashSet<>();
        /** Who reposted it (plainly or with a comment), one entry a repost. */
        public final List<Long> sharers = new ArrayList<>();
        public Post quoted;
        public String quoteComment;
        /** The bloggers a quote tags, as the text that names them; null when none. */
        public String tagged;
        /** Who commented, one entry a comment; its size is the comment count. */
        public final List<Long> commenters = new ArrayList<>();
        /** The comments, oldest first (see addComment). */
        public final List<Comment> comments = new ArrayList<>();

        Post(long id, Account blogger) {
            this.id = id;
            this.blogger = blogger;
        }

        /** The post itself, or for a repost the post it quotes: likes, shares and comments go there. */
        public Post original() {
            return quoted != null ? quoted : this;
        }
    }

    /** All posts, oldest first; a removed post leaves the list. */
    public final List<Post> posts = new ArrayList<>();
    /** Post ids are never reused, not even by another server in the same process (the app keeps posts by id). */
    private static long nextPostId = 1;

    public synchronized Post addPost(Account blogger, String kind, String text) {
        Post post;
        synchronized (Store.class) {
            post = new Post(nextPostId++, blogger);
        }
        post.kind = kind;
        post.text = text;
        posts.add(post);
        return post;
    }

    /** The post with the id, null when there is none or it was removed. */
    public synchronized Post post(long id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    public synchronized void removePost(Post post) {
        posts.remove(post);
    }

    /** A comment on a post: a text ("t"), or a voice clip ("a": its media URL and length in seconds). */
    public static class Comment {
        public final long id;
        public final Account author;
        public final long created = System.currentTimeMillis();
        public final String type;
        public final String text;
        public final String mediaUrl;
        public final int seconds;

        Comment(long id, Account author, String type, String text, String mediaUrl, int seconds) {
            this.id = id;
            this.author = author;
            this.type = type;
            this.text = text;
            this.mediaUrl = mediaUrl;
            this.seconds = seconds;
        }
    }

    private long nextCommentId = 1;

    /** Adds the author's comment to the post (the post itself, not a repost of it), counted in its commenters. */
    public synchronized Comment addComment(Post post, Account author, String type, String text, String mediaUrl, int seconds) {
        Comment comment = new Comment(nextCommentId++, author, type, text, mediaUrl, seconds);
        post.comments.add(comment);
        post.commenters.add(author.id);
        return comment;
    }

    /** A follow: "A" accepted, or "P" pending (asked of a blogger whose profile is not public). */
    public static class Follow {
        public final long follower;
        public final long blogger;
        public final String status;

        Follow(long follower, long blogger, String status) {
            this.follower = follower;
            this.blogger = blogger;
            this.status = status;
        }
    }

    /** Who follows whom, oldest follow first. */
    private final List<Follow> follows = new ArrayList<>();

    /** The follower's status for the blogger: "A", "P", or "F" when not following. */
    public synchronized String followStatus(long follower, long blogger) {
        for (Follow f : follows) {
            if (f.follower == follower && f.blogger == blogger) {
                return f.status;
            }
        }
        return "F";
    }

    /** Starts or changes a follow ("A" or "P"), or ends it ("F"). */
    public synchronized void setFollow(long follower, long blogger, String status) {
        follows.removeIf(f -> f.follower == follower && f.blogger == blogger);
        if (!"F".equals(status)) {
            follows.add(new Follow(follower, blogger, status));
        }
    }

    /** The accepted followers of the blogger, oldest first. */
    public synchronized List<Account> followers(long blogger) {
        List<Account> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.blogger == blogger && "A".equals(f.status)) {
                list.add(accountById(f.follower));
            }
        }
        return list;
    }

    /** The bloggers the follower follows (accepted), oldest first. */
    public synchronized List<Account> following(long follower) {
        List<Account> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.follower == follower && "A".equals(f.status)) {
                list.add(accountById(f.blogger));
            }
        }
        return list;
    }

    /** All accounts, in the order they joined. */
    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    private final Map<String, Media> media = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1001;

    public synchronized Account account(String mobileNumber) {
        return mobileNumber == null ? null : accounts.get(mobileNumber);
    }

    public synchronized Account accountById(long id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account createAccount(String mobileNumber) {
        return accounts.computeIfAbsent(mobileNumber, number -> new Account(nextId++, number));
    }

    /** A new one-time PIN for the account, "sent" by printing it. */
    public synchronized void sendPin(Account account) {
        account.pin = String.format("%04d", random.nextInt(10000));
        System.out.println("PIN for " + account.mobileNumber + ": " + account.pin);
    }

    /** The PIN last sent to the number and not used yet, null if none. */
    public synchronized String pin(String mobileNumber) {
        Account a = accounts.get(mobileNumber);
        return a == null ? null : a.pin;
    }

    /** True once for the PIN last sent: a used PIN is gone. */
    public synchronized boolean usePin(Account account, String pin) {
        if (account.pin == null || !account.pin.equals(pin)) {
            return false;
        }
        account.pin = null;
        return true;
    }

    public synchronized String openSession(Account account) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, account);
        return id;
    }

    public synchronized Account sessionAccount(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public synchronized void closeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public synchronized boolean hasSession(Account account) {
        return sessions.containsValue(account);
    }

    public synchronized String putMedia(String contentType, byte[] data) {
        String id = String.valueOf(media.size() + 1);
        media.put(id, new Media(contentType, data));
        return id;
    }

    public synchronized Media media(String id) {
        return media.get(id);
    }
}
