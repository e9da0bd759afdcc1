/*
 * Shows a paged list of suggested bloggers, lets the user follow or unfollow each one in place,
 * and lets them leave through the done action only once they follow someone. Page loads go through
 * suggestionsLoader and the final profile check goes through followRequestHandler. Both report
 * back to update as java.util.Observer notifications, told apart by request code, so they are
 * registered in setupContent before the first load. Follow toggles bypass that path: they change
 * the row at once, send a request through AppUtils.addRequestToQueue, and restore the old status
 * on failure. The suggestions list and pageNumber are shared by the click handlers, the load-more
 * listener and update, and pageNumber advances only when a page returns items.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.DiscoverUserAdapter;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.controller.AuthController;
import com.welravo.ivchannels.loader.BloggerSearchLoader;
import com.welravo.ivchannels.controller.SearchBar;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.network.ApiRequest;
import com.welravo.lib.ui.MessageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowSuggestionsActivity extends BaseActivity implements View.OnClickListener, Observer {
    /**
     * Request codes that tell the two observed sources apart in update; being final with constant
     * initializers, they can serve as case labels in its switch.
     */
    private final int loadRequestCode = 1;
    private final int followRequestCode = 2;
    private Toolbar toolbar;
    private LinearLayout progressStatusLayout;
    private TextView errorStatusText;
    private ProgressBar progressBar;
    private SearchBar searchHolder;
    private View.OnClickListener itemClickListener;
    RecyclerView recyclerView;
    Context context;
    LinearLayoutManager layoutManager;
    DiscoverUserAdapter adapter = null;
    /**
     * Backing list handed to the adapter; pages are appended to it and follow responses edit its
     * items in place, so the adapter only sees changes made to this same instance.
     */
    ArrayList<DiscoverUser> suggestions = new ArrayList<>();
    /**
     * Next page to request, starting at 1; update increments it only after a non-empty page, and
     * while it is still 1 the full-screen status views report progress instead of the view-more
     * row.
     */
    int pageNumber = 1;
    /**
     * Views inside the view-more row, captured when that row is tapped so update can show
     * progress, end-of-list or errors there; they stay null until the first such tap.
     */
    TextView viewMoreText;
    ProgressBar viewMoreProgressBar;
    private BloggerSearchLoader suggestionsLoader = new BloggerSearchLoader();
    private AuthController followRequestHandler = new AuthController();

    /**
     * Starts the first-page load behind a full-screen loading state, or shows the no-connection
     * text in that same status area when offline; tapping the area calls this again through
     * onClick, so it doubles as retry.
     */
    private void startLoading() {
        if (AppUtils.isNetworkAvailable(context)) {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorStatusText.setText(R.string.string_loading);
            recyclerView.setVisibility(View.GONE);
            fetchPage(pageNumber);
        } else {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorStatusText.setText(getString(R.string.string_check_internet_connection));
        }
    }

    private void fetchPage(int pageNumber) {
        // Does nothing while the adapter is null, which is why setupContent creates the adapter
        // before calling startLoading; the page result arrives later in update, not as a return
        // value.
        if (adapter == null) return;
        suggestionsLoader.loadPage(pageNumber);
    }

    @Override
    public void onBackPressed() {
        // Drops pending requests queued under this tag before the screen closes.
        AppUtils.cancelRequests("request_tag_pull_blogger_list");
        super.onBackPressed();
    }

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        // Observers are attached before startLoading runs at the end of this method so the first
        // page result reaches update; an exception here is only printed and setup continues.
        try {
            suggestionsLoader.addObserver(this);
            followRequestHandler.addObserver(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setContentView(R.layout.activity_follow_suggestions);
        context = this;
        toolbar = setupToolbar(false, false, false, false, getString(R.string.follow));
        recyclerView = (RecyclerView) findViewById(R.id.rv_suggestions);
        progressStatusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
        errorStatusText = (TextView) findViewById(R.id.tv_error_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        AppUtils.setupProgressBar(context, progressBar);

        progressStatusLayout.setOnClickListener(this);

        // One listener serves every clickable view in a row: the view's tag is read as the index
        // into suggestions and the view id picks the action.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int itemIndex = (int) v.getTag();

                switch (v.getId()) {
                    // Tapping the picture, the row or the name opens the profile dialog for that
                    // blogger; any status change made there comes back through onActivityResult.
                    case R.id.civ_profile_pic:
                    case R.id.follow_discover_lyt:
                    case R.id.tv_username:

                        final DiscoverUser user = suggestions.get(itemIndex);

                        Intent intent = new Intent(FollowSuggestionsActivity.this, ProfileInfoDialogActivity.class);
                        intent.putExtra("blogger_id", user.getBloggerId());
                        startActivityForResult(intent, AppConstants.REQUEST_CODE_PROFILE);
                        break;

                    case R.id.iv_follow:

                        final DiscoverUser item = suggestions.get(itemIndex);

                        // The follow button works only online; offline it shows a message and
                        // leaves the row unchanged.
                        if (AppUtils.isNetworkAvailable(context)) {
                            final long bloggerId = item.getBloggerId();
                            final String status = item.getFollowStatus();
                            // Status F goes straight to a request, while every other status first
                            // asks the user to confirm an unfollow.
                            switch (status) {

                                case "F": {
                                    // The row is switched to the next status before the request is
                                    // sent so the button reacts at once; the handlers below either
                                    // overwrite it with the server's status or restore the status
                                    // captured at tap time.
                                    String nextFollowStatus = AppUtils.getNextFollowStatus(status);
                                    updateFollowStatus(bloggerId, nextFollowStatus);

                                    // In this branch status is F, so the request is sent with F,
                                    // the status held before the tap, not the one now shown in the
                                    // row.
                                    nextFollowStatus = status.equals("P") ? "G" : status;
                                    ApiRequest request = RequestFactory.createFollowRequest(bloggerId, nextFollowStatus);
                                    AppUtils.addRequestToQueue("https://channels.example/vb", Request.Priority.HIGH, "request_tag_follow_blogger", request,

                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject jsonObject) {
                                                    // A response with a status field counts as success:
                                                    // status and counts are saved through
                                                    // AppUtils.saveFollowInfo and copied into the first
                                                    // row with this blogger id, and only that row is
                                                    // redrawn. For example, a reply with follower_cnt
                                                    // 120 sets that row's follower count to 120.
                                                    if (jsonObject.has("status")) {
                                                        final String statusValue = AppUtils.optString(jsonObject, "status");
                                                        int subsCount = AppUtils.optInt(jsonObject, "follower_cnt");
                                                        int followingCount = AppUtils.optInt(jsonObject, "following_cnt");
                                                        AppUtils.saveFollowInfo(bloggerId, statusValue, subsCount, followingCount);

                                                        if (null != suggestions) {
                                                            for (int i = 0; i < suggestions.size(); i++) {
                                                                if (suggestions.get(i).getBloggerId() == bloggerId) {
                                                                    suggestions.get(i).setFollowStatus(statusValue);
                                                                    suggestions.get(i).setFollowerCount(subsCount);
                                                                    adapter.notifyItemChanged(i);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Without a status field the early change is rolled
                                                        // back to the status captured at tap time and the
                                                        // server's message is shown.
                                                        updateFollowStatus(bloggerId, status);
                                                        String message = AppUtils.getResponseMessage(jsonObject);
                                                        showMessageIfResumed(message);
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // Request errors roll back the same way and show the
                                                    // error text.
                                                    String message = AppUtils.getErrorMessage(error);
                                                    updateFollowStatus(bloggerId, status);
                                                    showMessageIfResumed(message);
                                                }
                                            });
                                    return;
                                }

                                default:
                                    // Unfollowing needs confirmation; the row changes only if the
                                    // user confirms.
                                    DialogUtils.showConfirmDialog(context, getString(R.string.do_you_want_unfollow), getString(R.string.unfollow), getString(R.string.cancel), new ConfirmDialogListener() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            // Id and status are read from the item when the user
                                            // confirms, not when the button was tapped, and this
                                            // status is what a failure restores.
                                            final long currentId = item.getBloggerId();
                                            final String currentStatus = item.getFollowStatus();

                                            String nextFollowStatus = AppUtils.getNextFollowStatus(currentStatus);
                                            updateFollowStatus(currentId, nextFollowStatus);

                                            // A current status of P is sent as G; any other status
                                            // is sent unchanged.
                                            nextFollowStatus = currentStatus.equals("P") ? "G" : currentStatus;
                                            ApiRequest request = RequestFactory.createFollowRequest(currentId, nextFollowStatus);
                                            AppUtils.addRequestToQueue("https://channels.example/vb", Request.Priority.HIGH, "request_tag_follow_blogger", request,

                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            // Same success handling as the F branch: save the
                                                            // returned values, update the matching row and
                                                            // redraw only it.
                                                            if (jsonObject.has("status")) {
                                                                final String statusValue = AppUtils.optString(jsonObject, "status");
                                                                int subsCount = AppUtils.optInt(jsonObject, "follower_cnt");
                                                                int followingCount = AppUtils.optInt(jsonObject, "following_cnt");
                                                                AppUtils.saveFollowInfo(currentId, statusValue, subsCount, followingCount);

                                                                if (null != suggestions) {
                                                                    for (int i = 0; i < suggestions.size(); i++) {
                                                                        if (suggestions.get(i).getBloggerId() == currentId) {
                                                                            suggestions.get(i).setFollowStatus(statusValue);
                                                                            suggestions.get(i).setFollowerCount(subsCount);
                                                                            adapter.notifyItemChanged(i);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                // Restores the status read at confirm time and shows
                                                                // the server's message.
                                                                updateFollowStatus(currentId, currentStatus);
                                                                String message = AppUtils.getResponseMessage(jsonObject);
                                                                showMessageIfResumed(message);
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            String message = AppUtils.getErrorMessage(error);
                                                            updateFollowStatus(currentId, currentStatus);
                                                            showMessageIfResumed(message);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling only closes the dialog; no request is
                                            // made and the row keeps its status.
                                            dialog.dismiss();
                                        }
                                    });
                                    return;
                            }
                        } else {
                            showMessageIfResumed(getString(R.string.string_check_internet_connection));
                        }
                        break;

                    case R.id.rl_view_more:

                        // RecyclerView children are only the attached rows, so the child index is
                        // the adapter position minus the first visible position; for the view-more
                        // row at position 12 with position 9 at the top, child 3 is used. Each
                        // lookup yields null when that child is not attached.
                        viewMoreText = ((null == recyclerView.getChildAt(itemIndex - layoutManager.findFirstVisibleItemPosition())) ? null : (TextView) recyclerView.getChildAt(itemIndex - layoutManager.findFirstVisibleItemPosition()).findViewById(R.id.tv_view_more));
                        viewMoreProgressBar = ((null == recyclerView.getChildAt(itemIndex - layoutManager.findFirstVisibleItemPosition())) ? null : (ProgressBar) recyclerView.getChildAt(itemIndex - layoutManager.findFirstVisibleItemPosition()).findViewById(R.id.pb_loading_view_more));
                        // Online, the row shows loading and the next page is requested; update
                        // later resets these two views with the outcome.
                        if (AppUtils.isNetworkAvailable(context)) {
                            viewMoreText.setText(getString(R.string.string_loading));
                            viewMoreProgressBar.setVisibility(View.VISIBLE);
                            fetchPage(pageNumber);
                        } else {
                            viewMoreProgressBar.setVisibility(View.GONE);
                            viewMoreText.setText(getString(R.string.string_check_internet_connection));
                        }
                        break;


                }
            }
        };
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiscoverUserAdapter(this, suggestions, itemClickListener);
        // Load-more hook held by the adapter; offline it only puts the no-connection text in the
        // footer and leaves pageNumber unchanged, so a later call asks for the same page.
        adapter.loadMoreListener = new DiscoverUserAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (AppUtils.isNetworkAvailable(context)) {
                    fetchPage(pageNumber);
                } else {
                    adapter.setFooterText(getString(R.string.string_check_internet_connection));
                }
            }
        };
        // After the adapter is attached, change animations are turned off so notifyItemChanged
        // after a follow toggle redraws the row in place without a cross-fade.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The first load runs only after the adapter and its listeners exist, since fetchPage
        // returns early while adapter is null.
        startLoading();
    }

    @Override
    public void onClick(View v) {
        // Only the full-screen status area is registered with this listener, so a tap there
        // retries the first load.
        switch (v.getId()) {
            case R.id.ll_progress_status:
                startLoading();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The search bar opens SearchBloggerActivity for a non-blank query and shows the done item
        // once search is opened.
        getMenuInflater().inflate(R.menu.follow_suggestions_menu, menu);
        final MenuItem search = menu.findItem(R.id.search);
        final MenuItem done = menu.findItem(R.id.action_done);
        searchHolder = AppUtils.setupSearchBar(this, search, toolbar, null, menu.size(), true,
                true, new AppUtils.SearchListener() {
                    @Override
                    public void onSearchOpened() {
                        done.setVisible(true);
                    }

                    @Override
                    public void onSearchSubmitted(String query) {
                        if (!AppUtils.isBlank(query)) {
                            // The search item is collapsed 200 ms later through a Handler post,
                            // while the search screen starts right away; blank queries do nothing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (search != null)
                                        search.collapseActionView();
                                }
                            }, 200);

                            Intent intent = new Intent(context, SearchBloggerActivity.class);
                            intent.putExtra(SearchBloggerActivity.queryExtraKey, query);
                            startActivity(intent);
                        }
                    }
                });
        // When setupSearchBar returns null no hint is set.
        if (searchHolder != null) {
            searchHolder.searchView.setQueryHint(getString(R.string.search_text_hint));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Done shows a progress dialog and asks followRequestHandler for the user's profile
            // under followRequestCode; update hides the dialog and decides whether the user may
            // continue.
            case R.id.action_done:
                if (AppUtils.isNetworkAvailable(context)) {
                    MessageUtils.showProgress(context, getString(R.string.processing));
                    followRequestHandler.fetchProfile(followRequestCode, AppConstants.getUserId());
                } else showMessageIfResumed(getString(R.string.string_check_internet_connection));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sets the status on the first row whose blogger id matches and redraws only that row; ids not
     * in the list change nothing.
     */
    private void updateFollowStatus(long otherUserId, String followStatus) {
        if (suggestions == null) return;
        for (int i = 0; i < suggestions.size(); i++) {
            if (suggestions.get(i).getBloggerId() == otherUserId) {
                if (followStatus != "P") {
                    suggestions.get(i).setFollowStatus(followStatus);
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result whose resultCode equals REQUEST_CODE_PROFILE and whose extras hold both
        // blogger_id and follow_status updates a row, so the list follows what the profile dialog
        // changed.
        if (resultCode == AppConstants.REQUEST_CODE_PROFILE) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("blogger_id") && bundle.containsKey("follow_status")) {
                updateFollowStatus(bundle.getLong("blogger_id", -1), bundle.getString("follow_status"));
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Ignores any notification whose argument is not a CommonResponse; instanceof also rejects
        // null.
        if (arg == null || !(arg instanceof CommonResponse)) return;
        CommonResponse response = (CommonResponse) arg;
        // Successful responses are routed by request code: page loads fill the list, and the
        // profile check decides navigation.
        if (!response.isError()) {
            switch (response.getRequestCode()) {
                case loadRequestCode:
                    try {
                        if (suggestions == null) {
                            suggestions = new ArrayList<>();
                        }
                        JSONObject jsonObject = response.getJsonObject();
                        // Each object in more_category_list is parsed and appended, so pages build
                        // up in the list rather than replacing it.
                        if (AppUtils.isSuccess(jsonObject)) {
                            JSONArray jsonArray = jsonObject.getJSONArray("more_category_list");
                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject topic = jsonArray.getJSONObject(i);
                                DiscoverUser item = AppUtils.parseDiscoverUser(topic);
                                suggestions.add(item);
                            }
                            // An empty page ends paging: on page 1 the whole screen shows the
                            // end-of-list text, on later pages the view-more row does, the footer
                            // says the same, and pageNumber is not advanced.
                            if (count == 0) {
                                if (pageNumber == 1) {
                                    recyclerView.setVisibility(View.GONE);
                                    progressStatusLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    errorStatusText.setText(getString(R.string.thatsAllForNow));
                                } else {
                                    if (viewMoreProgressBar != null) viewMoreProgressBar.setVisibility(View.GONE);
                                    if (viewMoreText != null) viewMoreText.setText(getString(R.string.thatsAllForNow));
                                }
                                adapter.setFooterText(getString(R.string.thatsAllForNow));
                            } else {
                                // A non-empty page reveals the list on the first load, advances
                                // pageNumber and refreshes the whole adapter; after page 1 returns
                                // 10 items, pageNumber becomes 2 and the next load asks for page
                                // 2.
                                if (pageNumber == 1) {
                                    progressStatusLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    if (viewMoreProgressBar != null) viewMoreProgressBar.setVisibility(View.GONE);
                                    if (viewMoreText != null) viewMoreText.setText(getString(R.string.view_more));
                                }
                                pageNumber++;
                                adapter.notifyDataSetChanged();
                                adapter.setFooterText(getString(R.string.view_more));
                            }
                        } else {
                            // A response that is not a success shows its message where loading was
                            // shown and in the footer, and pageNumber stays put, so a retry asks
                            // for the same page.
                            String message = AppUtils.getResponseMessage(jsonObject);
                            if (pageNumber == 1) {
                                progressStatusLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                errorStatusText.setText(message);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                if (viewMoreProgressBar != null) viewMoreProgressBar.setVisibility(View.GONE);
                                if (viewMoreText != null) viewMoreText.setText(message);
                            }
                            adapter.setFooterText(message);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is reported with a generic message in the same places;
                        // items appended before the failure stay in the list.
                        String message = getString(R.string.something_went_wrong);
                        if (pageNumber == 1) {
                            progressStatusLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            errorStatusText.setText(message);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            if (viewMoreProgressBar != null) viewMoreProgressBar.setVisibility(View.GONE);
                            if (viewMoreText != null) viewMoreText.setText(message);
                        }
                        adapter.setFooterText(message);
                    }
                    break;
                case followRequestCode:
                    // After the profile check, a user for whom isFollowingAny returns true goes to
                    // MainActivity with the task cleared, so back does not return here; otherwise
                    // a dialog asks them to follow at least one blogger.
                    MessageUtils.hideProgress();
                    if (AppConstants.isFollowingAny()){
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        final Dialog dialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.layout_follow_atleast_one_blogger);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.show();
                        Button mOkBtn = (Button) dialog.findViewById(R.id.btn_ok);
                        CircleImageView mCeleb1Img = (CircleImageView) dialog.findViewById(R.id.civ_celebrity1);
                        CircleImageView mCeleb2Img = (CircleImageView) dialog.findViewById(R.id.civ_celebrity2);
                        CircleImageView mCeleb3Img = (CircleImageView) dialog.findViewById(R.id.civ_celebrity3);
                        // The dialog's three pictures take the first three suggestions, each
                        // filled only when that item exists and has a non-empty picture URI; with
                        // two suggestions the third keeps its layout image.
                        if(suggestions.size() > 0){
                            if(suggestions.get(0) != null && !TextUtils.isEmpty(suggestions.get(0).getPicServerUri()))
                                AppUtils.loadImage(null, suggestions.get(0).getPicServerUri(),mCeleb1Img,R.drawable.default_profile_pic,R.drawable.default_profile_pic);

                            if(suggestions.size() > 1 && suggestions.get(1) != null && !TextUtils.isEmpty(suggestions.get(1).getPicServerUri()))
                                AppUtils.loadImage(null, suggestions.get(1).getPicServerUri(),mCeleb2Img,R.drawable.default_profile_pic,R.drawable.default_profile_pic);

                            if(suggestions.size() > 2 && suggestions.get(2) != null && !TextUtils.isEmpty(suggestions.get(2).getPicServerUri()))
                                AppUtils.loadImage(null, suggestions.get(2).getPicServerUri(),mCeleb3Img,R.drawable.default_profile_pic,R.drawable.default_profile_pic);
                        }
                        // OK only cancels the dialog, leaving the user on this screen to follow
                        // someone.
                        mOkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    }
                    break;
            }
        } else {
            // A failed page load is shown like an unsuccessful page, and pageNumber is unchanged;
            // a failed profile check hides the progress and shows the error as a message.
            String errorMessage = AppUtils.getErrorMessage(response.getVolleyError());
            switch (response.getRequestCode()) {
                case loadRequestCode:
                    if (pageNumber == 1) {
                        progressStatusLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorStatusText.setText(errorMessage);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        if (viewMoreProgressBar != null) viewMoreProgressBar.setVisibility(View.GONE);
                        if (viewMoreText != null) viewMoreText.setText(errorMessage);
                    }
                    adapter.setFooterText(errorMessage);
                    break;
                case followRequestCode:
                    MessageUtils.hideProgress();
                    showMessageIfResumed(errorMessage);
                    break;
            }
        }
    }
}
