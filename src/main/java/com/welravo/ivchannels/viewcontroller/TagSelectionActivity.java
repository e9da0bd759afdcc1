/*
 * Lets the user pick bloggers to tag from a paged list and hands the chosen ones back to the
 * calling activity. setupContent registers the activity as an observer of a BloggerSearchLoader,
 * builds the views and click handlers, reads any earlier selection from the "discover_data_list"
 * extra, and calls startLoading. Every fetch goes through requestPage, and update receives each
 * response. update parses each page into displayedUsers, marks users already in selectedUsers,
 * copies the list into allUsers and advances page. A search intent filters allUsers into
 * displayedUsers by user name. finish returns selectedUsers unless the user cancelled.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.TagAdapter;
import com.welravo.ivchannels.common.RequestCodes;
import com.welravo.ivchannels.loader.BloggerSearchLoader;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSelectionActivity extends BaseActivity implements View.OnClickListener, Observer {

    TagAdapter adapter = null;
    TextView errorStatusView;
    LinearLayout progressStatusLayout;
    RecyclerView tagRecyclerView;
    private Button cancelButton;
    private Button doneButton;

    /**
     * allUsers holds every user loaded so far. displayedUsers is the list the adapter shows:
     * either all loaded users or, after a search, only the matching ones.
     */
    ArrayList<DiscoverUser> allUsers = new ArrayList<DiscoverUser>();
    ArrayList<DiscoverUser> displayedUsers = new ArrayList<DiscoverUser>();

    private View.OnClickListener itemClickListener;

    TextView viewMoreText;
    ProgressBar viewMoreProgress;
    ProgressBar progressBar;
    /**
     * Number of the next page to request. It starts at 1 and grows only after a non-empty
     * successful page, so page == 1 in update means the first load, which uses the full-screen
     * status area instead of the list footer.
     */
    int page = 1;
    /**
     * True while a request is in flight. requestPage sets it and update clears it, so without a
     * response later page requests are ignored.
     */
    private boolean loading;

    Context context;
    /**
     * Users the caller will get back, compared by blogger id rather than by object.
     */
    ArrayList<DiscoverUser> selectedUsers;

    private LinearLayout actionLayout;

    /**
     * Set by onNewIntent once a search runs. While it is true, the view-more row shows a message
     * instead of loading more.
     */
    boolean searching;
    /**
     * Decides whether finish returns the selection with RESULT_OK or returns RESULT_CANCELED.
     */
    private boolean cancelled;

    private BloggerSearchLoader tagRepository = new BloggerSearchLoader();
    LinearLayoutManager layoutManager;

    // Shows the loading state and requests the current page, or the offline message
    private void startLoading() {
        // When online, the list and action bar are hidden so only the status area and spinner show
        // until update decides what to display. When offline, the spinner is hidden and the
        // connection message is shown instead.
        if(AppUtils.isNetworkAvailable(context)) {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorStatusView.setText(R.string.string_loading);

            tagRecyclerView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            requestPage(page);
        } else {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorStatusView.setText(getString(R.string.string_check_internet_connection));
        }
    }

    /**
     * Drops the call if a request is already outstanding, so a scroll-triggered load and a
     * view-more tap cannot both fetch the same page.
     */
    private void requestPage(int page) {
        if(loading) {
            return;
        }
       loading = true;
       tagRepository.loadTagHandles(page);
    }

    /**
     * Linear scan by blogger id, so checking a page of m users against n selected ones takes up to
     * m×n comparisons.
     */
    private boolean isBloggerSelected(long bloggerId) {
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).getBloggerId() == bloggerId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setupContent(Bundle savedInstanceState) {

        try {
            // Registered before the first request so that responses from the loader reach update.
            tagRepository.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_tag_selection);

        setupToolbar(false,true,true,true,getString(R.string.tag));

        actionLayout = (LinearLayout)findViewById(R.id.ll_action);

        tagRecyclerView = (RecyclerView) findViewById(R.id.rv_tag);
        progressStatusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
        errorStatusView = (TextView) findViewById(R.id.tv_error_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cancelButton = (Button) findViewById(R.id.btn_tag_cancel);
        doneButton = (Button) findViewById(R.id.btn_tag_done);

        AppUtils.styleProgressBar(context,progressBar);

        progressStatusLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The adapter position comes from the clicked view's tag, so the adapter must tag these
        // views with an int position. Taps on the row, the picture or the name open the profile
        // dialog, the tag icon toggles selection, and the view-more row loads the next page.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.follow_discover_lyt:
                    case R.id.civ_profile_pic:
                    case R.id.tv_username:
                        final DiscoverUser user = displayedUsers.get(position);
                        Intent intent = new Intent(TagSelectionActivity.this,ProfileInfoDialogActivity.class);
                        intent.putExtra("blogger_id",user.getBloggerId());
                        startActivityForResult(intent,RequestCodes.REQUEST_PROFILE_INFO);
                        break;
                    case R.id.iv_tag:
                        final DiscoverUser discoverUser = displayedUsers.get(position);
                        if (allUsers != null && displayedUsers != null) {
                            // The flipped flag is written into both lists so it survives switching
                            // between search results and the full list. selectedUsers is then
                            // synced by id: the first tap adds the user and a second tap removes
                            // them.
                            discoverUser.setTag(!discoverUser.isTag());
                            allUsers.set(allUsers.indexOf(discoverUser), discoverUser);
                            displayedUsers.set(position, discoverUser);
                            adapter.notifyItemChanged(position);
                            try {
                                if(!isBloggerSelected(discoverUser.getBloggerId())) {
                                    selectedUsers.add(discoverUser);
                                } else {
                                    for(DiscoverUser item : selectedUsers) {
                                        if(discoverUser.getBloggerId() == item.getBloggerId()) {
                                            // The break ends the for-each right after the removal,
                                            // so the loop never continues over a list it has just
                                            // changed.
                                            selectedUsers.remove(item);
                                            break;
                                        }
                                    }
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.rl_view_more:
                        // getChildAt counts only visible children, so the adapter position is
                        // offset by the first visible one; for example, position 25 with first
                        // visible 20 gives child 5. The footer views are stored in fields so
                        // update can reset them when the response arrives.
                        int first = layoutManager.findFirstVisibleItemPosition();
                        View view = tagRecyclerView.getChildAt(position-first);
                        viewMoreText = view != null ?(TextView)view.findViewById(R.id.tv_view_more) : null;
                        viewMoreProgress = view != null ? (ProgressBar) view.findViewById(R.id.pb_loading_view_more) : null;

                        // During a search the row shows a message and requests nothing, because
                        // the search only filters pages that are already loaded.
                        if(AppUtils.isNetworkAvailable(context) && searching) {
                            viewMoreText.setText(R.string.feature_next_version);
                        }
                        else if(AppUtils.isNetworkAvailable(context)) {
                            viewMoreText.setText(getString(R.string.string_loading));
                            viewMoreProgress.setVisibility(View.VISIBLE);
                            requestPage(page);
                        } else {
                            viewMoreProgress.setVisibility(View.GONE);
                            viewMoreText.setText(getString(R.string.string_check_internet_connection));
                        }
                        break;
                }
            }
        };

        layoutManager = new LinearLayoutManager(this);
        tagRecyclerView.setLayoutManager(layoutManager);

        adapter = new TagAdapter(TagSelectionActivity.this,displayedUsers,itemClickListener);
        // Called by the adapter to load more rows. It asks for the current page when online and
        // otherwise puts the connection message in the footer.
        adapter.loadMoreListener = new TagAdapter.LoadMoreListener() {
            @Override
            public final void onLoadMore() {
                if(AppUtils.isNetworkAvailable(context)) {
                    requestPage(page);
                } else {
                    adapter.setFooterText(getString(R.string.string_check_internet_connection));
                }
            }
        };

        // The item animator's change animations are turned off right after this, so
        // notifyItemChanged from a tag toggle redraws the row in place.
        tagRecyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) tagRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Must be set before startLoading, because update checks each parsed user against this
        // list.
        selectedUsers = getIntent().hasExtra("discover_data_list") ?
                (ArrayList<DiscoverUser>) getIntent().getSerializableExtra("discover_data_list") : new ArrayList<DiscoverUser>();

        // startLoading and the click handlers read context for the network check.
        context = this;

        startLoading();
    }

    @Override
    public void finish() {
        // Unless cancelled, selectedUsers goes back under "discover_data_list" with RESULT_OK.
        // This happens even when the list is empty, in which case the no_tag message is also
        // shown. A cancel returns RESULT_CANCELED with no data.
        if(!cancelled) {
            if (selectedUsers.size() == 0) {
              showMessageIfResumed(getString(R.string.no_tag));
            }
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("discover_data_list", selectedUsers);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel sets the flag and clears the selection, then falls through into the done case
            // so the same finish call runs.
            case R.id.btn_tag_cancel:
                cancelled = true;
                selectedUsers.clear();
            case R.id.btn_tag_done:
                finish();
                break;
            case R.id.ll_progress_status:
                // Tapping the status area retries loading only when the adapter reports no items.
                if(adapter.getItemCount() == 0) {
                    startLoading();
                }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Case-insensitive substring match on user name over allUsers, so the query "Ann" matches
        // "joanna". Only pages already loaded are searched. The adapter is told the search mode
        // and query and then redrawn.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            displayedUsers.clear();
            for(DiscoverUser user : allUsers) {
                if(user.getUserName().toLowerCase().contains(query.toLowerCase()))
                    displayedUsers.add(user);
            }
            searching = true;
            adapter.searchMode = searching;
            adapter.searchQuery = query;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button counts as a cancel: the flag is set before onBackPressed so
        // finish reports RESULT_CANCELED.
        if(id == android.R.id.home) {
            cancelled = true;
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable o, Object arg) {
        MessageUtils.dismissProgress();

        if(arg instanceof CommonResponse) {
            CommonResponse response = (CommonResponse) arg;
            if (response.isError()) {
                if (response.getRequestCode() == 102) {
                    String errorMsg = AppUtils.getVolleyErrorMessage(response.getVolleyError());
                    if (page == 1) {
                        progressStatusLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorStatusView.setText(errorMsg);
                        tagRecyclerView.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.GONE);
                    } else {
                        if (viewMoreProgress != null) {
                            viewMoreProgress.setVisibility(View.GONE);
                        }
                        if (viewMoreText != null) {
                            viewMoreText.setText(errorMsg);
                        }
                    }
                    adapter.setFooterText(errorMsg);
                }
                loading = false;
            } else {
                if (response.getRequestCode() == 102) {
                    JSONObject jsonObject = response.getJsonObject();
                    try {
                        // A successful reply carries the users in the "handle_list" array, one
                        // JSON object per user.
                        if (AppUtils.isSuccess(jsonObject)) {

                            JSONArray jsonArray = jsonObject.getJSONArray("handle_list");
                            int length = jsonArray.length();

                            if (displayedUsers != null) {
                                for (int i = 0; i < length; i++) {
                                    DiscoverUser user = AppUtils.parseDiscoverUser(jsonArray.getJSONObject(i));
                                    if (user != null) {
                                        // The tag flag is recomputed from selectedUsers, so users
                                        // chosen earlier, including those passed in by the caller,
                                        // appear tagged.
                                        user.setTag(false);

                                        if (isBloggerSelected(user.getBloggerId())) {
                                            user.setTag(true);
                                        }
                                        displayedUsers.add(user);
                                    }
                                }
                            }

                            if (allUsers != null && displayedUsers != null) {
                                // allUsers is replaced with a copy of displayedUsers after each
                                // page, so search filters over everything listed so far.
                                allUsers.clear();
                                allUsers.addAll(displayedUsers);
                            }

                            // An empty page marks the end of the list. Page 1 shows the no-content
                            // message, while later pages show "that's all". page is not advanced
                            // and the method returns early after clearing loading.
                            if (length == 0) {
                                if (page == 1) {
                                    tagRecyclerView.setVisibility(View.GONE);
                                    actionLayout.setVisibility(View.GONE);
                                    progressStatusLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    errorStatusView.setText(getString(R.string.no_tag_user_content));
                                } else {
                                    if (viewMoreProgress != null) {
                                        viewMoreProgress.setVisibility(View.GONE);
                                    }
                                    if (viewMoreText != null) {
                                        viewMoreText.setText(getString(R.string.thatsAllForNow));
                                    }
                                }
                                adapter.setFooterText(getString(R.string.thatsAllForNow));
                                loading = false;
                                return;
                            }

                            if (page == 1) {
                                progressStatusLayout.setVisibility(View.GONE);
                                tagRecyclerView.setVisibility(View.VISIBLE);
                                actionLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (viewMoreProgress != null) {
                                    viewMoreProgress.setVisibility(View.GONE);
                                }
                                if (viewMoreText != null) {
                                    viewMoreText.setText(getString(R.string.view_more));
                                }
                            }
                            // page advances only here, after a non-empty page; for example, once
                            // pages 1 and 2 have loaded, the next request is for page 3.
                            page++;
                            adapter.notifyDataSetChanged();
                            adapter.setFooterText(getString(R.string.view_more));
                        } else {
                            // The server answered but reported failure, so its message is shown in
                            // the same places as a network error.
                            String errorMsg = AppUtils.getErrorMessage(jsonObject);
                            if (page == 1) {
                                progressStatusLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                errorStatusView.setText(errorMsg);
                                tagRecyclerView.setVisibility(View.GONE);
                                actionLayout.setVisibility(View.GONE);
                            } else {
                                if (viewMoreProgress != null) {
                                    viewMoreProgress.setVisibility(View.GONE);
                                }
                                if (viewMoreText != null) {
                                    viewMoreText.setText(errorMsg);
                                }
                            }
                            adapter.setFooterText(errorMsg);
                        }
                        loading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String errorMsg = getString(R.string.json_parse_exception);
                        if (page == 1) {
                            progressStatusLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            errorStatusView.setText(errorMsg);
                            tagRecyclerView.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                        } else {
                            if (viewMoreProgress != null) {
                                viewMoreProgress.setVisibility(View.GONE);
                            }
                            if (viewMoreText != null) {
                                viewMoreText.setText(errorMsg);
                            }
                        }
                        adapter.setFooterText(errorMsg);
                        loading = false;
                    }
                }
                loading = false;
            }
        }
    }
}
