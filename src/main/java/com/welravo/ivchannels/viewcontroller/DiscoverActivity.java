/*
 * Shows a paged list of users to follow, loaded through a BloggerSearchLoader that reports each
 * page back to this activity as an Observer. setupContent builds the views and list adapter and
 * requests the first page, and update() parses each CommonResponse, appends users to the shared
 * list, advances the page counter and sets either the full-screen status area or the list footer.
 * Row taps open a profile dialog, change follow status, or load the next page. A follow change is
 * shown in the list first and then sent to the server; the server's reply overwrites it, and a
 * failure restores the previous status.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.DiscoverUserAdapter;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.loader.BloggerSearchLoader;
import com.welravo.ivchannels.controller.SearchBar;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.DiscoverUser;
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
 * Registers as its own click listener for the status area and as the Observer of the page loader;
 * the list rows use a separate listener built in setupContent.
 */
public class DiscoverActivity extends BaseActivity
        implements View.OnClickListener, Observer {

    Context context;
    DiscoverUserAdapter adapter = null;
    /**
     * List passed to the adapter at construction; update() appends parsed users to it, and the
     * follow handlers find rows in it by blogger id, so list indexes and adapter positions are
     * treated as the same.
     */
    ArrayList<DiscoverUser> users = new ArrayList<>();
    private final int initialPage = 1;
    /**
     * Number of the next page to request. It is raised only after a page arrives with at least one
     * user, so a failed or empty page is requested again with the same number. While it still
     * equals initialPage, errors go to the full-screen status area rather than the footer.
     */
    int page = initialPage;
    RecyclerView suggestionsList;
    LinearLayoutManager layoutManager;
    private LinearLayout progressStatusLayout;
    private ProgressBar progressBar;
    private TextView errorStatusText;
    private OnClickListener itemClickListener;
    /**
     * Footer text and spinner taken from the on-screen view-more row when it is tapped; update()
     * null-checks them before use.
     */
    TextView viewMoreText;
    ProgressBar viewMoreProgress;
    private Toolbar toolbar;
    private SearchBar searchHelper;
    /**
     * Each fetchPage call on this loader ends in a call to update() on this activity, which is
     * registered as its observer in setupContent.
     */
    private BloggerSearchLoader discoverService = new BloggerSearchLoader();

    /**
     * The observer is registered before any page is requested, and every view lookup comes before
     * startLoading at the end, which reads them.
     */
    @Override
    public final void setupContent(Bundle savedInstanceState) {
        // Any exception from registration is printed and setup continues.
        try {
            discoverService.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_follow_suggestions);
        context = this;
        toolbar = setupToolbar(false, true,
                true, true, getString(R.string.string_follow));
        suggestionsList = (RecyclerView) findViewById(R.id.rv_suggestions);
        progressStatusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
        errorStatusText = (TextView) findViewById(R.id.tv_error_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        AppUtils.styleProgressBar(context, progressBar);
        progressStatusLayout.setOnClickListener(this);

        // One listener for all clickable parts of a row, chosen by view id; each view's tag must
        // be its Integer list position or the cast below fails.
        itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = (Integer) view.getTag();
                switch (view.getId()) {
                    case R.id.tv_username:
                    case R.id.follow_discover_lyt:
                    case R.id.civ_profile_pic:
                        // Opens the profile dialog for a result; onActivityResult copies any
                        // follow status it returns into this list.
                        DiscoverUser user = users.get(position);
                        Intent intent = new Intent(DiscoverActivity.this, ProfileInfoDialogActivity.class);
                        intent.putExtra("blogger_id", user.getBloggerId());
                        startActivityForResult(intent, AppConstants.PROFILE_INFO_REQUEST);
                        break;
                    case R.id.iv_follow:
                        final DiscoverUser discoverUser = users.get(position);
                        // Offline taps show a message and return before the list or server is
                        // touched.
                        if (!AppUtils.isConnected(context)) {
                            showMessageIfResumed(getString(R.string.string_check_internet_connection));
                            return;
                        }
                        final String followStatus = discoverUser.getFollowStatus();
                        // Only the "F" status sends the request at once; every other status first
                        // asks for confirmation in a dialog.
                        switch (followStatus) {
                            case "F":
                                final long bloggerId = discoverUser.getBloggerId();
                                // Shows the toggled status before the server answers; the captured
                                // followStatus is what the failure paths restore.
                                updateFollowStatus(bloggerId, AppUtils.toggledFollowStatus(followStatus));
                                // a pending status is sent to the server as "G"
                                String statusToSend = followStatus.equals("P") ? "G" : followStatus;
                                ApiRequest followRequest = RequestFactory.createFollowRequest(bloggerId, statusToSend);
                                // Queued at high priority under the follow tag, which
                                // onBackPressed does not cancel, so it can still finish after the
                                // screen is left.
                                AppUtils.addRequest("https://channels.example/vb",
                                        Request.Priority.HIGH, "request_tag_follow_blogger", followRequest, new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject jsonObject) {
                                                // The presence of a "status" key is the only success
                                                // test; a reply without it counts as an error, and
                                                // the old status is restored.
                                                if (jsonObject.has("status")) {
                                                    String status = AppUtils.getStringValue(jsonObject, "status");
                                                    int followerCount = AppUtils.getIntValue(jsonObject, "follower_cnt");
                                                    int followingCount = AppUtils.getIntValue(jsonObject, "following_cnt");
                                                    // Stores the returned status and both counts for
                                                    // this blogger id before the visible row is updated.
                                                    AppUtils.saveBloggerCounts(bloggerId, status, followerCount, followingCount);
                                                    if (users != null) {
                                                        // Stops at the first row with a matching blogger id,
                                                        // then updates its status and follower count from
                                                        // the server reply.
                                                        for (int i = 0; i < users.size(); i++) {
                                                            if (users.get(i).getBloggerId() == bloggerId) {
                                                                users.get(i).setFollowStatus(status);
                                                                users.get(i).setFollowerCount(followerCount);
                                                                adapter.notifyItemChanged(i);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Server reply without a status: puts back the
                                                    // status captured before the tap and shows the
                                                    // server's message.
                                                    updateFollowStatus(bloggerId, followStatus);
                                                    showMessageIfResumed(AppUtils.getErrorMessage(jsonObject));
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Network or HTTP failure: puts back the status
                                                // captured before the tap and shows Volley's error
                                                // message.
                                                updateFollowStatus(bloggerId, followStatus);
                                                String errorMessage = AppUtils.getVolleyErrorMessage(error);
                                                showMessageIfResumed(errorMessage);
                                            }
                                        }
                                );
                                break;
                            default:
                                // Nothing changes until the user confirms in this dialog.
                                DialogUtils.showConfirmDialog(context,
                                        getString(R.string.do_you_want_unfollow),
                                        getString(R.string.unfollow),
                                        getString(R.string.cancel),
                                        new ConfirmDialogListener() {
                                            @Override
                                            public void onConfirm(DialogInterface dialog) {
                                                final long bloggerId = discoverUser.getBloggerId();
                                                // The status is read when the user confirms, not
                                                // when the row was tapped, so a change that arrived
                                                // while the dialog was open is the one toggled and
                                                // restored.
                                                final String currentStatus = discoverUser.getFollowStatus();
                                                updateFollowStatus(bloggerId, AppUtils.toggledFollowStatus(currentStatus));
                                                // a pending status is sent to the server as "G"
                                                String statusToSend = currentStatus.equals("P") ? "G" : currentStatus;
                                                ApiRequest followRequest = RequestFactory.createFollowRequest(bloggerId, statusToSend);
                                                AppUtils.addRequest("https://channels.example/vb",
                                                        Request.Priority.HIGH, "request_tag_follow_blogger", followRequest, new Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject jsonObject) {
                                                                if (jsonObject.has("status")) {
                                                                    String status = AppUtils.getStringValue(jsonObject, "status");
                                                                    int followerCount = AppUtils.getIntValue(jsonObject, "follower_cnt");
                                                                    int followingCount = AppUtils.getIntValue(jsonObject, "following_cnt");
                                                                    AppUtils.saveBloggerCounts(bloggerId, status, followerCount, followingCount);
                                                                    if (users != null) {
                                                                        for (int i = 0; i < users.size(); i++) {
                                                                            if (users.get(i).getBloggerId() == bloggerId) {
                                                                                users.get(i).setFollowStatus(status);
                                                                                users.get(i).setFollowerCount(followerCount);
                                                                                adapter.notifyItemChanged(i);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    updateFollowStatus(bloggerId, currentStatus);
                                                                    showMessageIfResumed(AppUtils.getErrorMessage(jsonObject));
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                updateFollowStatus(bloggerId, currentStatus);
                                                                String errorMessage = AppUtils.getVolleyErrorMessage(error);
                                                                showMessageIfResumed(errorMessage);
                                                            }
                                                        }
                                                );
                                            }

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Cancel only closes the dialog, so the row keeps
                                                // its status and no request is sent.
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                        }
                        break;
                    // View-more footer row: finds its text and spinner among the visible children,
                    // then asks for the page the counter currently holds.
                    case R.id.rl_view_more:
                        viewMoreText = getTextView(position, R.id.tv_view_more);
                        viewMoreProgress = getProgressBar(position, R.id.pb_loading_view_more);
                        if(AppUtils.isConnected(context)) {
                            viewMoreText.setText(getString(R.string.string_loading));
                            viewMoreProgress.setVisibility(View.VISIBLE);
                            // The page number is not advanced here; update() raises it only after
                            // a non-empty page arrives.
                            loadPage(page);
                        } else {
                            viewMoreProgress.setVisibility(View.GONE);
                            viewMoreText.setText(getString(R.string.string_check_internet_connection));
                        }
                        break;
                }
            }
        };

        layoutManager = new LinearLayoutManager(this);
        suggestionsList.setLayoutManager(layoutManager);
        adapter = new DiscoverUserAdapter(this, users, itemClickListener);
        // Called by the adapter when it wants more rows; when offline it only puts the connection
        // message into the footer.
        adapter.onLoadMoreListener = new DiscoverUserAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (AppUtils.isConnected(context)) {
                    loadPage(page);
                } else {
                    adapter.setFooterText(getString(R.string.string_check_internet_connection));
                }
            }
        };
        suggestionsList.setAdapter(adapter);
        ((SimpleItemAnimator)suggestionsList.getItemAnimator())
                .setSupportsChangeAnimations(false);
        // Starts the first page request, or shows the offline message.
        startLoading();
    }

    /**
     * Detaches and clears the list before the activity finishes; with adapter set to null,
     * loadPage returns without a request, and with users set to null, updateFollowStatus does
     * nothing.
     */
    @Override
    public void finish() {
        adapter = null;
        suggestionsList.setAdapter(null);
        if (users != null) {
            users.clear();
            users = null;
        }
        adapter = null;
        System.gc();
        super.finish();
    }

    /**
     * Hides the list behind the full-screen status area while the first page loads; when offline
     * it shows the connection message, and tapping the area (onClick) tries again.
     */
    private void startLoading() {
        if(AppUtils.isConnected(context)) {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorStatusText.setText(R.string.string_loading);
            suggestionsList.setVisibility(View.GONE);
            loadPage(page);
        } else {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorStatusText.setText(getString(R.string.string_check_internet_connection));
        }
    }

    /**
     * The null-adapter check stops a fetch from starting after finish() has detached the adapter.
     */
    private void loadPage(int page) {
        if (adapter == null) {
            return;
        }
        discoverService.fetchPage(page);
    }

    /**
     * Applies the follow status returned by the profile dialog when the result code equals
     * PROFILE_INFO_REQUEST and both extras are present.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        if (resultCode == AppConstants.PROFILE_INFO_REQUEST) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (extras.containsKey("blogger_id") && extras.containsKey("follow_status")) {
                    // -1 is the default used if the value is absent or not a long.
                    long bloggerId = extras.getLong("blogger_id", -1);
                    String followStatus = extras.getString("follow_status");
                    updateFollowStatus(bloggerId, followStatus);
                }
            }
        }
    }

    /**
     * Sets the status of the first row with this blogger id and redraws that row; counts are
     * untouched, and it does nothing when the list is null or no row matches.
     */
    private void updateFollowStatus(long bloggerId, String followStatus) {
        if (users == null) {
            return;
        }
        for (int i=0;i < users.size(); i++) {
            if (users.get(i).getBloggerId() == bloggerId) {
                users.get(i).setFollowStatus(followStatus);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels queued requests with the list-loading tag before leaving; follow requests use
        // another tag and keep running.
        AppUtils.cancelRequests("request_tag_pull_blogger_list");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_progress_status:
                // Retries the first load only while the adapter reports no items, so a tap on the
                // status area does nothing once rows are shown.
                int itemCount = adapter.getItemCount();
                if (itemCount == 0) {
                    startLoading();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // The search bar helper may be null; the query hint is set only when it exists.
        searchHelper = AppUtils.setupSearchBar(this, menu.findItem(R.id.search), toolbar);
        if (searchHelper != null) {
            searchHelper.searchView.setQueryHint(getString(R.string.search_text_hint));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button goes through onBackPressed so the same list requests are
        // cancelled, then the superclass still handles the item.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Observer callback from the page loader. Data that is not a CommonResponse is ignored, and
     * only request code 1 is handled.
     */
    @Override
    public void update(Observable o, Object data) {
        if (data == null || !(data instanceof CommonResponse)) {
            return;
        }
        CommonResponse listData = (CommonResponse) data;
        if (listData.isError()) {
            // Errors with any other request code are ignored.
            if (listData.getRequestCode() == 1) {
                String errorMessage = AppUtils.getVolleyErrorMessage(listData.getVolleyError());
                // Example: if page 1 fails, the counter is still 1 and the full-screen area shows
                // the message; once page 1 has loaded the counter is 2, so a failure shows in the
                // view-more row instead. The footer text is set in both cases.
                if (page == initialPage) {
                    progressStatusLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    errorStatusText.setText(errorMessage);
                    suggestionsList.setVisibility(View.GONE);
                } else {
                    if (viewMoreProgress != null) {
                        viewMoreProgress.setVisibility(View.GONE);
                    }
                    if (viewMoreText != null) {
                        viewMoreText.setText(errorMessage);
                    }
                }
                adapter.setFooterText(errorMessage);
            }
            return;
        }

        if (listData.getRequestCode() == 1) {
            try {
                // Recreated when finish() has set it to null, so the appends below have a list.
                if (users == null) {
                    users = new ArrayList<>();
                }
                JSONObject jsonObject = listData.getJsonObject();
                // The reply must pass hasCategoryList before the "more_category_list" array is
                // read; otherwise it is handled as an error reply.
                if (AppUtils.hasCategoryList(jsonObject)) {
                    JSONArray categoryList = jsonObject.getJSONArray("more_category_list");
                    int countItems = categoryList.length();
                    for (int i = 0; i < countItems; i++) {
                        JSONObject discoverObj = categoryList.getJSONObject(i);
                        users.add(AppUtils.parseDiscoverUser(discoverObj));
                    }
                    // An empty page shows the end-of-list message and leaves the counter
                    // unchanged, so another view-more tap asks for the same page again.
                    if (countItems == 0) {
                        if (page == initialPage) {
                            suggestionsList.setVisibility(View.GONE);
                            progressStatusLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            errorStatusText.setText(getString(R.string.thatsAllForNow));
                        } else {
                            if (viewMoreProgress != null) {
                                viewMoreProgress.setVisibility(View.GONE);
                            }
                            if (viewMoreText != null) {
                                viewMoreText.setText(getString(R.string.thatsAllForNow));
                            }
                        }
                        adapter.setFooterText(getString(R.string.thatsAllForNow));
                    } else {
                        // For the first page, hides the status area and shows the list; later
                        // pages only reset the footer row.
                        if (page == initialPage) {
                            progressStatusLayout.setVisibility(View.GONE);
                            suggestionsList.setVisibility(View.VISIBLE);
                        } else {
                            if (viewMoreProgress != null) {
                                viewMoreProgress.setVisibility(View.GONE);
                            }
                            if (viewMoreText != null) {
                                viewMoreText.setText(getString(R.string.view_more));
                            }
                        }
                        // Example: the first successful load moves the counter from 1 to 2, so the
                        // next view-more or load-more request asks for page 2.
                        page++;
                        // A full rebind, since many rows may have been added at the end.
                        adapter.notifyDataSetChanged();
                        adapter.setFooterText(getString(R.string.view_more));
                    }
                } else {
                    // Uses the message from the server's JSON as the error text.
                    String errorMessage = AppUtils.getErrorMessage(jsonObject);
                    if (page == initialPage) {
                        progressStatusLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorStatusText.setText(errorMessage);
                        suggestionsList.setVisibility(View.GONE);
                    } else {
                        if (viewMoreProgress != null) {
                            viewMoreProgress.setVisibility(View.GONE);
                        }
                        if (viewMoreText != null) {
                            viewMoreText.setText(errorMessage);
                        }
                    }
                    adapter.setFooterText(errorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                String errorMessage = getString(R.string.something_went_wrong);
                if (page == initialPage) {
                    progressStatusLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    errorStatusText.setText(errorMessage);
                    suggestionsList.setVisibility(View.GONE);
                } else {
                    if (viewMoreProgress != null) {
                        viewMoreProgress.setVisibility(View.GONE);
                    }
                    if (viewMoreText != null) {
                        viewMoreText.setText(errorMessage);
                    }
                }
                adapter.setFooterText(errorMessage);
            }
        }
    }

    /**
     * Returns null when the row at that position is not on screen.
     */
    private TextView getTextView(int position, int resId) {
        View view = getViewByPosition(position);
        TextView text = null;
        if (view != null) {
            text = (TextView) view.findViewById(resId);
        }
        return text;
    }

    /**
     * Returns null when the row at that position is not on screen.
     */
    private ProgressBar getProgressBar(int position, int resId) {
        View view = getViewByPosition(position);
        ProgressBar pb = null;
        if (view != null) {
            pb = (ProgressBar) view.findViewById(resId);
        }
        return pb;
    }

    /**
     * Turns a list position into a child index among the views on screen. Example: if item 10 is
     * the first visible and there are 6 children, positions 10 to 15 are valid, position 12 gives
     * child 2, and position 16 gives null.
     */
    private View getViewByPosition(int pos) {
        final int firstListItemPosition = layoutManager.findFirstVisibleItemPosition();
        final int lastListItemPosition = firstListItemPosition + suggestionsList.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return null;
        } else {
            return suggestionsList.getChildAt(pos - firstListItemPosition);
        }
    }

}
