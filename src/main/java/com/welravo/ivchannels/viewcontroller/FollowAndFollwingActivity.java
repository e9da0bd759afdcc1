/*
 * Shows a paged list of the users who follow, or are followed by, one blogger, and lets the viewer
 * follow or unfollow each of them in place. The intent extras pageType (1 for followers, 2 for
 * following) and blogger_id pick the list. loadPage asks the PushSettingsRepository for a page,
 * and the reply arrives later through the Observer update callback, which appends the parsed
 * users, advances pageNumber and refreshes the adapter and its footer. The loading flag is set
 * when a request goes out and cleared in update, so only one page request is in flight at a time.
 * A follow toggle changes its row at once through updateFollowStatus, then takes the server's
 * values through updateFollowInfo or rolls back.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.FollowListAdapter;
import com.welravo.ivchannels.common.RequestCodes;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.repository.PushSettingsRepository;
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

public class FollowAndFollwingActivity extends BaseActivity implements View.OnClickListener, Observer {
    /**
     * The next three views make up the full-screen status area, used before the first page arrives
     * and when that page fails or is empty; the list is hidden while it shows.
     */
    private TextView  errorStatusView;
    private LinearLayout progressStatusLayout;
    private ProgressBar progressBar;
    /**
     * Blogger whose followers or followings are listed; it comes from the "blogger_id" extra and
     * stays 0 when the intent has no extras.
     */
    private long bloggerId;
    private boolean loading;//prevents duplicate calls
    /**
     * The same instance is handed to the adapter, so adding users here and notifying the adapter
     * is what makes rows appear; finish clears it and sets it to null.
     */
    ArrayList<DiscoverUser> users = new ArrayList<>();
    /**
     * This activity observes the repository, and every page result comes back through update.
     */
    private PushSettingsRepository followRepository = new PushSettingsRepository();
    /**
     * Only 1 and 2 are handled: with any other value no toolbar title is set and loadPage sends
     * nothing.
     */
    private int pageType = 0;
    FollowListAdapter adapter = null;
    /**
     * Full copy of users, rebuilt after each successful page and kept in step by the follow-status
     * updates.
     */
    ArrayList<DiscoverUser> userBackup = new ArrayList<>();
    /**
     * One-based number of the next page to request. It only goes up after a non-empty page parses,
     * so a failed or empty reply leaves the same page to be asked for again; after pages 1 and 2
     * arrive it is 3.
     */
    int pageNumber = 1;
    private final int pageSize = 10;
    private View.OnClickListener itemClickListener;
    private boolean endReached;
    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * These two are taken from the footer row when it is tapped and may stay null, which is why
     * update checks them before use.
     */
    ProgressBar viewMoreProgress;
    TextView viewMoreText;
    /**
     * When true and the network is up, tapping the footer only shows a notice and loads nothing.
     */
    boolean showNextVersionFeature;



    /**
     * Starts the first page. With a network it hides the list behind a loading spinner and calls
     * loadPage; without one it shows the connection message with no spinner and requests nothing.
     * Called from setupContent and from a tap on the status area.
     */
    private void startLoading(){
        if(AppUtils.isNetworkAvailable(context)){
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorStatusView.setText(R.string.string_loading);
            recyclerView.setVisibility(View.GONE);
            loadPage(pageNumber);
        }
        else{
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorStatusView.setText(getString(R.string.string_check_internet_connection));
        }
    }

    /**
     * The parameter shadows the field, and every caller passes the field. loading is set before
     * the request is sent, so a second trigger (scroll-triggered load plus a footer tap) returns
     * early until update clears the flag.
     */
    private void loadPage(int pageNumber){
        if(loading) return;//loading already in progress so do nothing

        switch (pageType){
            case 1: {
                loading = true;
                followRepository.fetchFollowers(bloggerId,pageNumber);
            }break;
            case 2: {
                loading = true;
                followRepository.fetchFollowings(bloggerId,pageNumber);
            }break;
        }
    }

    /**
     * Sets the status on the first entry with a matching id in each list. Only the match in users
     * calls notifyItemChanged, because that list's index is the adapter position. An unknown id
     * changes nothing, and the null guard covers calls after finish.
     */
    private void updateFollowStatus(long bloggerId, String followStatus){
        if (userBackup == null || users == null) return;
        for(int i=0;i<userBackup.size();i++)
        {
            if(userBackup.get(i).getBloggerId() == bloggerId)
            {
                userBackup.get(i).setFollowStatus(followStatus);
                break;
            }
        }

        for(int i=0;i<users.size();i++)
        {
            if(users.get(i).getBloggerId() == bloggerId)
            {
                users.get(i).setFollowStatus(followStatus);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Same search as updateFollowStatus, but the backup entry also takes the follower count that
     * the server returned.
     */
    private void updateFollowInfo(long bloggerId, String followStatus, int followerCount){
        if (userBackup == null || users == null) return;
        for(int i=0;i<userBackup.size();i++)
        {
            if(userBackup.get(i).getBloggerId() == bloggerId)
            {
                userBackup.get(i).setFollowStatus(followStatus);
                userBackup.get(i).setFollowerCount(followerCount);
                break;
            }
        }

        for(int i=0;i<users.size();i++)
        {
            if(users.get(i).getBloggerId() == bloggerId)
            {
                users.get(i).setFollowStatus(followStatus);
                userBackup.get(i).setFollowerCount(followerCount);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    // Shows the new status right away and restores the previous one if the request fails
    private void followBlogger(final long bloggerId, final String followStatus){
        // The row shows the next status from AppUtils.getNextFollowStatus before any reply; the
        // captured followStatus keeps the value from before the click for a rollback.
        updateFollowStatus(bloggerId, AppUtils.getNextFollowStatus(followStatus));
        // A current status of "P" is sent as "G"; any other status is sent unchanged.
        ApiRequest followBloggerRequest = RequestFactory.createFollowRequest(bloggerId, followStatus.equals("P") ? "G" : followStatus);
        AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH,
                "request_tag_follow_blogger",
                followBloggerRequest, new Response.Listener<JSONObject>() {
                    @Override
                    public final void onResponse(JSONObject response) {
                        // A reply that has "status" carries the server's status and counts, which
                        // go to AppUtils.updateFollowCounts and to the rows. Without it the row
                        // goes back to the old status and the error resource is shown.
                        if (response.has("status")) {
                            String newFollowStatus = AppUtils.getStringValue(response, "status");
                            int followerCount = AppUtils.getIntValue(response, "follower_cnt");
                            int followingCount = AppUtils.getIntValue(response, "following_cnt");
                            AppUtils.updateFollowCounts(bloggerId, newFollowStatus, followerCount, followingCount);
                            updateFollowInfo(bloggerId, newFollowStatus, followerCount);
                        } else {
                            updateFollowStatus(bloggerId, followStatus);
                            showMessageIfResumed(AppUtils.getErrorMessage(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError anError) {
                        // This callback also restores the status from before the click, and the
                        // message appears only if the activity is resumed.
                        updateFollowStatus(bloggerId, followStatus);
                        String errorMessage = AppUtils.getVolleyErrorMessage(anError);
                        showMessageIfResumed(errorMessage);
                    }
                });
    }

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        try {
            // The observer is added before startLoading sends the first request, so the first
            // page's reply cannot arrive unobserved; a failure here is only printed.
            followRepository.addObserver(this);
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Without extras pageType and bloggerId keep their defaults, so no list is requested.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageType = bundle.getInt("pageType");
            bloggerId = bundle.getLong("blogger_id");
        }
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_follow_suggestions);
        context = this;

        switch (pageType) {
            case 1: {
                setupToolbar(false, true, true, true, getString(R.string.followers));
            }break;
            case 2: {
                setupToolbar(false, true, true, true, getString(R.string.following));
            }
            break;
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv_suggestions);
        progressStatusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
        errorStatusView = (TextView) findViewById(R.id.tv_error_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        AppUtils.applyProgressBarTint(context, progressBar);
        // A tap on the status area is routed to this activity's onClick.
        progressStatusLayout.setOnClickListener(this);

        itemClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each clickable view's tag is read as its adapter position.
                final int position = (int) view.getTag();
                switch (view.getId()){
                    case R.id.rl_view_more:{
                        // Look up the footer row's views among the currently attached children
                        int firstListItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // getChildAt counts only attached children, so the adapter position is
                        // shifted by the first visible position: a footer at position 20 with
                        // position 14 first on screen is child 6. A row that is off screen gives
                        // null.
                        View childView = recyclerView.getChildAt(position - firstListItemPosition);
                        viewMoreText = childView != null ? (TextView) childView.findViewById(R.id.tv_view_more) : null;

                        viewMoreProgress = childView != null ? (ProgressBar) childView.findViewById(R.id.pb_loading_view_more) : null;

                        // The notice takes priority over loading; loading needs a network, and
                        // otherwise the footer shows the connection message.
                        if (AppUtils.isNetworkAvailable(context) && showNextVersionFeature) {
                            viewMoreText.setText(R.string.next_version_feature);
                        } else if (AppUtils.isNetworkAvailable(context)) {
                            viewMoreText.setText(getString(R.string.string_loading));
                            viewMoreProgress.setVisibility(View.VISIBLE);
                            // The spinner and text set here are changed again in update once the
                            // page arrives or fails.
                            loadPage(pageNumber);
                        } else {
                            viewMoreProgress.setVisibility(View.GONE);
                            viewMoreText.setText(getString(R.string.string_check_internet_connection));
                        }
                    }break;
                    case R.id.follow_discover_lyt:
                    case R.id.tv_username:
                    case R.id.civ_profile_pic: {
                        DiscoverUser user = users.get(position);
                        Intent intent = new Intent(FollowAndFollwingActivity.this, ProfileInfoDialogActivity.class);
                        intent.putExtra("blogger_id", user.getBloggerId());
                        // The profile screen is opened for a result, which onActivityResult uses
                        // to update this row's follow status.
                        startActivityForResult(intent, RequestCodes.PROFILE_INFO_REQUEST_CODE);
                    }

                    break;

                    case R.id.iv_follow: {
                        final DiscoverUser user = users.get(position);
                        if (AppUtils.isNetworkAvailable(context)) {
                            final String currentFollowStatus = user.getFollowStatus();
                            // A status of "F" sends the request at once; every other status first
                            // asks the user to confirm an unfollow.
                            switch (currentFollowStatus) {
                                case "F": {
                                    followBlogger(user.getBloggerId(), user.getFollowStatus());
                                }
                                break;

                                default: {
                                    DialogUtils.showConfirmDialog(context, getString(R.string.do_you_want_unfollow),
                                            getString(R.string.unfollow), getString(R.string.cancel),
                                            new ConfirmDialogListener() {
                                                @Override
                                                public final void onConfirm(DialogInterface dialog) {
                                                    // Reads the user's status when the user confirms,
                                                    // not when the dialog opened.
                                                    followBlogger(user.getBloggerId(), user.getFollowStatus());
                                                }

                                                @Override
                                                public final void onCancel(DialogInterface dialog) {
                                                    // Cancelling only closes the dialog; nothing is sent
                                                    // and the row is unchanged.
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                                break;
                            }
                        } else {
                            showMessageIfResumed(getString(R.string.string_check_internet_connection));
                        }
                    }
                    break;
                }
            }
        };
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FollowListAdapter(users, itemClickListener, pageType);
        // The adapter calls this when more rows are wanted; loadPage's loading guard stops it from
        // stacking requests with a footer tap.
        adapter.loadMoreListener = new FollowListAdapter.LoadMoreListener() {
            @Override
            public final void onLoadMore() {
                if (AppUtils.isNetworkAvailable(context)) {
                    loadPage(pageNumber);
                } else {
                   adapter.setFooterMessage(getString(R.string.string_check_internet_connection));
                }
            }
        };

        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Runs last because the first request's result touches the views and adapter set up above.
        startLoading();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_progress_status: {
                if (adapter.getItemCount() == 0) {
                    startLoading();
                }
            }
            break;
        }
    }


    @Override
    public void update(Observable o,  Object dataObj) {
        if (dataObj instanceof CommonResponse) {//ensure it is directed for us and not another observer
            loading = false;//if something breaks we dont wanna block further attempts
            CommonResponse commonResponse = (CommonResponse) dataObj;
            // Failure path. On the first page the message replaces the whole list; on later pages
            // it goes into the footer views. pageNumber is unchanged, so a retry asks for the same
            // page.
            if (commonResponse.isError()) {
                String errorMessage = commonResponse.getMessage();
                // adapter is null after finish, so a late reply changes nothing.
                if (adapter == null) return;
                if (pageNumber == 1) {
                    progressStatusLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    errorStatusView.setText(errorMessage);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (viewMoreProgress != null)
                        viewMoreProgress.setVisibility(View.GONE);
                    if (viewMoreText != null)
                        viewMoreText.setText(errorMessage);
                }
                adapter.setFooterMessage(errorMessage);
            } else {
                JSONObject jsonObject = commonResponse.getJsonObject();
                if (users == null) return;
                String arrayName = "";
                JSONArray jsonArray = null;


                try {

                    // The array is taken from whichever key is present, checked in this order. If
                    // neither is present the method returns without touching the views.
                    if (jsonObject.has(AppConstants.FOLLOWERS_KEY)) {
                        arrayName = AppConstants.FOLLOWERS_KEY;
                        jsonArray = jsonObject.getJSONArray(arrayName);
                    } else if (jsonObject.has(AppConstants.FOLLOWINGS_KEY)) {
                        arrayName = AppConstants.FOLLOWINGS_KEY;
                        jsonArray = jsonObject.getJSONArray(arrayName);
                    }

                    if (jsonArray != null && users != null){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            DiscoverUser user = null;
                            user = AppUtils.parseDiscoverUser(object);
                            // Entries that parse to null are skipped, so one bad entry does not
                            // drop the page.
                            if (user != null) {
                                users.add(user);
                            }
                        }


                        if (userBackup == null || users == null) return;
                        userBackup.clear();
                        userBackup.addAll(users);

                        // An empty page ends the list. On the first page the status area shows the
                        // no-followers or no-followings text for the pageType; on later pages the
                        // footer says that is all. Returning here skips pageNumber++ and the
                        // adapter refresh.
                        if (jsonArray.length() == 0) {
                            if (pageNumber == 1){
                                recyclerView.setVisibility(View.GONE);
                                progressStatusLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                if (pageType == 1) {
                                    errorStatusView.setText(getString(R.string.no_followers_available));
                                } else if (pageType == 2) {
                                    errorStatusView.setText(getString(R.string.no_followings_available));
                                }
                            } else {
                                if (viewMoreProgress != null)
                                    viewMoreProgress.setVisibility(View.GONE);
                                if (viewMoreText != null)
                                    viewMoreText.setText(getString(R.string.thatsAllForNow));
                            }

                            adapter.setFooterMessage(getString(R.string.thatsAllForNow));
                            endReached = false;
                            return;
                        } else {
                            // A non-empty first page swaps the status area for the list; a later
                            // one resets the footer to "view more".
                            if (pageNumber == 1) {
                                progressStatusLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                if (viewMoreProgress != null)
                                    viewMoreProgress.setVisibility(View.GONE);
                                if (viewMoreText != null)
                                    viewMoreText.setText(getString(R.string.view_more));
                            }
                        }
                    }else{
                        return;
                    }
                } catch (JSONException e) {
                    // a malformed response is ignored
                    return;
                }

                // Only a non-empty page gets here. For example, a first page of 10 users moves
                // pageNumber from 1 to 2, redraws the list and sets the footer to "view more".
                pageNumber++;
                adapter.notifyDataSetChanged();
                adapter.setFooterMessage(getString(R.string.view_more));
            }
        }
    }

    @Override
    public void finish() {
        // Detaches the adapter and empties and drops both lists; the null checks in update and in
        // the follow-status updates exist for replies that arrive after this.
        adapter = null;
        recyclerView.setAdapter(null);
        if (userBackup != null) {
            userBackup.clear();
            userBackup = null;
        }
        if (users != null) {
            users.clear();
            users = null;
        }
        adapter = null;
        System.gc();
        super.finish();
    }


    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * pageType 1 cancels the followers request tag; every other value, 0 included, cancels the
     * followings tag.
     */
    @Override
    public void onBackPressed() {
        // Cancel the pending list request

        if (pageType == 1)
            AppUtils.cancelPendingRequests("request_tag_pull_followers_list");
        else
            AppUtils.cancelPendingRequests("request_tag_pull_followings_list");

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == RequestCodes.PROFILE_INFO_REQUEST_CODE) {
            Bundle bundle = result.getExtras();
            // Only a result whose extras carry both blogger_id and follow_status updates the
            // matching row; the id falls back to -1, which matches no row.
            if (bundle != null && bundle.containsKey("blogger_id") && bundle.containsKey("follow_status")) {
                updateFollowStatus(bundle.getLong("blogger_id", -1L), bundle.getString("follow_status"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            // The toolbar's home button goes through onBackPressed, so it cancels the pending list
            // request too.
            case android.R.id.home: {
                onBackPressed();
            }
            break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
