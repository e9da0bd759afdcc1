package com.welravo.ivchannels.loader;

import com.android.volley.Request;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.model.DataModel;
import com.welravo.lib.network.ApiRequest;

import java.util.List;

/**
 * Loads pages for the screen that observes it: suggested bloggers ("more_category_list"), bloggers
 * matching a search ("more_blogger_list") and the activities on a post ("activity_data"). Each
 * result reaches the observers as a CommonResponse under request code 1, with the reply or the
 * request's error; a quote's repost and the bloggers one can tag come under codes 101 and 102.
 */
public class BloggerSearchLoader extends DataModel {

    private static final String SERVER_URL = "https://channels.example/vb";
    private static final int PAGE_REQUEST_CODE = 1;
    public static final int COMMENTS_REQUEST_CODE = 100;

    /** A page (1-based) of suggested bloggers. */
    public void loadPage(int page) {
        send("request_tag_pull_blogger_list", RequestFactory.createSuggestionsRequest(page));
    }

    public void fetchPage(int page) {
        loadPage(page);
    }

    /** A page (1-based) of the bloggers whose name or handle holds the query. */
    public void search(String query, int page) {
        send("request_tag_blogger_search", RequestFactory.createSearchRequest(query, page));
    }

    /** The next page of the activities of one kind ("l" likes) on a post, after lastActivityId. */
    public void fetchActivities(long blogId, String activityType, long lastActivityId) {
        send("request_tag_pull_like_list", RequestFactory.createActivitiesRequest(blogId, activityType, lastActivityId));
    }

    /** A page (1-based) of the bloggers one can tag ("handle_list"), under request code 102. */
    public void loadTagHandles(int page) {
        send(102, "request_tag_pull_handle_list", RequestFactory.createHandleListRequest(page));
    }

    /**
     * Reposts the post with the comment and names the tagged bloggers, under request code 101; sent
     * once under requestId, so that a resend makes no second repost.
     */
    public void repost(String requestId, long blogId, String comment, List<DiscoverUser> tagged) {
        StringBuilder names = new StringBuilder();
        for (DiscoverUser user : tagged) {
            names.append(names.length() > 0 ? ", " : "").append(user.getUserName());
        }
        send(101, "request_tag_quote_post", RequestFactory.createRepostRequest(requestId, blogId, "s", comment)
                .put("tagged_blogger", names.length() > 0 ? names.toString() : null));
    }

    private void send(final int requestCode, final String tag, ApiRequest request) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, tag, request,
                reply -> deliver(new CommonResponse(requestCode, tag, reply)),
                error -> deliver(new CommonResponse(requestCode, tag, error)));
    }

    /**
     * A page (AppUtils.commentsPageSize) of the comments on a post, newest first: the newest, or
     * those older than the comment beforeCommentId. The result comes under request code 100.
     */
    public void fetchComments(long blogId, long beforeCommentId, final String tag) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, tag,
                RequestFactory.createCommentsRequest(blogId, beforeCommentId, AppUtils.commentsPageSize),
                reply -> deliver(new CommonResponse(COMMENTS_REQUEST_CODE, tag, reply)),
                error -> deliver(new CommonResponse(COMMENTS_REQUEST_CODE, tag, error)));
    }

    private void send(final String tag, ApiRequest request) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, tag, request,
                reply -> deliver(new CommonResponse(PAGE_REQUEST_CODE, tag, reply)),
                error -> deliver(new CommonResponse(PAGE_REQUEST_CODE, tag, error)));
    }

    private void deliver(Object result) {
        setChanged();
        notifyObservers(result);
    }
}
