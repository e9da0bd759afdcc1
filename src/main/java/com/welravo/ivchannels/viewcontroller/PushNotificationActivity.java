/*
 * Shows the current user's followings list (listType is set to 2) with a push notification switch
 * on each row and one master switch for all topics, and keeps both in step with the server.
 * setupContent wires the views and listeners, registers this activity as an Observer of
 * PushSettingsRepository and starts the first load through refreshList. loadPage asks the
 * repository for one page, and the repository's results come back through update as CommonResponse
 * objects. update parses the rows, switches between the list, progress and all-off layouts, and
 * advances pageNumber. requestInProgress keeps page loads from overlapping, and the static view
 * fields let the static showDelayedStatus reach this screen's views.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.PushNotificationAdapter;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.prefs.AppPreferences;
import com.welravo.ivchannels.repository.PushSettingsRepository;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.utils.NetworkChangeReceiver;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.network.ApiRequest;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends BaseActivity implements View.OnClickListener, Observer {
    /**
     * Backing list shared with the adapter. update appends parsed rows to it, and the item click
     * listener indexes it by the row's tag position. finish sets it to null, and the null checks
     * in onActivityResult and update depend on that.
     */
    ArrayList<DiscoverUser> users = new ArrayList<DiscoverUser>();
    /**
     * Copy of users that update rebuilds after every page that returns a user array.
     * onActivityResult updates the follow status in both lists.
     */
    private ArrayList<DiscoverUser> allUsers = new ArrayList<DiscoverUser>();
    PushNotificationAdapter adapter = null;

    LinearLayoutManager layoutManager;
    private ArrayList<DiscoverUser> cachedUsers = new ArrayList<DiscoverUser>();
    /**
     * Set by loadPage just before a fetch and cleared by update when a page's response arrives.
     * While it is set, further loadPage calls return without fetching, so scrolling and "view
     * more" taps cannot start a second request for the same page.
     */
    private boolean requestInProgress;
    private View.OnClickListener itemClickListener;
    /**
     * These views are static so the static showDelayedStatus can reach them. They always point at
     * the views of the instance whose setupContent ran last.
     */
    static RecyclerView topicsRecyclerView;
    static LinearLayout progressStatusLayout;
    LinearLayout allOffLayout;
     private static TextView errorStatusText;
    private static ProgressBar progressBar;
    private BroadcastReceiver networkReceiver;
     private SwitchCompat allTopicsSwitch;
    CompoundButton.OnCheckedChangeListener allTopicsCheckListener;
    private final int startPage = 1;
    /**
     * The next page to request. refreshList resets it to startPage, and update increments it only
     * after a non-empty page. For example, the first load requests page 1, and once that page
     * returns rows the next request asks for page 2.
     */
    int pageNumber = 1;
    TextView moreText;
    ProgressBar moreProgressBar;
    boolean featureUnavailable;
    private long userId;
    /**
     * Selects the fetch in loadPage: 1 requests followers, 2 requests followings, and any other
     * value makes loadPage do nothing. It also picks the cancel tag in onBackPressed and the
     * empty-list message in update.
     */
    private int listType = 0;

    PushSettingsRepository repository = new PushSettingsRepository();
    private Toolbar toolbar;
    private boolean reachedEnd;
    Context context;
    private static RelativeLayout allowNotificationLayout;


    /**
     * Returns without fetching while an earlier request is still waiting for its response. The
     * result is not returned here; it arrives later in update through the repository's Observer
     * notification.
     */
    private void loadPage(int pageNumber) {

        if (requestInProgress)
            return;
        switch (listType) {
            case 1:
                requestInProgress = true;
                repository.fetchFollowers(userId, pageNumber);
                break;
            case 2:
                requestInProgress = true;
                repository.fetchFollowings(userId, pageNumber);
                break;
            default:
                break;
        }
    }

    /**
     * Waits 3000 ms and then either shows the allow-notification layout and the list with a
     * refresh hint, or hides both and shows the no-connection message. new Handler() binds to the
     * calling thread's Looper, so the caller must be on a thread that has one, normally the main
     * thread. Only allowNotificationLayout is checked for null, because all the static views are
     * assigned together in setupContent.
     */
    public static void showDelayedStatus(boolean isAnyStatusDetected) {
        if(isAnyStatusDetected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(allowNotificationLayout!=null) {
                        allowNotificationLayout.setVisibility(View.VISIBLE);
                        topicsRecyclerView.setVisibility(View.VISIBLE);
                        errorStatusText.setText("Click to refresh");
                    }
                }
            }, 3000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   if(allowNotificationLayout!=null) {
                       allowNotificationLayout.setVisibility(View.GONE);
                       topicsRecyclerView.setVisibility(View.GONE);
                       progressBar.setVisibility(View.GONE);
                       errorStatusText.setVisibility(View.VISIBLE);
                       progressStatusLayout.setVisibility(View.GONE);
                       errorStatusText.setText(R.string.string_check_internet_connection);
                   }
                }
           },3000);}
    }

    /**
     * When online, this puts the screen into its loading state and restarts from the first page.
     * When offline, it shows the connectivity message with the spinner hidden and leaves the
     * list's visibility as it was. In both cases the all-off layout is shown only while all topics
     * are disabled in the preferences.
     */
    private void refreshList() {
        if (AppUtils.isNetworkAvailable(context)) {
            progressStatusLayout.setVisibility(View.VISIBLE);
            if (AppPreferences.isAllTopicsEnabled())
                allOffLayout.setVisibility(View.GONE);
            else
                allOffLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorStatusText.setText(R.string.string_loading);
            topicsRecyclerView.setVisibility(View.GONE);
            // Resetting to startPage makes update treat the response as the first page: it
            // replaces the status layout instead of updating a "view more" row.
            pageNumber = startPage;
            loadPage(pageNumber);
        } else {
            progressStatusLayout.setVisibility(View.VISIBLE);
            if (AppPreferences.isAllTopicsEnabled())
                allOffLayout.setVisibility(View.GONE);
            else
                allOffLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorStatusText.setText(getString(R.string.string_check_internet_connection));
        }
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {

        try {
            // The observer is registered before any fetch or toggle request can be sent, so every
            // response reaches update.
            repository.addObserver(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        userId = AppPreferences.getUserId();

        // Set before the adapter is built, because the adapter constructor receives listType and
        // loadPage switches on it.
        listType = 2;
        setContentView(R.layout.activity_push_notification);
         context = this;
        toolbar = setupToolbar(false, true, true, true, getString(R.string.push_notification));
        topicsRecyclerView = (RecyclerView) findViewById(R.id.rv_topics);
        progressStatusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
        allOffLayout = (LinearLayout) findViewById(R.id.ll_all_push_notifications_off);
        errorStatusText = (TextView)  findViewById(R.id.tv_error_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        allTopicsSwitch = (SwitchCompat) findViewById(R.id.sw_all_topics);
        allowNotificationLayout = (RelativeLayout) findViewById(R.id.rl_allow_notification);
        // When notification permission is needed, the dialog is shown and the allow-notification
        // layout stays visible. Otherwise that layout is hidden straight away.
        if(AppUtils.needsNotificationPermission()){
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            DialogUtils.showDialog(fragmentManager);
        } else {
            allowNotificationLayout.setVisibility(View.GONE);
        }

        // The layouts change at once to match the new switch state, before the server answers. The
        // shown dialog stays up until update hides it on a successful response, or on an error
        // with request code 101. The toggle result reaches update through the repository
        // listeners.
        allTopicsCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DialogUtils.showDialog(getSupportFragmentManager());
                if(!isChecked){
                    allOffLayout.setVisibility(View.VISIBLE);
                    progressStatusLayout.setVisibility(View.GONE);
                    topicsRecyclerView.setVisibility(View.GONE);
            } else {
                    allOffLayout.setVisibility(View.GONE);
                    progressStatusLayout.setVisibility(View.GONE);
                    topicsRecyclerView.setVisibility(View.VISIBLE);
                }
                ApiRequest request = RequestFactory.createPushToggleRequest(isChecked);
                AppUtils.sendRequest("https://api.example/vb", Request.Priority.HIGH, AppConstants.ACTION_PUSH_SETTINGS, request,
                        new PushSettingsRepository.ToggleSuccessListener(repository), new PushSettingsRepository.ToggleErrorListener(repository));
            }
        };
        // The listener is attached before setChecked below. If the saved preference differs from
        // the switch's current state, restoring it fires onCheckedChanged, which shows the dialog
        // and sends a toggle request.
        allTopicsSwitch.setOnCheckedChangeListener(allTopicsCheckListener);
        AppUtils.setupProgressBar(context, progressBar);

      allTopicsSwitch.setChecked(AppPreferences.isAllTopicsEnabled());

        progressStatusLayout.setOnClickListener(this);
        allOffLayout.setOnClickListener(this);

        // Every clickable row view carries its adapter position as an Integer tag. Unboxing it
        // into an int assumes the tag is never null.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position= (int) view.getTag();
                switch (view.getId()){

                    case R.id.rl_view_more:
                        // getChildAt only counts attached children, so the adapter position is
                        // converted by subtracting the first visible position. For example,
                        // position 12 with row 8 first on screen gives child 4. A row that is off
                        // screen gives null, which leaves moreText and moreProgressBar null.
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) topicsRecyclerView.getLayoutManager();
                        int pos = linearLayoutManager.findFirstVisibleItemPosition();
                        final View itemView = topicsRecyclerView.getChildAt(position - pos);
                        moreText = (itemView != null) ? (TextView) itemView.findViewById(R.id.tv_view_more) : null;
                        moreProgressBar = (itemView != null) ? (ProgressBar) itemView.findViewById(R.id.pb_loading_view_more) : null;
                        // There are three outcomes: online with the feature marked unavailable
                        // shows a notice, online otherwise loads the next page with a spinner, and
                        // offline shows the connectivity message.
                        if (AppUtils.isNetworkAvailable(context) && featureUnavailable) {
                            moreText.setText(R.string.next_version_feature);
                        }else if(AppUtils.isNetworkAvailable(context) ){
                            moreText.setText(getString(R.string.string_loading));
                            moreProgressBar.setVisibility(View.VISIBLE);
                            loadPage(pageNumber);
                        } else {
                            moreProgressBar.setVisibility(View.GONE);
                            moreText.setText(getString(R.string.string_check_internet_connection));
                        }
                        break;

                    case R.id.sw_topics:
                            // The row is looked up before the connectivity check, so an offline
                            // tap leaves its flag unchanged.
                            DiscoverUser user=users.get(position);
                        if(AppUtils.isNetworkAvailable(context)){
                            // The local flag is flipped first and the new value is then sent. The
                            // request carries a single-element array holding only this row's
                            // blogger id.
                            user.setPushNotificationEnabled(!user.isPushNotificationEnabled());
                            long bloggerId=user.getBloggerId();
                            boolean isPushEnabled=user.isPushNotificationEnabled();
                            JSONArray bloggers=new JSONArray();
                            bloggers.put(bloggerId);
                            ApiRequest request=RequestFactory.createBloggerPushRequest(isPushEnabled, bloggers);

                            AppUtils.sendRequest("https://api.example/vb", Request.Priority.HIGH, AppConstants.ACTION_PUSH_SETTINGS,request,
                                    new PushSettingsRepository.ListSuccessListener(repository),new PushSettingsRepository.ListErrorListener(repository));

                        } else {
                            showMessageIfResumed(getString(R.string.string_check_internet_connection));
                        }
                        break;
                }
            }
        };



        layoutManager=new LinearLayoutManager(this);

        topicsRecyclerView.setLayoutManager(layoutManager);
        adapter = new PushNotificationAdapter(users,itemClickListener,listType);
        // The adapter calls this when the list needs more rows. When offline, the footer shows the
        // connectivity message and pageNumber stays where it is, so the same page is requested
        // again later.
        adapter.loadMoreListener = new PushNotificationAdapter.LoadMoreListener() {

            @Override
            public void onLoadMore() {

                if (AppUtils.isNetworkAvailable(context))
                    loadPage(pageNumber);
                else {
                    adapter.setFooterMessage(getString(R.string.string_check_internet_connection));
                }
            }
        };
        topicsRecyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) topicsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // One NetworkChangeReceiver listens for connectivity broadcasts on newer API levels.
        // onDestroy unregisters it.
        networkReceiver = new NetworkChangeReceiver();
        // listen for connectivity changes at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        refreshList();
    }


    /**
     * Drops the adapter and both lists before the activity finishes. After this, users and
     * allUsers are null, and the null checks in onActivityResult and update skip their work.
     */
    @Override
    public void finish() {
        adapter = null;
        topicsRecyclerView.setAdapter(null);
        if (allUsers != null) {
            allUsers.clear();
            allUsers = null;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compares the result code, not the request code, with FOLLOW_RESULT_CODE. Both extras
        // must be present. Only the first row whose blogger id matches in each list is updated,
        // and only the row in users is redrawn.
        if (resultCode == AppPreferences.FOLLOW_RESULT_CODE) {
            Bundle bundle = data.getExtras();

            if (bundle != null && bundle.containsKey("blogger_id")
                    && bundle.containsKey("follow_status")) {
                int index = -1;
                long bloggerId = bundle.getLong("blogger_id", -1);
                String followStatus = bundle.getString("follow_status");

                if (allUsers != null && users != null) {
                    for (int i = 0; i < allUsers.size(); i++) {
                        if (allUsers.get(i).getBloggerId() == bloggerId) {
                            allUsers.get(i).setFollowStatus(followStatus);
                            break;
                        }
                    }

                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getBloggerId() == bloggerId) {
                            index = i;
                            users.get(i).setFollowStatus(followStatus);
                            adapter.notifyItemChanged(index);
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any pending list request for the current list type, so its response does not
        // arrive after the screen has closed.
        AppUtils.cancelRequestsByTag(listType == 1
                ? "request_tag_pull_followers_list"
                : "request_tag_pull_followings_list");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_progress_status:
                if (adapter.getItemCount() == 0) {
                    refreshList();
                }
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button takes the same path as the back key, so the pending list
            // request is cancelled as well.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example on API levels where setupContent skipped registration. That
        // exception is caught here.
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications whose data is not a CommonResponse are ignored. requestInProgress is
        // cleared for every page response (code 2), error or not, so a later loadPage can fetch again.
        if (data instanceof CommonResponse) {
            if (((CommonResponse) data).getRequestCode() == 2) requestInProgress = false;
            CommonResponse response = (CommonResponse) data;
            if (response != null) {
                // On an error the message is shown. A response with request code 101, the
                // all-topics toggle, also closes the dialog opened by the switch listener. A page's
                // error (code 2) goes on to case 2 below, which shows it in the status layout or
                // the footer.
                if (response.isError() && response.getRequestCode() != 2) {

                    showMessageIfResumed(response.getMessage());
                    if(response.getRequestCode() == 101){
                        DialogUtils.hideDialog(getSupportFragmentManager());
                       showMessageIfResumed(response.getMessage());



                    }
                } else {

                    // On every successful response, the server's push-enabled flag is stored
                    // before any branching by request code.
                    if (!response.isError()) AppPreferences.setPushEnabled(AppUtils.getBooleanValue(response.getJsonObject(),AppConstants.IS_PUSH_ENABLED_KEY));
                    DialogUtils.hideDialog(getSupportFragmentManager());

                    switch (response.getRequestCode()) {

                        // Master toggle result: when switched on, the list is cleared and reloaded
                        // from page 1. When switched off, only the all-off layout is shown. After
                        // finish users is null and the screen is left as it is.
                        case 101:
                            if (users == null) break;
                            if(allTopicsSwitch.isChecked()){
                                users.clear();
                                refreshList();

                            } else{

                                allOffLayout.setVisibility(View.VISIBLE);
                                progressStatusLayout.setVisibility(View.GONE);
                                topicsRecyclerView.setVisibility(View.GONE);
                            }
                            break;

                        case 2:

                                if (response.isError()) {
                                   String errorMsg=response.getMessage();
                                    if(adapter!=null) {
                                        if (pageNumber == startPage) {
                                            progressStatusLayout.setVisibility(View.VISIBLE);

                                            if (AppPreferences.isAllTopicsEnabled())
                                                allOffLayout.setVisibility(View.GONE);
                                            else
                                                allOffLayout.setVisibility(View.VISIBLE);

                                            progressBar.setVisibility(View.GONE);
                                            errorStatusText.setText(errorMsg);
                                            topicsRecyclerView.setVisibility(View.GONE);
                                        }else {
                                            if(moreProgressBar!=null)
                                                moreProgressBar.setVisibility(View.GONE);
                                            if(moreText!=null)
                                                moreText.setText(errorMsg);

                                        }
                                                adapter.setFooterMessage(errorMsg);
                                    }

                                } else {
                                    DialogUtils.hideDialog(getSupportFragmentManager());
                                    // The followers key is checked before the followings key. If
                                    // neither is present, jsonUsers stays null and nothing on
                                    // screen changes.
                                    JSONObject jsonObject = response.getJsonObject();
                                    JSONArray jsonUsers = null;
                                    if (users != null) {
                                        try {
                                            if (jsonObject.has(AppConstants.FOLLOWERS_LIST_KEY))
                                                jsonUsers = jsonObject.getJSONArray(AppConstants.FOLLOWERS_LIST_KEY);
                                            else if (jsonObject.has(AppConstants.FOLLOWINGS_LIST_KEY))
                                                jsonUsers = jsonObject.getJSONArray(AppConstants.FOLLOWINGS_LIST_KEY);

                                            if (jsonUsers != null  && users != null) {
                                                int length = jsonUsers.length();
                                                boolean isAllTopicsEnabled= AppUtils.getBooleanValue(jsonObject,AppConstants.IS_PUSH_ENABLED_KEY);
                                                AppPreferences.setPushEnabled(isAllTopicsEnabled);
                                                // Parsed rows are appended only while all topics are
                                                // enabled, and rows that fail to parse are skipped.
                                                // When topics are disabled the page is dropped and
                                                // the all-off layout is shown.
                                                if(AppPreferences.isAllTopicsEnabled()){

                                                    for (int i = 0; i < length; i++) {
                                                        DiscoverUser newUser = AppUtils.parseDiscoverUser(jsonUsers.getJSONObject(i));
                                                        if (newUser != null)
                                                            users.add(newUser);
                                                    }

                                                    topicsRecyclerView.setVisibility(View.VISIBLE);
                                                    progressStatusLayout.setVisibility(View.GONE);
                                                    allOffLayout.setVisibility(View.GONE);

                                                } else {

                                                        topicsRecyclerView.setVisibility(View.GONE);
                                                        progressStatusLayout.setVisibility(View.GONE);
                                                        allOffLayout.setVisibility(View.VISIBLE);
                                                    }

                                                // allUsers is rebuilt as a full copy of users, so
                                                // after page 3 it holds the rows of pages 1 to 3.
                                                if(allUsers!=null && users!=null) {
                                                    allUsers.clear();
                                                    allUsers.addAll(users);



                                                    // An empty page does not advance pageNumber. On the
                                                    // first page it shows the empty-list message that
                                                    // matches listType. On later pages it ends the "view
                                                    // more" row, and in both cases the footer shows the
                                                    // end-of-list text.
                                                    if (length == 0) {
                                                        reachedEnd = false;
                                                        if (pageNumber == startPage) {

                                                            topicsRecyclerView.setVisibility(View.GONE);
                                                            progressStatusLayout.setVisibility(View.VISIBLE);
                                                            if (AppPreferences.isAllTopicsEnabled())
                                                                allOffLayout.setVisibility(View.GONE);
                                                            else
                                                                allOffLayout.setVisibility(View.VISIBLE);

                                                            progressBar.setVisibility(View.GONE);
                                                            if (listType == 1) {

                                                                errorStatusText.setText(getString(R.string.no_followers_available));
                                                            } else if (listType == 2) {
                                                                errorStatusText.setText(getString(R.string.no_followings_available));
                                                            }
                                                        } else {

                                                            if (moreProgressBar != null)
                                                                moreProgressBar.setVisibility(View.GONE);
                                                            if (moreText != null)
                                                                moreText.setText(getString(R.string.thatsAllForNow));
                                                        }
                                                        adapter.setFooterMessage(getString(R.string.thatsAllForNow));

                                                    } else {
                                                        // A non-empty page reveals the list on the first
                                                        // load (all topics on), or resets the "view more" row on later
                                                        // loads. It then moves pageNumber forward by one.
                                                        // For example, after page 2 returns rows, the next
                                                        // request asks for page 3.
                                                        if (pageNumber == startPage && AppPreferences.isAllTopicsEnabled()) {
                                                            progressStatusLayout.setVisibility(View.GONE);
                                                            allOffLayout.setVisibility(View.GONE);
                                                            topicsRecyclerView.setVisibility(View.VISIBLE);
                                                        } else {
                                                            if (moreProgressBar != null)
                                                                moreProgressBar.setVisibility(View.GONE);
                                                            if (moreText != null)
                                                                moreText.setText(getString(R.string.view_more));
                                                        }
                                                        ++pageNumber;
                                                        adapter.notifyDataSetChanged();
                                                        adapter.setFooterMessage(getString(R.string.thatsAllForNow));
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            break;
                    }
                }
            }
        }
    }
}
