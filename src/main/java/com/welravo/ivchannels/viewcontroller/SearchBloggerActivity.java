/*
 * Searches bloggers by a text query and shows the results page by page in a list, with follow and
 * unfollow buttons on each row. The query comes from an intent extra or the toolbar search bar.
 * startSearch and loadPage pass it to a BloggerSearchLoader, which reports back through update().
 * update parses the response, fills the users list shared with the adapter, moves page forward and
 * sets the footer text. Follow taps change the row at once, send a request, then keep the server's
 * status or put the old one back. setupContent creates the adapter, and loadPage does nothing
 * while the adapter is null.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.SearchManager;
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
 * Observes the loader for search results and handles clicks on the status area; row clicks go
 * through a separate listener built in setupContent.
 */
public class SearchBloggerActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	private Toolbar toolbar;
	Context context;
	private LinearLayout statusLayout;
	private TextView statusText;
	private ProgressBar progressBar;
	RecyclerView recyclerView;
	private View.OnClickListener itemClickListener;
	LinearLayoutManager layoutManager;
	/**
	 * Stays null until setupContent builds it and again after finish; loadPage checks it before
	 * loading.
	 */
	DiscoverUserAdapter adapter = null;
	/**
	 * Shared with the adapter by reference, so changes here followed by a notify call redraw the
	 * rows; finish clears it and sets it to null.
	 */
	ArrayList<DiscoverUser> users = new ArrayList<DiscoverUser>();
	private SearchBar searchBar;
	String query;
	/**
	 * Set by loadPage; onQueryChanged uses it so the first search runs even when the text equals
	 * the current query.
	 */
	private boolean searchStarted;
	/**
	 * update handles only responses whose request code equals this value.
	 */
	private final int searchRequestCode = 1;
	public static String queryExtraKey = "tag_extra_key_query";
	/**
	 * Views inside the "view more" row, found when that row is clicked; update checks them for
	 * null before use.
	 */
	TextView moreText;
	ProgressBar moreProgress;
	private BloggerSearchLoader loader = new BloggerSearchLoader();
	/**
	 * Next page to request: starts at 1, goes back to 1 for each new query, and goes up only after
	 * a successful page that has results.
	 */
	int page = 1;

	@Override
	public final void setupContent(Bundle savedInstanceState) {
        // Registers as observer before any search can start, so loader results reach update.
        try {
            loader.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_follow_suggestions);
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the intent has extras but no query key, the query becomes empty; with no extras
			// at all it stays null.
			query = extras.getString(queryExtraKey, "").trim();
		}

		toolbar = setupToolbar(false, true, true, true,
				getString(R.string.search_blogger_title));
		recyclerView = (RecyclerView) findViewById(R.id.rv_suggestions);
		statusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
		statusText = (TextView) findViewById(R.id.tv_error_status);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		AppUtils.setProgressBarColor(context, progressBar);

		statusLayout.setOnClickListener(this);

		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The view tag holds the adapter position, which is used directly as an index into
				// users.
				int position = (int) view.getTag();
				switch (view.getId()) {
				case R.id.tv_username:
				case R.id.civ_profile_pic:
				case R.id.follow_discover_lyt:
					DiscoverUser user = users.get(position);
					Intent intent = new Intent(SearchBloggerActivity.this,
							ProfileInfoDialogActivity.class);
					intent.putExtra("blogger_id", user.getBloggerId());
					startActivityForResult(intent, AppConstants.REQUEST_PROFILE_INFO);
					break;
				case R.id.rl_view_more:
					// getChildAt counts only attached children, so the first visible position is
					// subtracted; for example, position 12 with first visible 8 gives child 4.
					int firstVisibleItemPosition = layoutManager
							.findFirstVisibleItemPosition();
					View moreChild = recyclerView.getChildAt(
							position - firstVisibleItemPosition);
					moreText = moreChild != null ? (TextView) moreChild
							.findViewById(R.id.tv_view_more) : null;
					moreProgress = moreChild != null ? (ProgressBar) moreChild
							.findViewById(R.id.pb_loading_view_more) : null;
					// When online, the row shows the loading text and the current page is
					// requested; page has already been moved past the last loaded page.
					if (AppUtils.isNetworkAvailable(context)) {
						moreText.setText(getString(R.string.string_loading));
						moreProgress.setVisibility(View.VISIBLE);
						loadPage(query, page);
					} else {
						moreProgress.setVisibility(View.GONE);
						moreText.setText(getString(R.string.string_check_internet_connection));
					}
					break;
				case R.id.iv_follow:
					final DiscoverUser userFollow = users.get(position);
					if (AppUtils.isNetworkAvailable(context)) {
						// "F" is followed right away, any other status asks before unfollowing
						switch (userFollow.getFollowStatus()) {
						case "F": {
							// The row shows the toggled status before the request is sent;
							// bloggerId and the old status are captured so the callbacks can
							// restore it.
							final long bloggerId = userFollow.getBloggerId();
							final String status = userFollow.getFollowStatus();
							updateFollowStatus(bloggerId, AppUtils.getToggledFollowStatus(status));
							// The request carries the status held before toggling, with "P" sent
							// as "G".
							ApiRequest apiRequest = RequestFactory
									.createFollowRequest(bloggerId, status.equals("P") ? "G"
											: status);
							AppUtils.sendRequest("https://api.example/vb", Request.Priority.HIGH,
											"request_tag_follow_blogger",
											apiRequest, new Response.Listener<JSONObject>() {
												@Override
												public void onResponse(JSONObject responseObject) {
													// A response with "status" is taken as final: it is
													// saved through saveFollowStatus and written, with
													// the follower count, into the row.
													if (responseObject
															.has("status")) {
														String status = AppUtils
																.getJsonString(responseObject,
																		"status");
														int followerCount = AppUtils
																.getJsonInt(responseObject,
																		"follower_cnt");
														int followingCount = AppUtils
																.getJsonInt(responseObject,
																		"following_cnt");
														AppUtils.saveFollowStatus(bloggerId,
																status,
																followerCount,
																followingCount);
														// Stops at the first row with this blogger id and
														// refreshes only that row.
														if (users != null) {
															for (int i = 0; i < users
																	.size(); i++) {
																if (users.get(i)
																		.getBloggerId() == bloggerId) {
																	users.get(i)
																			.setFollowStatus(
																					status);
																	users.get(i)
																			.setFollowerCount(
																					followerCount);
																	adapter.notifyItemChanged(i);
																	return;
																}
															}
														}
													} else {
														// Without a status in the response, the captured old
														// status is restored, because the inner status
														// variable exists only in the if block.
														updateFollowStatus(
																bloggerId,
																status);
														showMessageIfResumed(AppUtils
																.getErrorMessage(responseObject));
													}

												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError error) {
													// On a network error, the row goes back to the
													// status it had before the tap.
													updateFollowStatus(
															bloggerId, status);
													String message = AppUtils
															.getVolleyErrorMessage(error);
													showMessageIfResumed(message);
												}
											});
							break;
						}
						default: {
							// Unfollowing needs confirmation; nothing changes until onConfirm
							// runs.
							DialogUtils
									.showConfirmDialog(context,
											getString(R.string.do_you_want_unfollow),
											getString(R.string.unfollow),
											getString(R.string.cancel),
											new ConfirmDialogListener() {
												@Override
												public void onConfirm(
														DialogInterface dialog) {
													// Id and status are read when the user confirms, not
													// when the dialog opened.
													final long bloggerId = userFollow
															.getBloggerId();
													final String status = userFollow
															.getFollowStatus();
													updateFollowStatus(
															bloggerId,
															AppUtils.getToggledFollowStatus(status));
													// Same request and callback flow as the immediate
													// follow branch.
													ApiRequest apiRequest = RequestFactory
															.createFollowRequest(bloggerId,
																	status.equals("P") ? "G"
																			: status);
													AppUtils.sendRequest(
																	"https://api.example/vb",
																	Request.Priority.HIGH,
																	"request_tag_follow_blogger",
																	apiRequest,
																	new Response.Listener<JSONObject>() {
																		@Override
																		public void onResponse(
																				JSONObject responseObject) {
																			if (responseObject
																					.has("status")) {
																				String status = AppUtils
																						.getJsonString(responseObject,
																								"status");
																				int followerCount = AppUtils
																						.getJsonInt(responseObject,
																								"follower_cnt");
																				int followingCount = AppUtils
																						.getJsonInt(responseObject,
																								"following_cnt");
																				AppUtils
																						.saveFollowStatus(bloggerId,
																								status,
																								followerCount,
																								followingCount);
																				if (users != null) {
																					for (int i = 0; i < users
																							.size(); i++) {
																						if (users
																								.get(i)
																								.getBloggerId() == bloggerId) {
																							users.get(
																									i)
																									.setFollowStatus(
																											status);
																							users.get(
																									i)
																									.setFollowerCount(
																											followerCount);
																							adapter.notifyItemChanged(i);
																							return;
																						}
																					}
																				}
																			} else {
																				updateFollowStatus(
																						bloggerId,
																						status);
																				showMessageIfResumed(AppUtils
																						.getErrorMessage(responseObject));
																			}

																		}
																	},
																	new Response.ErrorListener() {
																		@Override
																		public void onErrorResponse(
																				VolleyError error) {
																			updateFollowStatus(
																					bloggerId,
																					status);
																			String message = AppUtils
																					.getVolleyErrorMessage(error);
																			showMessageIfResumed(message);
																		}
																	});

												}

												// Cancelling only closes the dialog; the row keeps
												// its status.
												@Override
												public void onCancel(
														DialogInterface dialog) {
													dialog.dismiss();
												}
											});
						}
						}
					} else {
						showMessageIfResumed(getString(R.string.string_check_internet_connection));
					}
				}
			}
		};

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter gets the same users list that update and the follow callbacks change.
		adapter = new DiscoverUserAdapter(this, users, itemClickListener);
		// Called from the adapter footer; it requests the current value of page, or puts the
		// offline message in the footer.
		adapter.loadMoreListener = new DiscoverUserAdapter.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (AppUtils.isNetworkAvailable(context)) {
					loadPage(query, page);
				} else {
					adapter.setFooterText(getString(R.string.string_check_internet_connection));
				}
			}
		};
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				// Any change in scroll state hides the keyboard so the results are not covered.
				AppUtils.hideKeyboard(context);
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator) recyclerView.getItemAnimator())
				.setSupportsChangeAnimations(false);

		statusText.setText(R.string.string_searching);

	}

	/**
	 * Searches the list in order for the first row with this id and refreshes it; it does nothing
	 * when the list is null after finish or when no row matches, as with the -1 default from
	 * onActivityResult.
	 */
	private void updateFollowStatus(long bloggerId, String status) {
		if (users == null)
			return;
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getBloggerId() == bloggerId) {
				users.get(i).setFollowStatus(status);
				adapter.notifyItemChanged(i);
				return;
			}
		}
	}

	/**
	 * When online, hides the list and shows the spinner until update reports; when offline, shows
	 * the message without the spinner and leaves the list as it is.
	 */
	private void startSearch() {
		if (AppUtils.isNetworkAvailable(context)) {
			AppUtils.hideKeyboard(context);
			statusLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			statusText.setText(R.string.string_searching);
			recyclerView.setVisibility(View.GONE);
			loadPage(query, page);
		} else {
			statusLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			statusText
					.setText(getString(R.string.string_check_internet_connection));
		}
	}

	/**
	 * Returns early after finish, when the adapter is null; otherwise it marks the search as
	 * started and lets the loader run the query.
	 */
	private void loadPage(String query, int page) {
		if (adapter == null) return;
		searchStarted = true;
		loader.search(query, page);
	}

	/**
	 * Cancels the search request by its tag, detaches the adapter, and empties and drops the
	 * shared list before the activity finishes.
	 */
	@Override
	public void finish() {
		//cancel the ongoing network call
		AppUtils.cancelRequest("request_tag_blogger_search");
		//removing adapter references
		adapter = null;
		recyclerView.setAdapter(null);
		if (users != null) {
			users.clear();
			users = null;
		}
		adapter = null;
		System.gc();
		super.finish();
	}

	/**
	 * Acts only when the result code equals REQUEST_PROFILE_INFO and both the id and the status
	 * are present; the matching row then takes the status set in the profile screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == AppConstants.REQUEST_PROFILE_INFO) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				if (extras.containsKey("blogger_id")
						&& extras.containsKey("follow_status")) {
					long bloggerId = extras.getLong("blogger_id", -1);
					String status = extras.getString("follow_status");
					updateFollowStatus(bloggerId, status);
				}
			}
		}
	}

	/**
	 * Tapping the status area retries the search, but not while a request with the search tag is
	 * still pending, so taps do not queue duplicate searches.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_progress_status:
			if (!AppUtils.isRequestPending("request_tag_blogger_search"))
				startSearch();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.search);
		// The current query and the menu size are passed to the search bar helper, and the
		// listener below decides when typing starts a new search.
		searchBar = AppUtils.setupSearchBar(this, menuItem, toolbar, query,
				menu.size(), false, false, new AppUtils.SearchListener() {
					@Override
					public void onQueryChanged(String text) {
						// Read as (not empty and changed) or not started. If the intent gave "abc"
						// and the bar reports "abc", the search runs because searchStarted is
						// false; a second "abc", or empty text, is then ignored.
						if (!AppUtils.isEmpty(text)
								&& !text.trim().equals(query) || !searchStarted) {
							// Resetting page makes update clear the old results when the first
							// page arrives.
							page = 1;
							query = text.trim();
							startSearch();
						}
					}

					@Override
					public void onClose() {
						// Closing the search bar ends the activity.
						finish();
					}
				});
		if (searchBar != null)
			searchBar.searchView.setQueryHint(getString(R.string.search_text_hint));
		// Expanding the action view opens the search bar as soon as the menu is built.
		if (menuItem!=null)
			menuItem.expandActionView();
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if (searchBar != null) {
				// Puts the query from a search intent into the SearchView and submits it.
				searchBar.searchView.setQuery(query, true);
			}
		}
	}

	@Override
	public void update(Observable observable, Object object) {
		// Ignores anything the loader sends that is not a CommonResponse.
		if (object==null || !(object instanceof CommonResponse))
		return;
		CommonResponse response = (CommonResponse) object;
		if (response.isError()) {
			if (response.getRequestCode()==searchRequestCode) {
				String errorMsg = AppUtils.getVolleyErrorMessage(response.getVolleyError());
				// A failure on the first page replaces the whole screen with the status message; a
				// failure on a later page shows only in the "view more" row.
				if (page==1) {
					statusLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					statusText.setText(errorMsg);
					recyclerView.setVisibility(View.GONE);
				} else {
					if (moreProgress != null) {
						moreProgress.setVisibility(View.GONE);
					}
					if (moreText != null) {
						moreText.setText(errorMsg);
					}
				}
				// The footer shows the error as well, so a load-more from the footer can retry the
				// same page.
				adapter.setFooterText(errorMsg);
			}
		} else {
			if (response.getRequestCode()==searchRequestCode) {
				try {
					// Recreates the list if finish has already set it to null.
					if (users==null) {
						users = new ArrayList<DiscoverUser>();
					}
					JSONObject node = response.getJsonObject();
					if (AppUtils.isSuccess(node)) {
						JSONArray resultArray = node.getJSONArray("more_blogger_list");
						boolean thatsall = AppUtils.isLastPage(node);
						int numResults = resultArray.length();

						// The first page replaces old results and scrolls to the top, so a new
						// query does not keep rows from the last one.
						if (page == 1) {
							users.clear();
							if (recyclerView != null) {
								recyclerView.scrollToPosition(0);
							}
						}

						for (int resultCount = 0; resultCount < numResults; resultCount++) {
							JSONObject result = resultArray.getJSONObject(resultCount);
							DiscoverUser user = AppUtils.parseDiscoverUser(result);
							users.add(user);
						}
						// With no results, page is not moved forward, so another load-more asks
						// for the same page again.
						if (numResults == 0) {
							String footerMessage = getString(R.string.thatsAllForNow);
							if (page == 1) {
								recyclerView.setVisibility(View.GONE);
								statusLayout.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								statusText.setText(
										getString(R.string.search_no_result));
							} else {
								if (moreProgress != null) {
									moreProgress.setVisibility(View.GONE);
								}
								if (moreText != null) {
									moreText.setText(footerMessage);
								}
							}
							adapter.setFooterText(footerMessage);
						} else {
							if (page == 1) {
								statusLayout.setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);
							} else {
								if (moreProgress != null) {
									moreProgress.setVisibility(View.GONE);
								}
								if (moreText != null) {
									moreText.setText(getString(R.string.view_more));
								}
							}

							// page moves forward only here; for example, a first page with 20
							// results sets page to 2, and the next load-more requests page 2.
							page++;
							adapter.notifyDataSetChanged();

							// The footer follows the last-page flag in the response: "that's all"
							// or "view more".
							if (thatsall) {
								adapter.setFooterText(getString(R.string.thatsAllForNow));
							} else {
								adapter.setFooterText(getString(R.string.view_more));
							}
						}
					} else {
						// The server reported a failure; its message goes where errors for this
						// page are shown.
						String message = AppUtils.getErrorMessage(node);
						if (page == 1) {
							statusLayout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							statusText.setText(message);
							recyclerView.setVisibility(View.GONE);
						} else {
							if (moreProgress != null) {
								moreProgress.setVisibility(View.GONE);
							}
							if (moreText != null) {
								moreText.setText(message);
							}
						}
						adapter.setFooterText(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					String somethingWentWrongMsg = getString(R.string.something_went_wrong);
					if (page == 1) {
						statusLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						statusText.setText(somethingWentWrongMsg);
						recyclerView.setVisibility(View.GONE);
					} else {
						if (moreProgress != null) {
							moreProgress.setVisibility(View.GONE);
						}
						if (moreText != null) {
							moreText.setText(somethingWentWrongMsg);
						}
					}
					adapter.setFooterText(somethingWentWrongMsg);
				}
			}
		}

	}

}
