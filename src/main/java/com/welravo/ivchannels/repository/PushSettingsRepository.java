package com.welravo.ivchannels.repository;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.FeedsResponse;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.model.DataModel;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the lists a screen pages through (a blogger's followers and followings, ...) and tells its
 * observers each result as a CommonResponse: the reply, or the error with its text as the message.
 */
public class PushSettingsRepository extends DataModel {

    private static final String SERVER_URL = "https://api.example/vb";

    /** The request code of a page of followers or followings. */
    private static final int LIST_REQUEST_CODE = 2;

    /** A page (1-based) of the blogger's followers, under the reply's "followers". */
    public void fetchFollowers(long bloggerId, int page) {
        fetchList("request_tag_pull_followers_list", RequestFactory.createFollowersRequest(bloggerId, page));
    }

    /** A page (1-based) of the bloggers the blogger follows, under the reply's "followings". */
    public void fetchFollowings(long bloggerId, int page) {
        fetchList("request_tag_pull_followings_list", RequestFactory.createFollowingsRequest(bloggerId, page));
    }

    private void fetchList(final String tag, ApiRequest request) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, tag, request,
                reply -> deliver(new CommonResponse(LIST_REQUEST_CODE, tag, reply)),
                error -> {
                    CommonResponse response = new CommonResponse(LIST_REQUEST_CODE, tag, error);
                    response.setMessage(AppUtils.getVolleyErrorMessage(error));
                    deliver(response);
                });
    }

    /** The request code of the push setting for all topics (PushNotificationActivity's master switch). */
    private static final int PUSH_TOGGLE_REQUEST_CODE = 101;

    /** The reply to the push setting for all topics. */
    public static class ToggleSuccessListener extends ResultListener {
        public ToggleSuccessListener(PushSettingsRepository repository) {
            super(repository, PUSH_TOGGLE_REQUEST_CODE);
        }
    }

    public static class ToggleErrorListener extends ResultListener {
        public ToggleErrorListener(PushSettingsRepository repository) {
            super(repository, PUSH_TOGGLE_REQUEST_CODE);
        }
    }

    /** The request code of the push setting of bloggers in a list; it is not a page of the list. */
    private static final int BLOGGER_PUSH_REQUEST_CODE = 102;

    /** The reply to the push setting of bloggers in the list. */
    public static class ListSuccessListener extends ResultListener {
        public ListSuccessListener(PushSettingsRepository repository) {
            super(repository, BLOGGER_PUSH_REQUEST_CODE);
        }
    }

    public static class ListErrorListener extends ResultListener {
        public ListErrorListener(PushSettingsRepository repository) {
            super(repository, BLOGGER_PUSH_REQUEST_CODE);
        }
    }

    /** Tells the repository's observers a reply or an error under a request code. */
    static class ResultListener implements Response.Listener<JSONObject>, Response.ErrorListener {
        private final PushSettingsRepository repository;
        private final int requestCode;

        ResultListener(PushSettingsRepository repository, int requestCode) {
            this.repository = repository;
            this.requestCode = requestCode;
        }

        @Override
        public void onResponse(JSONObject reply) {
            repository.deliver(new CommonResponse(requestCode, reply));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            CommonResponse response = new CommonResponse(requestCode, null, error);
            response.setMessage(AppUtils.getVolleyErrorMessage(error));
            repository.deliver(response);
        }
    }

    // A blogger's posts (ProfileDetailsActivity)

    /**
     * A page of a blogger's posts; the observers get it as a FeedsResponse (an error as one with
     * the server's message). The user's own posts are kept as last seen, as followed ones are.
     */
    public void fetchPosts(ApiRequest request, final boolean ownPosts) {
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, "request_tag_pull_blogger_post", request,
                reply -> {
                    FeedsResponse page = AppUtils.parseFeeds(reply);
                    if (ownPosts) {
                        for (BlogsItemData blog : page.getBlogsItemDatas()) {
                            AppUtils.saveBlog(blog);
                        }
                    }
                    deliver(page);
                },
                error -> deliver(new FeedsResponse(AppUtils.getVolleyErrorMessage(error), new ArrayList<BlogsItemData>())));
    }

    /**
     * An action on a post under the caller's request code: 2 reposts it, 4 deletes it; any other
     * code hides it (104) or reports it (105). The result's tag ends with the post's id.
     */
    public void performBlogAction(int requestCode, long blogId) {
        ApiRequest request;
        if (requestCode == 2) {
            request = RequestFactory.createRepostRequest(AppUtils.newRepostRequestId(), blogId, "s", null);
        } else {
            request = RequestFactory.createActionRequest(blogId, requestCode == 4 ? "d" : requestCode == 104 ? "h" : "r", null);
        }
        sendBlogRequest(requestCode, blogId, request);
    }

    /** Sends the user's like of the post, or takes it back; the result carries the post's counts after it. */
    public void likeBlog(int requestCode, long blogId) {
        sendBlogRequest(requestCode, blogId, RequestFactory.createActionRequest(blogId, "l", null));
    }

    private void sendBlogRequest(final int requestCode, long blogId, ApiRequest request) {
        final String tag = "request_tag_blog_action_" + blogId;
        AppUtils.sendRequest(SERVER_URL, Request.Priority.HIGH, tag, request,
                reply -> deliver(new CommonResponse(requestCode, tag, reply)),
                error -> {
                    CommonResponse response = new CommonResponse(requestCode, tag, error);
                    response.setMessage(AppUtils.getVolleyErrorMessage(error));
                    deliver(response);
                });
    }

    /** Tells the observers a result. */
    void deliver(Object result) {
        setChanged();
        notifyObservers(result);
    }
}
