/*
 * Shows the people who liked one blog post in a paged list, with a toolbar title built from the
 * post's like count and whether the viewer liked it. A BloggerSearchLoader fetches each page and
 * hands it back through the Observer callback update, which turns the JSON into LSCModel rows and
 * appends them to likes. For the first page, status and errors appear on a full-screen panel; for
 * later pages they appear in the list footer and the view-more row. More pages are requested by
 * the adapter's load-more hook or by tapping the view-more row, and both use the last row's
 * activity id as the cursor. Tapping a row's follow control changes that row's status at once and
 * restores the old status if the request fails.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.LikesAdapter;
import com.welravo.ivchannels.config.ApiKeys;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.loader.BloggerSearchLoader;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.LSCModel;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.network.ApiRequest;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the retry panel and as the observer the loader reports page
 * results to.
 */
public class LikeListActivity extends BaseActivity implements View.OnClickListener, Observer {

    private final int startPage = 1;

    Context context;
    LinearLayout progressStatusLayout;
    ProgressBar progressBar;
    TextView errorStatusText;
    /**
     * Views inside the view-more row, captured when that row is tapped so update can reset them
     * when the page result arrives; they stay null until such a tap, or when the tapped row was
     * not on screen.
     */
    TextView viewMoreText;
    ProgressBar viewMoreProgress;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    LikesAdapter adapter = null;
    /**
     * Rows in server order. update only appends to it, so the last row always carries the newest
     * paging cursor; follow changes search it by blogger id.
     */
    ArrayList<LSCModel> likes = new ArrayList<LSCModel>();
    /**
     * Page counter starting at 1. It only advances after a page that returned rows, so while it is
     * 1 the first page is still loading or has failed, and errors go to the full-screen panel
     * rather than the footer.
     */
    private int pageNumber = 1;
    /**
     * Source of page results; it reports to this activity through update once addObserver has been
     * called.
     */
    private BloggerSearchLoader loader = new BloggerSearchLoader();
    private View.OnClickListener clickListener;

    BlogsItemData blogData;
    /**
     * Copied from each successful page's no_more_record flag. While it is true, the load-more hook
     * shows the end footer instead of fetching again.
     */
    boolean noMoreRecords;

    @Override
    public final void setupContent(Bundle savedInstanceState) {

        try {
            // Registered before anything else, so the page that startLoading requests at the end
            // of this method is delivered to update.
            loader.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_like_list);

        context = this;

        // The post arrives as the serializable blog_data extra. Its id drives every page request,
        // and its counts build the title below.
        if (getIntent().hasExtra("blog_data")) {
            blogData = (BlogsItemData) getIntent().getExtras().getSerializable("blog_data");
        } else {
            finish();
        }

        String likeListTitle = getString(R.string.likes);

        String likeText = "";
        // Counts the other likers by leaving out the viewer's own like. For example, 3 likes
        // including the viewer gives 2, and 3 likes without the viewer stays 3.
        int likeCount = blogData.getLikeCnt() - (blogData.isSelfLiked() ? 1 : 0);
        String formattedCount;
        formattedCount = AppUtils.formatCount(likeCount);

        // With no likes, the plain likes title is kept. Otherwise the parts are joined as follows:
        // 3 likes including the viewer gives the you string, the and string, then "2" and the
        // people string; 1 like from someone else gives "1" and the person string; 1 like from
        // only the viewer gives just the you string. The liked-this-post string is always added at
        // the end.
        if (blogData.getLikeCnt() > 0) {
            likeText = blogData.isSelfLiked() ? getString(R.string.you) + " " : "";
            likeText += (likeCount > 0 && blogData.isSelfLiked()) ? getString(R.string.and) + " " : "";
            likeText += (likeCount > 1) ? formattedCount + " " + getString(R.string.people) :
                    ((likeCount > 0) ? formattedCount + " " + getString(R.string.person) : "");

            likeListTitle = likeText + " " + getString(R.string.liked_this_post);
        }

        setupToolbar(false, true, true, true, likeListTitle);

        recyclerView = (RecyclerView) findViewById(R.id.rv_comment);
        progressStatusLayout = (LinearLayout)findViewById(R.id.ll_progress_status);
        errorStatusText = (TextView)findViewById(R.id.tv_error_status);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        AppUtils.tintProgressBar(context, progressBar);
        progressStatusLayout.setOnClickListener(this);

        // Shared by every row. It relies on each clicked view carrying its list position as an
        // Integer tag, and it uses that position to index likes.
        clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int position = (Integer) view.getTag();
                switch (view.getId()) {
                    case R.id.tv_username:
                    case R.id.civ_profile_pic:

                        LSCModel likeData = likes.get(position);

                        // Started for a result, so that a follow change made on the profile screen
                        // comes back through onActivityResult and updates this list.
                        Intent userProfileIntent = new Intent(LikeListActivity.this, ProfileInfoDialogActivity.class);
                        userProfileIntent.putExtra("blogger_id", likeData.getBloggerId());
                        startActivityForResult(userProfileIntent, AppConstants.REQUEST_PROFILE_INFO);
                        break;
                    case R.id.iv_follow:
                        final LSCModel followUserData = likes.get(position);

                        if (AppUtils.isNetworkAvailable(context)) {
                            String status = followUserData.getFollowStatus();
                            // Status F sends the follow request at once. Any other status first
                            // shows the unfollow confirm dialog and only sends if the user
                            // confirms.
                            switch (status) {

                                case "F":

                                    final long bloggerId = followUserData.getBloggerId();
                                    final String oldFollowStatus = followUserData.getFollowStatus();
                                    String newFollowStatus = AppUtils.getNextFollowStatus(oldFollowStatus);
                                    // The row shows the next status right away, before the server
                                    // answers. Both failure paths below put the old status back.
                                    updateFollowStatus(bloggerId, newFollowStatus);

                                    // An old status of P is sent as G. Any other old status is
                                    // sent unchanged, so F goes out as F. The server's reply then
                                    // supplies the resulting status.
                                    String requestedStatus = oldFollowStatus.equals("P") ? "G" : oldFollowStatus;

                                    ApiRequest request = RequestFactory.createFollowRequest(bloggerId, requestedStatus);

                                    // Sent at high priority under the follow tag. Only one of the
                                    // two listeners below runs for a given request.
                                    AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH, "request_tag_follow_blogger", request, new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject jsonObject) {
                                                    // A reply containing a status field counts as
                                                    // success. The server's status and counts are saved
                                                    // through AppUtils.saveFollowInfo and copied onto
                                                    // the first row for this blogger, replacing the
                                                    // optimistic value.
                                                    if (jsonObject.has("status")) {
                                                        String followStatus = AppUtils.getString(jsonObject, "status");
                                                        int followerCnt = AppUtils.getInt(jsonObject, "follower_cnt");
                                                        int followingCnt = AppUtils.getInt(jsonObject, "following_cnt");
                                                        AppUtils.saveFollowInfo(bloggerId, followStatus, followerCnt, followingCnt);
                                                        if (likes != null && adapter != null) {
                                                            for (int i = 0; i < likes.size(); i++) {
                                                                LSCModel data = likes.get(i);
                                                                if (data.getBloggerId() == bloggerId) {
                                                                    likes.get(i).setFollowStatus(followStatus);
                                                                    likes.get(i).setFollowerCount(followerCnt);
                                                                    likes.get(i).setFollowingCount(followingCnt);
                                                                    adapter.notifyDataSetChanged();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        //Set older value of status
                                                        updateFollowStatus(bloggerId, oldFollowStatus);

                                                        String message = AppUtils.getErrorMessage(jsonObject);
                                                        // The message is only shown if the screen is in the
                                                        // resumed state, so a reply that arrives after
                                                        // leaving does not try to display it.
                                                        showMessageIfResumed(message);
                                                    }
                                                }

                                            }
                                            , new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    //Set older value of status
                                                    updateFollowStatus(bloggerId, oldFollowStatus);

                                                    final String errorMsg = AppUtils.getVolleyErrorMessage(error);
                                                    showMessageIfResumed(errorMsg);
                                                }
                                            });
                                    break;
                                default:
                                    DialogUtils.showConfirmDialog(context, getString(R.string.do_you_want_unfollow), getString(R.string.unfollow), getString(R.string.cancel), new ConfirmDialogListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            // The values are read when the user confirms, not when
                                            // the dialog opened. The optimistic update, request
                                            // and restore steps then match the F branch.
                                            final long bloggerId = followUserData.getBloggerId();
                                            final String oldFollowStatus = followUserData.getFollowStatus();
                                            String newFollowStatus = AppUtils.getNextFollowStatus(oldFollowStatus);
                                            updateFollowStatus(bloggerId, newFollowStatus);

                                            String requestedStatus = oldFollowStatus.equals("P") ? "G" : oldFollowStatus;

                                            ApiRequest request = RequestFactory.createFollowRequest(bloggerId, requestedStatus);

                                            AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH, "request_tag_follow_blogger", request, new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            if (jsonObject.has("status")) {
                                                                String followStatus = AppUtils.getString(jsonObject, "status");
                                                                int followerCnt = AppUtils.getInt(jsonObject, "follower_cnt");
                                                                int followingCnt = AppUtils.getInt(jsonObject, "following_cnt");
                                                                AppUtils.saveFollowInfo(bloggerId, followStatus, followerCnt, followingCnt);
                                                                if (likes != null && adapter != null) {
                                                                    for (int i = 0; i < likes.size(); i++) {
                                                                        LSCModel data = likes.get(i);
                                                                        if (data.getBloggerId() == bloggerId) {
                                                                            likes.get(i).setFollowStatus(followStatus);
                                                                            likes.get(i).setFollowerCount(followerCnt);
                                                                            likes.get(i).setFollowingCount(followingCnt);
                                                                            adapter.notifyDataSetChanged();
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                //Set older value of status
                                                                updateFollowStatus(bloggerId, oldFollowStatus);

                                                                String message = AppUtils.getErrorMessage(jsonObject);
                                                                showMessageIfResumed(message);
                                                            }
                                                        }

                                                    }
                                                    , new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            //Set older value of status
                                                            updateFollowStatus(bloggerId, oldFollowStatus);

                                                            final String errorMsg = AppUtils.getVolleyErrorMessage(error);
                                                            showMessageIfResumed(errorMsg);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling only closes the dialog. No status changes
                                            // and no request is sent.
                                            dialog.dismiss();
                                        }
                                    });
                                    break;
                            }

                        } else {
                            showMessageIfResumed(getString(R.string.string_check_internet_connection));
                        }
                        break;

                    case R.id.rl_view_more:
                        // getChildAt counts only the rows on screen, so the adapter position is
                        // shifted by the first visible position. For example, position 25 with row
                        // 20 first on screen gives child 5.
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        View viewAtPosition = recyclerView.getChildAt(position - firstVisibleItem);
                        viewMoreText = viewAtPosition != null ? (TextView) viewAtPosition.findViewById(R.id.tv_view_more) : null;

                        viewMoreProgress = viewAtPosition != null ? (ProgressBar) viewAtPosition.findViewById(R.id.pb_loading_view_more) : null;

                        // If the tapped row is not attached any more, both views are null and the
                        // tap does nothing.
                        if (viewMoreText != null && viewMoreProgress != null) {
                            if (AppUtils.isNetworkAvailable(context)) {
                                viewMoreText.setText(getString(R.string.string_loading));
                                viewMoreProgress.setVisibility(View.VISIBLE);
                                // The views were stored in fields above, so update can hide the
                                // spinner and set the row text when this page's result comes in.
                                loadNextPage();
                            } else {
                                viewMoreProgress.setVisibility(View.GONE);
                                viewMoreText.setText(getString(R.string.string_check_internet_connection));
                            }
                        }
                        break;

                }
            }
        };
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LikesAdapter(context, likes , clickListener);
        // Called by the adapter when it wants more rows. It fetches only when online and the last
        // page did not set no_more_record; otherwise it puts the matching message in the footer.
        adapter.loadMoreListener = new LikesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (AppUtils.isNetworkAvailable(context)) {
                    if (!noMoreRecords) {
                        loadNextPage();

                    } else {
                        adapter.showFooter(getString(R.string.thatsAllForNow));
                    }
                } else {
                    adapter.showFooter(getString(R.string.string_check_internet_connection));
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // Runs last, after the adapter and observer are in place, because the result updates both.
        startLoading();
    }

    @Override
    public void update(Observable o, Object arg) {

        // Only CommonResponse objects from the loader are handled, and of those only request code
        // 1, the like page. Other arguments and codes are ignored.
        if (arg instanceof CommonResponse) {

            CommonResponse commonResponse = (CommonResponse) arg;

            if (commonResponse != null) {

                int requestId;

                if (!commonResponse.isError()) {

                    requestId = commonResponse.getRequestCode();

                    switch (requestId) {

                        case 1:
                            try {
                                JSONObject jsonObject = commonResponse.getJsonObject();
                                if (AppUtils.isSuccessResponse(jsonObject)) {
                                    // The activity_data field holds a JSON string. It is parsed
                                    // into an object, whose own activity_data string is then
                                    // parsed into the array of likers.
                                    JSONObject jsonDataObject = new JSONObject(jsonObject.getString("activity_data"));

                                    // Writes the server's page size into the static
                                    // AppUtils.pageSize, so any code that reads that field sees
                                    // this value.
                                    AppUtils.pageSize = jsonDataObject.getInt("page_size");

                                    noMoreRecords = AppUtils.getBoolean(jsonDataObject, "no_more_record");

                                    JSONArray activities = new JSONArray();

                                    // If the inner activity_data field is missing, the array stays
                                    // empty and the page is handled as an empty page.
                                    if (jsonDataObject.has("activity_data")) {
                                        activities = new JSONArray(jsonDataObject.getString("activity_data"));
                                    }

                                    int length = activities.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject blog = activities.getJSONObject(i);
                                        final long bloggerId = AppUtils.getLong(blog, "blogger_id").longValue();

                                        // Ids arrive as strings and are parsed to long. A
                                        // non-numeric id throws NumberFormatException, which the
                                        // JSONException handler below does not catch.
                                        LSCModel data = new LSCModel(Long.parseLong(AppUtils.getString(blog, "blogger_activity_id")),
                                                Long.parseLong(AppUtils.getString(blog, "blogger_id")),
                                                Long.parseLong(AppUtils.getString(blog, "blog_id")),
                                                AppUtils.getString(blog, ApiKeys.KEY_NAME), AppUtils.getString(blog, "handle"),
                                                AppUtils.getString(blog, "category_desc"), AppUtils.getString(blog, "profile_picture_thumbnail_URI"),
                                                AppUtils.getBoolean(blog, "public_profile"),
                                                AppUtils.getInt(blog, "follower_cnt"),
                                                AppUtils.getString(blog, "follow_status"));

                                        likes.add(data);
                                    }

                                    // An empty page ends paging display without advancing
                                    // pageNumber. On page 1 the panel shows no content available;
                                    // on later pages the view-more row and footer show the end
                                    // message.
                                    if (length == 0) {
                                        if (pageNumber == 1) {
                                            recyclerView.setVisibility(View.GONE);

                                            progressStatusLayout.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            errorStatusText.setText(getString(R.string.no_content_available));
                                        } else {
                                            if (viewMoreProgress != null) {
                                                viewMoreProgress.setVisibility(View.GONE);
                                            }
                                            if (viewMoreText != null) {
                                                viewMoreText.setText(getString(R.string.thatsAllForNow));
                                            }
                                        }
                                        adapter.showFooter(getString(R.string.thatsAllForNow));
                                        break;
                                    }

                                    // The first page with rows swaps the loading panel for the
                                    // list. Later pages just reset the view-more row to its normal
                                    // text.
                                    if (pageNumber == 1) {
                                        progressStatusLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);

                                    } else {
                                        if (viewMoreProgress != null) {
                                            viewMoreProgress.setVisibility(View.GONE);
                                        }
                                        if (viewMoreText != null) {
                                            viewMoreText.setText(getString(R.string.view_more));
                                        }
                                    }
                                    // Advanced only here, after rows were added, so a failed or
                                    // empty request keeps the counter unchanged.
                                    pageNumber++;

                                    adapter.notifyDataSetChanged();

                                    // The footer follows the server flag: the end message when
                                    // there are no more records, otherwise view more.
                                    if (noMoreRecords) {
                                        adapter.showFooter(getString(R.string.thatsAllForNow));
                                    } else {
                                        adapter.showFooter(getString(R.string.view_more));
                                    }

                                } else {
                                    // A response that AppUtils.isSuccessResponse rejects shows the
                                    // server's error message in the same place a page-1 or
                                    // later-page status would go, and also in the footer.
                                    String msg = AppUtils.getErrorMessage(jsonObject);

                                    if (pageNumber == 1) {
                                        progressStatusLayout.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        errorStatusText.setText(msg);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        if (viewMoreProgress != null) {
                                            viewMoreProgress.setVisibility(View.GONE);
                                        }
                                        if (viewMoreText != null) {
                                            viewMoreText.setText(msg);
                                        }
                                    }
                                    adapter.showFooter(msg);
                                }
                            } catch (JSONException e) {
                                // A malformed page shows the JSON parse message in the same places
                                // as other failures. pageNumber does not advance, so page-1
                                // handling still applies afterwards.
                                e.printStackTrace();
                                String jsonErrorMessage = getString(R.string.json_parse_exception);

                                if (pageNumber == 1) {
                                    progressStatusLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    errorStatusText.setText(jsonErrorMessage);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    if (viewMoreProgress != null) {
                                        viewMoreProgress.setVisibility(View.GONE);
                                    }
                                    if (viewMoreText != null) {
                                        viewMoreText.setText(jsonErrorMessage);
                                    }
                                }
                                adapter.showFooter(jsonErrorMessage);
                            }
                            break;
                    }

                } else {
                    // Network or server failures from Volley reach here with the error flag set,
                    // and are shown like the other failures, depending on pageNumber.
                    requestId = commonResponse.getRequestCode();
                    switch (requestId) {
                        case 1:
                            String errorMessage = AppUtils.getVolleyErrorMessage(commonResponse.getVolleyError());

                            if (pageNumber == 1) {
                                progressStatusLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                errorStatusText.setText(errorMessage);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                if (viewMoreProgress != null) {
                                    viewMoreProgress.setVisibility(View.GONE);
                                }
                                if (viewMoreText != null) {
                                    viewMoreText.setText(errorMessage);
                                }
                            }
                            adapter.showFooter(errorMessage);
                            break;
                    }
                }
            }

        }
    }

    final void loadNextPage() {
        // The cursor is the activity id of the last row loaded, or 0 before any rows exist. For
        // example, after rows with ids 40 and 37 the next request passes 37.
        loader.fetchActivities(blogData.getBlogId(), "l",
                ((likes.size() > 0) ? likes.get(likes.size() - 1).getBloggerActivityId() : 0));
    }

    /**
     * Offline, only the check-connection message is shown, and the panel stays clickable so
     * onClick can retry.
     */
    private void startLoading() {

        if (AppUtils.isNetworkAvailable(context)) {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorStatusText.setText(R.string.string_loading);
            recyclerView.setVisibility(View.GONE);
            loadNextPage();
        } else {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorStatusText.setText(getString(R.string.string_check_internet_connection));
        }
    }

    /**
     * Changes only the first row whose blogger id matches and refreshes the whole list. If no row
     * matches, nothing happens.
     */
    private void updateFollowStatus(long bloggerId, String status) {
        if (likes != null && adapter != null) {
            for (int i = 0; i < likes.size(); i++) {
                LSCModel data = likes.get(i);
                if (data.getBloggerId() == bloggerId) {
                    likes.get(i).setFollowStatus(status);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the returned code equals REQUEST_PROFILE_INFO and the extras carry both
        // blogger_id and follow_status. The matching row then takes the status chosen on the
        // profile screen.
        if (resultCode == AppConstants.REQUEST_PROFILE_INFO) {

            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("blogger_id") && bundle.containsKey("follow_status")) {

                long bloggerId = bundle.getLong("blogger_id", -1);
                final String followStatus = bundle.getString("follow_status");

                updateFollowStatus(bloggerId, followStatus);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up button goes through onBackPressed, so it also cancels the
                // pending page request.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cancels requests under the like-list tag before the screen closes.
        AppUtils.cancelRequests("request_tag_pull_like_list");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_progress_status:
                // Tapping the status panel retries the first load, but only while the adapter
                // reports no items.
                if (adapter.getItemCount() == 0) {
                    startLoading();
                }
                break;
        }

    }



}
