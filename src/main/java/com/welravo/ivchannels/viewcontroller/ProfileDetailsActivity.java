/*
 * Shows one blogger's profile header and a paged list of their posts. On the signed-in user's own
 * profile it also lets them edit the name, about text and picture. setupContent wires the views
 * and registers the activity as Observer of a PushSettingsRepository and a RequestManager. Every
 * network result then arrives in update, either as a FeedsResponse (a page of posts) or as a
 * CommonResponse whose request code says which action finished. The blogs list is shared by
 * reference with the DefaultImages adapter, and paging is anchored on its first and last blog ids.
 * Follow, like and repost change the screen at once and are corrected when the reply or error
 * arrives.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.android.kirusa.components.menu.MenuEntry;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.welravo.components.OptionsDialog;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.DefaultImages;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.data.BlogRepository;
import com.welravo.ivchannels.app.AppGlobals;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.FeedsResponse;
import com.welravo.ivchannels.repository.PushSettingsRepository;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.utils.NewAudioWithHorizontalProgress;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.network.ApiRequest;
import com.welravo.lib.ui.MessageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ProfileDetailsActivity extends BaseActivity implements View.OnClickListener, Observer {
    private final int MODE_ALL = 0;
    private final int MODE_GUEST = 1;
    private final int MODE_FOLLOWER = 2;
    private final int MODE_FOLLOWING = 3;
    private final int MODE_PUBLIC = 4;
    /**
     * Request codes passed to performBlogAction for hide and report; update matches them against
     * getRequestCode() alongside the literal codes 0 to 4 and 100.
     */
    final int REQUEST_HIDE_POST = 104;
    final int REQUEST_REPORT_POST = 105;
    /**
     * Placeholder written into the three counters while no blogger is loaded.
     */
    private final String EMPTY_VALUE = "--";
    /**
     * Source of post pages and of per-post actions (repost 2, like refresh 3, delete 4, hide,
     * report); its results reach this activity through update.
     */
    PushSettingsRepository postsRepository = new PushSettingsRepository();
    /**
     * Fetches blogger details with code 1, syncs the own profile with code 0 and saves profile
     * edits with code 100; this activity also observes it.
     */
    private RequestManager requestManager = new RequestManager();
    private CircleImageView profilePic;
    private CircleImageView profilePicEdit;
    private EditText displayNameEdit;
    private TextView displayNameText;
    private TextView handleText;
    private TextView aboutMeText;
    private EditText aboutMeEdit;
    private TextView followersCountText;
    private TextView followingCountText;
    private TextView postsCountText;
    /**
     * Set once a code 1 response has been bound; while false, the first connected onResume shows a
     * progress dialog before requesting details.
     */
    boolean bloggerLoaded;
    boolean editMode;
    /**
     * Id of the profile on screen, taken from the blogger_id extra; it is compared with the
     * logged-in id throughout to choose own-profile behaviour.
     */
    long bloggerId;
    /**
     * Follow status code for this blogger as last bound or toggled; null until bindProfile copies
     * it from blogger, and on one's own profile.
     */
    String followStatus;
    Context context;
    TextView statusText;
    ProgressBar statusProgress;
    DefaultImages adapter;
    /**
     * Backing list handed to the adapter; finish sets it to null, after which the methods that
     * null-check it do nothing.
     */
    ArrayList<BlogsItemData> blogs = new ArrayList<BlogsItemData>();
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    BloggerItemData blogger;
    SwipeRefreshLayout swipeRefresh;
    /**
     * True only for a pull-to-refresh, so update shows the that's-all message only when the user
     * asked for newer posts and none came.
     */
    boolean refreshRequested;
    private LinearLayout profileRoot, progressStatusLayout, followersLayout, followingLayout, postsLayout;
    TextView errorStatusText;
    ProgressBar progressBar;
    private boolean firstLoad = true;
    /**
     * Blocks a second follow request for this profile until the first one has answered.
     */
    boolean followInProgress;
    private View subscriberSeparator;
    /**
     * Source and destination of the crop step in the picture flow; the crop output of an earlier
     * pick is deleted before a new one is named.
     */
    private Uri cameraUri = null;
    private Uri cropOutputUri = null;
    private TextView postCountButton;
    private View.OnClickListener clickListener;
    NewAudioWithHorizontalProgress currentAudioView = null;
    int currentAudioPosition = -1;
    /**
     * Passed to the adapter and to every fetchPosts call; set in setupContent when the ids match.
     */
    boolean isOwnProfile;
    /**
     * Set when a page arrives without error; loadPosts returns at once while it is true, so
     * repeated onResume calls do not reload. followOriginalBlogger clears it.
     */
    boolean postsLoaded = false;
    /**
     * From the tag_direct_close extra; consulted only in onBackPressed.
     */
    private boolean directClose;
    private Handler handler = null;
    private ImageView followStatusIcon;
    private DefaultImages.ItemActionListener itemActionListener;
    /**
     * Fields to send in a profile update; a crop or camera result sets only its pic URL, and the
     * update action replaces it with a fresh object.
     */
    private BloggerItemData updatedBlogger;
    private Menu optionsMenu;
    /**
     * Local path of a cropped or captured picture not yet saved; discardNewPic deletes that file.
     */
    private String newPicPath;
    private LinearLayout subscriberLayout;

    /**
     * While true, addBlogs inserts the next page at the top of the list instead of appending it;
     * addBlogs clears it once it has done so.
     */
    boolean refreshing = false;

    /**
     * Set at the end of view setup; bindProfile and onResume skip view work until then.
     */
    private boolean viewReady = false;
    boolean darkTheme = false;
    CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    /**
     * Starts true and is cleared the first time onResume shows either the offline message or the
     * loading dialog, so whichever comes first happens at most once per activity.
     */
    private boolean networkWarningShown = true;

    private Toolbar toolbar;
    /** Set while older posts are asked for, until a page arrives. */
    boolean isLoadingPosts;
    /** Whether the collapsed bar shows the blogger's name as its title. */
    boolean isTitleShown;
    /** The footer's text and progress while "view more" loads. */
    TextView viewMoreText;
    ProgressBar viewMoreProgress;

    /**
     * Pushes a changed follow status into every shared post whose getBloggerId matches, redrawing
     * only those rows. It runs after following an original poster from a row and after the
     * profile-info dialog returns.
     */
    void updateFollowStatus(long bloggerId, String followStatus) {
        if (blogs == null)
            return;

        for (int i = 0; i < blogs.size(); i++) {
            if (blogs.get(i).isShared() && blogs.get(i).getBloggerId().equals(bloggerId)) {
                blogs.get(i).setOrigBloggerFollowStatus(followStatus);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Swaps in the updated copy of the post with the same blog id, stopping at the first match. A
     * null blog or an empty list leaves the list as it was.
     */
    private void replaceBlog(BlogsItemData blog) {
        if (blog == null)
            return;
        if (blogs != null && blogs.size() > 0) {
            for (int i = 0; i < blogs.size(); i++) {
                if (blogs.get(i).getBlogId().equals(blog.getBlogId())) {
                    blogs.set(i, blog);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Opens the profile-info dialog only for someone who is neither the signed-in user nor the
     * blogger this page already shows; the result returns as REQUEST_PROFILE_INFO.
     */
    void openProfileInfo(long id) {
        if (AppConstants.getLoggedInBloggerId().compareTo(Long.valueOf(id)) != 0 && bloggerId != id) {
            Intent intent = new Intent(getApplicationContext(), ProfileInfoDialogActivity.class);
            intent.putExtra("blogger_id", id);
            startActivityForResult(intent, AppConstants.REQUEST_PROFILE_INFO);
        }
    }

    /**
     * Optimistic follow toggle for this profile. The icon changes at once through the fake follow
     * status, and the reply either commits the toggled status with an adjusted follower count or
     * restores the old one. It does nothing before the blogger is loaded, while a request is
     * outstanding, or when the status is P.
     */
    void followBlogger(final long id, final String status, final int count) {
        if (blogger != null && !followInProgress && !status.equals("P")) {
            followInProgress = true;
            followStatus = AppUtils.getToggledFollowStatus(status);
            blogger.setFakeFollowStatus(followStatus);
            bindProfile();
            ApiRequest request = RequestFactory.createFollowRequest(id, status.equals("P") ? "G" : status);
            AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH, "request_tag_follow_blogger",
                    request, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            followInProgress = false;
                            // The count moves one step in the direction of the original status:
                            // from F with 10 followers the committed count is 11, from any other
                            // status it is 9. Like ProfileFollowResponseListener, only while the
                            // screen still holds its profile: a late reply after finish changes nothing.
                            if (blogger != null) {
                                onFollowStatusChanged(followStatus, "F".equals(status) ? count + 1 : count - 1);
                            }
                            new ProfileFollowResponseListener(ProfileDetailsActivity.this, id, status, count).onResponse(response);
                            // A committed follow lets the footer page on to the posts it held back.
                            if (blogger != null && "F".equals(status) && canViewAllPosts()) {
                                adapter.setFooterText(getString(R.string.view_more));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the in-progress flag is cleared and the icon is redrawn
                            // from the status held before the tap.
                            followInProgress = false;
                            followStatus = status;
                            applyFollowStatus(status);
                            new ProfileFollowErrorListener(ProfileDetailsActivity.this, status, count).onErrorResponse(error);
                        }
                    });
        }
    }

    /**
     * Builds the row's overflow menu. A deletable post gets the delete menu, where any item asks
     * to delete. Any other post gets the report menu, where the report item asks to report and
     * the hide item asks to hide. Out-of-range positions and a missing anchor view are ignored.
     */
    void showPostOptions(View view, int position) {
        if (context != null) {
            if (blogs != null && view != null && position >= 0 && blogs.size() > position) {
                final BlogsItemData data = blogs.get(position);
                PopupMenu menu = new PopupMenu(context, view, Gravity.RIGHT);
                if (data != null && data.isDeletable()) {
                    menu.getMenuInflater().inflate(R.menu.blog_list_options_menu, menu.getMenu());
                    menu.setOnMenuItemClickListener(new ProfileOwnPostMenuListener(this, data));
                    menu.show();
                    return;
                }
                menu.getMenuInflater().inflate(R.menu.blog_list_report_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(new ProfileReportMenuListener(this, data));
                menu.show();
            }
        }
    }

    /**
     * Asks before deleting, and only for a post that the signed-in user wrote or shared. Audio is
     * paused and JCVideoPlayer.releaseAllVideos() is called before the dialog. A confirmed delete goes out with
     * request code 4, and update removes the row on success.
     */
    void confirmDeletePost(BlogsItemData data) {
        if (data != null && (AppConstants.getLoggedInBloggerId().equals(data.getBloggerId())
                || AppConstants.getLoggedInBloggerId().equals(data.getSharerBloggerId()))) {
            NewAudioWithHorizontalProgress.stopPlayback();
            JCVideoPlayer.releaseAllVideos();
            final long blogId = data.getBlogId();
            DialogUtils.showConfirmDialog(context,
                    getString(R.string.do_you_want_delete_post),
                    getString(R.string.delete),
                    getString(R.string.cancel),
                    new ProfileDeleteConfirmListener(this, blogId));
        }
    }

    /**
     * Commits a confirmed follow change and its follower count to blogger and redraws the header;
     * blogger must be non-null here.
     */
    void onFollowStatusChanged(String status, int followerCount) {
        followStatus = status;
        blogger.setFollowStatus(status);
        blogger.setFollowerCount(followerCount);
        bindProfile();
    }

    /**
     * Requests blogger details with request code 1; update binds them and sets bloggerLoaded.
     */
    void loadBlogger(Long id) {
        requestManager.fetchBloggerDetails(1, id);
    }

    /**
     * Merges a page into the shared list. clearCache empties the list first. With refreshing set,
     * the page goes in at the top in its own order, so [A, B] over [C, D] gives [A, B, C, D];
     * otherwise the page is appended. A post already listed is taken out first, so it is listed
     * once, where the page puts it. A null or empty page changes nothing, even with clearCache
     * set, and then the adapter is not notified.
     */
    private void addBlogs(ArrayList<BlogsItemData> newBlogs, boolean clearCache) {
        if (newBlogs != null && newBlogs.size() != 0) {
            if (blogs == null)
                blogs = new ArrayList<>();
            if (clearCache)
                blogs.clear();
            if (refreshing) {
                refreshing = false;
                for (int i = 0; i < newBlogs.size(); i++) {
                    BlogsItemData data = newBlogs.get(i);
                    AppUtils.IndexedBlog listed = AppUtils.findBlog(blogs, data.getBlogId());
                    if (listed != null) {
                        blogs.remove(listed.getIndex());
                    }
                    blogs.add(i, data);
                }
            } else {
                for (BlogsItemData latestBlogsItem : newBlogs) {
                    AppUtils.IndexedBlog listed = AppUtils.findBlog(blogs, latestBlogsItem.getBlogId());
                    if (listed != null) {
                        blogs.remove(listed.getIndex());
                    }
                    blogs.add(latestBlogsItem);
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the toolbar between the edit and save actions. enableMenus false hides both;
     * showEdit true shows edit and hides update, and false does the reverse. Calls made before
     * onCreateOptionsMenu has stored the menu are ignored.
     */
    private void updateMenuItems(boolean enableMenus, boolean showEdit) {

        if (optionsMenu != null) {
            if (enableMenus) {
                if (showEdit) {
                    optionsMenu.findItem(R.id.action_update).setVisible(false);
                    optionsMenu.findItem(R.id.action_edit).setVisible(true);
                } else {
                    optionsMenu.findItem(R.id.action_edit).setVisible(false);
                    optionsMenu.findItem(R.id.action_update).setVisible(true);
                }
            } else {
                optionsMenu.findItem(R.id.action_edit).setVisible(false);
                optionsMenu.findItem(R.id.action_update).setVisible(false);
            }
        }
    }

    // Re-reads the liked state of a row after its like view was tapped.
    void refreshLikeView(int position) {
        // If the locally stored copy differs from the row, the stored copy replaces the row and
        // only the like view is redrawn. Otherwise the row takes the view's liked flag and count,
        // and the post is fetched with request code 3, whose answer update applies. Any exception,
        // such as a position no longer in the list, is printed and ignored.
        if (adapter != null && blogs != null) {
            try {
                BlogsItemData data = blogs.get(position);
                BlogsItemData storedBlog = BlogRepository.getBlog(data.getBlogId());
                LSCView lscView = (LSCView) AppUtils.findItemView(layoutManager, recyclerView, position);
                if (storedBlog != null && !data.hasSameLikeState(storedBlog)) {
                    blogs.set(position, storedBlog);
                    adapter.updateLikeView(position, lscView);
                    return;
                }
                data.setIsSelfLiked(lscView.isLiked());
                data.setLikeCnt(lscView.getLikeCount());
                if (data != null) {
                    postsRepository.likeBlog(3, data.getBlogId().longValue());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Follows or unfollows the original poster shown inside shared rows. All of that poster's rows
     * switch to the toggled status before the request. Success clears postsLoaded so the next
     * loadPosts fetches the list again; failure puts the old status back.
     */
    void followOriginalBlogger(final long id, final String status) {
        updateFollowStatus(id, AppUtils.getToggledFollowStatus(status));
        ApiRequest request = RequestFactory.createFollowRequest(id, status.equals("P") ? "G" : status);
        AppUtils.sendRequest("https://channels.example/vb", Request.Priority.HIGH, "request_tag_follow_blogger", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        postsLoaded = false;
                        new ProfileOriginalFollowResponseListener(ProfileDetailsActivity.this, id, status).onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new ProfileOriginalFollowErrorListener(ProfileDetailsActivity.this, id, status).onErrorResponse(error);
                    }
                });
    }

    /**
     * Asks before hiding a post. Confirmation sends REQUEST_HIDE_POST, and update removes the row
     * on success.
     */
    void confirmHidePost(BlogsItemData data) {
        if (data != null) {
            NewAudioWithHorizontalProgress.stopPlayback();
            JCVideoPlayer.releaseAllVideos();
            final long blogId = data.getBlogId();
            DialogUtils.showConfirmDialog(context,
                    getString(R.string.do_you_want_hide_post),
                    getString(R.string.hide),
                    getString(R.string.cancel),
                    new ProfileHideConfirmListener(this, blogId));
        }
    }

    /**
     * true shows the follow drawable. false shows the following drawable, using its white variant
     * when darkTheme is set.
     */
    private void showFollowIcon(boolean flag) {
        if (flag)
            AppUtils.setImage(followStatusIcon, R.drawable.ic_follow_white);
        else if (!darkTheme) {
            AppUtils.setImage(followStatusIcon, R.drawable.ic_following);
        } else {
            AppUtils.setImage(followStatusIcon, R.drawable.ic_following_white);

        }
    }


    /**
     * Loads the first page unless a page has already arrived without error. The list is cleared,
     * and the adapter told, before the network check. When offline, the list area is therefore
     * replaced by the status layout with the connection message, and no request is made.
     */
    final void loadPosts() {

        if (postsLoaded)
            return;

        if (blogs != null) {
            blogs.clear();
        }
        if (adapter != null) adapter.notifyDataSetChanged();

        if (!AppUtils.isNetworkAvailable()) {
            showMessageIfResumed(getString(R.string.string_check_internet_connection));
            swipeRefresh.setVisibility(View.GONE);
            progressStatusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorStatusText.setText(context.getString(R.string.string_check_internet_connection));
            return;
        }

        // Whether the full post list is requested is decided by canViewAllPosts at the moment of
        // the request.
        ApiRequest request = RequestFactory.createBloggerPostsRequest(bloggerId, canViewAllPosts());
        postsRepository.fetchPosts(request, isOwnProfile);

    }

    /**
     * Requests the page before the last loaded post, triggered by the adapter when it reaches the
     * end. Both refresh flags are reset so addBlogs appends the result. An empty list falls back
     * to the first page.
     */
    void loadOlderPosts() {
        refreshRequested = false;
        refreshing = false;
        isLoadingPosts = true;
        int size = blogs.size();
        if (size <= 0) {
            loadFirstPage();
            return;
        }
        ApiRequest request = RequestFactory.createOlderPostsRequest(bloggerId, canViewAllPosts(),
                blogs.get(size - 1).getBlogId().longValue());
        postsRepository.fetchPosts(request, isOwnProfile);
    }

    /**
     * The first share entry reposts; the second opens the quote screen, whose answer comes back as
     * REQUEST_CODE_QUOTE_POST.
     */
    void showShareOptions(final int position) {
        List<MenuEntry> entries = AppUtils.getShareOptions();
        OptionsDialog dialog = new OptionsDialog(entries, new ProfileShareOptionListener(this, position));
        dialog.show(AppGlobals.fragmentManager, dialog.getTag());
    }

    /**
     * Asks before reporting a post. Confirmation sends REQUEST_REPORT_POST; on success update only
     * shows a message and the row stays.
     */
    void confirmReportPost(BlogsItemData data) {
        if (data != null) {
            NewAudioWithHorizontalProgress.stopPlayback();
            JCVideoPlayer.releaseAllVideos();
            final long blogId = data.getBlogId();
            DialogUtils.showConfirmDialog(context,
                    getString(R.string.do_you_want_report_post),
                    getString(R.string.report),
                    getString(R.string.cancel),
                    new ProfileReportConfirmListener(this, blogId));
        }
    }

    /**
     * The own profile always sees all posts. Otherwise a null or empty status means no, and any
     * other status defers to isFollowing, so only A and G grant the full list.
     */
    final boolean canViewAllPosts() {
        if (AppConstants.getLoggedInBloggerId().equals(bloggerId)) {
            return true;
        } else if (TextUtils.isEmpty(followStatus)) {
            return false;
        } else return isFollowing();
    }

    /**
     * Toggles between showing and editing the name and about text. Leaving edit mode drops the
     * reference to a new picture and rebinds the header from blogger. Entering it copies the
     * current values into the edit fields, so blogger must be loaded, and puts a close icon on the
     * home button.
     */
    private void setEditMode(boolean flag) {
        this.editMode = flag;
        if (!flag) {
            newPicPath = null;
            displayNameEdit.setEnabled(false);
            aboutMeEdit.setEnabled(false);
            AppUtils.setVisible(displayNameText, true);
            AppUtils.setVisible(aboutMeText, true);
            AppUtils.setVisible(displayNameEdit, false);
            AppUtils.setVisible(aboutMeEdit, false);
            AppUtils.setVisible(profilePicEdit, false);
            getSupportActionBar().setHomeAsUpIndicator(null);
            bindProfile();
        } else {
            displayNameEdit.setEnabled(true);
            aboutMeEdit.setEnabled(true);
            AppUtils.setVisible(displayNameText, false);
            AppUtils.setVisible(aboutMeText, false);
            displayNameEdit.setText(blogger.getScreenName());
            aboutMeEdit.setText(blogger.getAboutMe());
            AppUtils.setVisible(displayNameEdit, true);
            AppUtils.setVisible(aboutMeEdit, true);
            AppUtils.setVisible(profilePicEdit, true);
            if (getSupportActionBar() != null)
                getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_close_white_24px));
        }
    }

    /**
     * Draws the header from blogger. Without a blogger but with views ready, the counters show the
     * placeholder; before setup nothing is drawn. It also copies blogger's follow status into
     * followStatus and normalises it through bindFollowStatus.
     */
    final void bindProfile() {
        if (blogger == null || !viewReady) {
            if (viewReady) {
                this.followersCountText.setText(EMPTY_VALUE);
                followingCountText.setText(EMPTY_VALUE);
                postsCountText.setText(EMPTY_VALUE);
                this.postCountButton.setText("-- Post");
            }
        } else {

            AppUtils.loadProfilePic(blogger.getPicUrl(), profilePic);
            CharSequence charSequence = "";
            String screenName = blogger.getScreenName();

            // A screen name made only of digits is left blank: 12345 shows nothing, while user1 is
            // shown.
            if (!AppUtils.isBlank(blogger.getScreenName()) && !TextUtils.isDigitsOnly(screenName)) {
                charSequence = blogger.getScreenName();
            }
            displayNameText.setText(charSequence);
            handleText.setText(!AppUtils.isBlank(blogger.getHandle()) ?
                    getString(R.string.handle_symbol) + blogger.getHandle() : "");
            aboutMeText.setText(!AppUtils.isBlank(blogger.getAboutMe()) ? blogger.getAboutMe() : "");
            // formatCount output is concatenated with an empty string to turn it into text for
            // setText.
            this.followersCountText.setText(AppUtils.formatCount(blogger.getFollowerCount()) + "");
            followingCountText.setText(AppUtils.formatCount(blogger.getFollowingCount()) + "");
            postsCountText.setText(AppUtils.formatCount(blogger.getBlogsCount()) + "");
            // Singular unless the count is above one, so 0 and 1 both read Post and 2 reads Posts.
            this.postCountButton.setText(blogger.getBlogsCount() > 1 ? String.valueOf(AppUtils.formatCount(blogger.getBlogsCount())) + " Posts" : String.valueOf(AppUtils.formatCount(blogger.getBlogsCount())) + " Post");

            followStatus = blogger.getFollowStatus();
            bindFollowStatus();
            // bindSubscriberCount runs last and may overwrite the posts counter just set above.
            bindSubscriberCount();
        }
        // The follow icon is hidden on one's own profile whether or not blogger is loaded.
        if (AppConstants.getLoggedInBloggerId().compareTo(bloggerId) == 0) {
            AppUtils.toggleVisibility(followStatusIcon, false);
        } else {
            AppUtils.toggleVisibility(followStatusIcon, true);
        }
    }

    /**
     * Sends a repost of the row with request code 2, keeping the screen on under a progress
     * message until update receives the answer. When offline, only the connection message is
     * shown.
     */
    void repost(int position) {
        if (adapter != null && blogs != null) {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    collapsingToolbar.setKeepScreenOn(true);
                    MessageUtils.showProgress(context, getString(R.string.string_re_posting));
                    postsRepository.performBlogAction(2, blogs.get(position).getBlogId().longValue());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            showMessageIfResumed(getString(R.string.string_check_internet_connection));
        }
    }

    /**
     * Redraws the icon after a failed follow request. A and G show the following icon and set
     * followStatus to G; F and unknown codes show the follow icon; P shows the pending icon.
     */
    void applyFollowStatus(String status) {
        switch (status) {
            case "A":
            case "G":
                followStatus = "G";
                showFollowIcon(false);
                break;
            case "F":
                showFollowIcon(true);
                break;
            case "P":
                showPendingIcon();
                break;
            default:
                showFollowIcon(true);
                break;
        }
    }

    /**
     * For a subscription-type blogger with an active subscriber count of zero or more, this shows
     * the subscriber block and writes that count into the posts counter, replacing the value
     * bindProfile set. Otherwise the block and its separator are hidden. blogger must be non-null.
     */
    private void bindSubscriberCount() {

        String mode = blogger.getBloggerType();
        long activeSubscriberCount = blogger.getActiveSubscriberCount();
        if (mode != null && mode.equals(AppGlobals.SUBSCRIPTION_BLOGGER_TYPE) & activeSubscriberCount >= 0) {
            subscriberLayout.setVisibility(View.VISIBLE);
            subscriberSeparator.setVisibility(View.VISIBLE);
            postsCountText.setText(String.valueOf(AppUtils.formatLargeCount(blogger.getActiveSubscriberCount())));
        } else {
            subscriberLayout.setVisibility(View.GONE);
            subscriberSeparator.setVisibility(View.GONE);

        }

    }

    // Stops audio or video playback whose row is no longer on screen.
    void stopInvisibleMedia() {
        // Checks four rows: the first and last visible rows and the first and last completely
        // visible rows, such as 2, 3, 4 and 5. Audio is kept only when one of those a or i rows is
        // the post NewAudioWithHorizontalProgress is currently playing. Video is kept when a v row
        // has a player whose g_3 is not zero.
        if (adapter != null && adapter.getItemCount() != 0) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            // When neither end of the visible range is known (both -1), no rows are laid out and
            // nothing is stopped.
            if (firstVisible != -1 || lastVisible != -1) {
                int[] positions = {firstVisible, firstCompletelyVisible, lastCompletelyVisible, lastVisible};
                boolean audioVisible = false;
                boolean videoVisible = false;
                for (int i = 0; i < 4; i++) {
                    int position = positions[i];
                    // Positions outside the list are skipped, including -1 when no row is
                    // completely visible.
                    if (blogs != null && blogs.size() > position && position >= 0) {
                        try {
                            BlogsItemData data = blogs.get(position);
                            if (data != null) {
                                switch (data.getBlogType()) {
                                    case "i":
                                    case "a": {
                                        NewAudioWithHorizontalProgress audioView = AppUtils.findAudioView(layoutManager,
                                                recyclerView, position, data);
                                        if (audioView != null && NewAudioWithHorizontalProgress.isPlaying()) {
                                            BlogsItemData currentModel = audioView.getCurrentModel();
                                            if (currentModel != null
                                                    && currentModel.getBlogId().equals(data.getBlogId())) {
                                                audioVisible = true;
                                            }
                                        }
                                        break;
                                    }
                                    case "v": {
                                        JCVideoPlayerStandard videoView = AppUtils.findVideoView(layoutManager,
                                                recyclerView, position, data);
                                        if (videoView != null && videoView.currentState != JCVideoPlayer.CURRENT_STATE_NORMAL) {
                                            videoVisible = true;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // No matching row was found, so audio is stopped and, separately,
                // JCVideoPlayer.releaseAllVideos() is called when no video row qualified.
                if (!audioVisible) {
                    NewAudioWithHorizontalProgress.stopPlayback();
                }
                if (!videoVisible) {
                    JCVideoPlayer.releaseAllVideos();
                }
            }
        }
    }

    /**
     * For other people's profiles, maps the raw status onto three icon states and rewrites
     * followStatus to the code the toggle logic uses. A, G and BF become G with the following
     * icon; F, BU and unknown codes become F with the follow icon; P stays P with the pending
     * icon. An empty status leaves both icon and field alone, and the own profile is skipped.
     */
    final void bindFollowStatus() {

        if (AppConstants.getLoggedInBloggerId().compareTo(bloggerId) != 0) {
            if (TextUtils.isEmpty(followStatus))
                return;
            int state = -1;
            switch (followStatus) {
                case "A":
                    state = 0;
                    break;
                case "G":
                    state = 1;
                    break;
                case "BF":
                    state = 2;
                    break;
                case "":
                    state = 3;
                    break;
                case "F":
                    state = 4;
                    break;
                case "BU":
                    state = 5;
                    break;
                case "P":
                    state = 6;
                    break;
            }
            switch (state) {
                case 0:
                case 1:
                case 2:
                    followStatus = "G";
                    showFollowIcon(false);
                    break;

                case 3:
                case 4:
                case 5:
                    followStatus = "F";
                    showFollowIcon(true);
                    break;

                case 6:
                    followStatus = "P";
                    showPendingIcon();
                    break;

                default:
                    followStatus = "F";
                    showFollowIcon(true);
                    break;

            }
        }
    }

    final void showPendingIcon() {

        AppUtils.setImage(followStatusIcon, R.drawable.ic_pending_profile);
    }

    /**
     * Id of the oldest loaded post: -1 when the list is null and 0 when it is empty. update
     * compares it before and after merging a page to tell whether anything new arrived.
     */
    private long getLastBlogId() {
        if (blogs != null) {
            if (blogs.size() > 0) {
                return blogs.get(blogs.size() - 1).getBlogId();
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    /**
     * Offers gallery or camera after hiding the keyboard. Entry 0 opens GalleryActivity, which
     * answers with a cropped picture's path, and entry 1 the camera, whose picture is cropped here;
     * both answers come back to onActivityResult.
     */
    void showPhotoOptions() {
        AppUtils.hideKeyboard(this);
        List<MenuEntry> entries = AppUtils.toEntryList(new MenuEntry[]{AppUtils.PHOTO_OPTION_GALLERY,
                AppUtils.PHOTO_OPTION_CAMERA});
        OptionsDialog dialog = new OptionsDialog(entries, new ProfilePhotoOptionListener(this));
        dialog.show(AppGlobals.fragmentManager, dialog.getTag());
    }

    /**
     * Id of the newest loaded post, with the same -1 and 0 cases as getLastBlogId.
     */
    private long getFirstBlogId() {
        if (blogs != null) {
            if (blogs.size() > 0) {
                return blogs.get(0).getBlogId();
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    /**
     * Requests the first page without touching the list or the refresh flags, so the caller
     * decides whether it is prepended or appended.
     */
    final void loadFirstPage() {

        ApiRequest request;

        request = RequestFactory.createBloggerPostsRequest(bloggerId, canViewAllPosts());

        postsRepository.fetchPosts(request, isOwnProfile);
    }

    /**
     * Pull-to-refresh path. It marks the request as a refresh so addBlogs prepends and update may
     * report that nothing is new, shows the spinner, and asks for posts newer than the first one.
     * An empty list falls back to the first page. A null list ends in the caught exception.
     */
    final void loadNewerPosts() {
        try {
            refreshRequested = true;
            refreshing = true;
            if (blogs.size() > 0) {
                ApiRequest request;
                swipeRefresh.setRefreshing(true);
                request = RequestFactory.createNewerPostsRequest(bloggerId, canViewAllPosts(),
                        blogs.get(0).getBlogId());
                postsRepository.fetchPosts(request, isOwnProfile);
            } else {
                loadFirstPage();
            }
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A and G count as following; every other code, including F and P, does not, nor does no status
     * (one's own profile has none).
     */
    public final boolean isFollowing() {
        switch (String.valueOf(followStatus)) {
            case "A":
            case "G":
                return true;
            default:
                return false;
        }
    }

    /**
     * Deletes a picked or captured picture not yet saved; called on finish, when edit mode is
     * cancelled and after a successful update.
     */
    private void discardNewPic() {
        AppUtils.deleteFile(newPicPath);
        newPicPath = null;
    }

    /**
     * Unfollowing asks first, while following does not. The confirmed call passes the current
     * status, so followBlogger toggles away from it and adjusts the current follower count.
     */
    void confirmUnfollow() {
        DialogUtils.showConfirmDialog(context,
                getString(R.string.do_you_want_unfollow),
                getString(R.string.unfollow),
                getString(R.string.cancel), new ProfileUnfollowConfirmListener(this));
    }

    /**
     * Builds the screen: it registers for repository results, reads which blogger to show, binds
     * the views, installs the click, scroll and refresh listeners and creates the adapter over the
     * shared list. Loading itself starts in onResume.
     */
    @Override
    public final void setupContent(Bundle savedInstanceState) {
        try {
            postsRepository.addObserver(this);
            requestManager.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_profile_details);
        context = this;
        handler = new Handler();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.directClose = bundle.getBoolean("tag_direct_close", false);
            bloggerId = bundle.getLong("blogger_id");
            // The id may arrive as a String extra, in which case getLong yields 0 and the String
            // is parsed instead; a non-numeric value throws NumberFormatException.
            if (bloggerId == 0) {
                for (String key : bundle.keySet()) {
                    bundle.getString("blogger_id");
                    if (key.equals("blogger_id")) {
                        bloggerId = Long.parseLong(bundle.getString(key));
                    }
                }
            }
            // Another blogger's profile starts from the locally stored copy, which may be null
            // until code 1 answers. The own profile uses the logged-in blogger and sets
            // isOwnProfile.
            if (AppConstants.getLoggedInBloggerId().compareTo(bloggerId) != 0) {
                blogger = BlogRepository.getBlogger(bloggerId);
            } else {
                this.isOwnProfile = true;
                blogger = AppConstants.getLoggedInBlogger();
            }
        } else {
            // Without extras there is no blogger to show, so the screen closes with an error
            // message.
            showMessageIfResumed(getString(R.string.error_open_profile_details));
            finish();
        }

        toolbar = setupToolbar(false, true, true, true, null);

        this.followStatusIcon = (ImageView) findViewById(R.id.iv_follow_status);
        profilePic = (CircleImageView) findViewById(R.id.civ_profile_pic);
        AppUtils.setImage(profilePic, R.drawable.default_profile_pic);
        profilePicEdit = (CircleImageView) findViewById(R.id.civ_profile_pic_edit);
        AppUtils.setImage(profilePicEdit, R.drawable.img_circle_camera_overlay);
        displayNameEdit = (EditText) findViewById(R.id.et_display_name);
        displayNameText = (TextView) findViewById(R.id.tv_display_name);
        handleText = (TextView) findViewById(R.id.tv_handle);
        this.aboutMeEdit = (EditText) findViewById(R.id.et_about_me);
        aboutMeText = (TextView) findViewById(R.id.tv_about_me);
        this.followersCountText = (TextView) findViewById(R.id.tv_followers_cnt);
        followingCountText = (TextView) findViewById(R.id.tv_following_cnt);
        this.postsCountText = (TextView) findViewById(R.id.tv_posts_cnt);
        profileRoot = (LinearLayout) findViewById(R.id.ll_profile_root);
        postCountButton = (TextView) findViewById(R.id.btn_post_count);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar_layout);
        this.appBar = (AppBarLayout) findViewById(R.id.main_appBar);
        progressStatusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
        errorStatusText = (TextView) findViewById(R.id.tv_error_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        followingLayout = (LinearLayout) findViewById(R.id.following_ll);
        followersLayout = (LinearLayout) findViewById(R.id.follows_ll);
        postsLayout = (LinearLayout) findViewById(R.id.posts_ll);
        subscriberLayout = (LinearLayout) findViewById(R.id.posts_ll);
        subscriberSeparator = findViewById(R.id.active_subscriber_separator);

        AppUtils.tintProgressBar(context, progressBar);


        // Edit fields are limited to the configured maximum lengths; the update action checks the
        // same limits again before sending.
        AppUtils.setInputFilters(displayNameEdit, getResources().getInteger(R.integer.max_length_user_name),
                new int[]{AppUtils.InputRestriction.COMMON, AppUtils.InputRestriction.USER_NAME});
        AppUtils.setInputFilters(aboutMeEdit, getResources().getInteger(R.integer.max_length_about_me),
                new int[]{AppUtils.InputRestriction.COMMON});

        recyclerView = (RecyclerView) findViewById(R.id.rv_profile);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Shared handler for header taps. The follow icon asks to unfollow when following and
        // follows directly otherwise, but only once blogger and a status are known. The picture
        // overlay only works in edit mode. Tapping the status layout retries loading both the
        // blogger and the posts. Other taps (the follower and following counts) go on to the
        // profile's general click handler.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_follow_status) {
                    if (blogger != null && !TextUtils.isEmpty(followStatus)) {
                        if (isFollowing()) {
                            confirmUnfollow();
                        } else {
                            followBlogger(bloggerId, followStatus, blogger.getFollowerCount());
                        }
                    }
                } else if (id == R.id.civ_profile_pic_edit) {
                    if (editMode) {
                        showPhotoOptions();
                    }
                } else if (id == R.id.ll_progress_status) {
                    bloggerLoaded = false;
                    loadBlogger(bloggerId);
                    loadPosts();
                } else {
                    new ProfileClickListener(ProfileDetailsActivity.this).onClick(v);
                }
            }
        };

        // Row callbacks from the adapter, each forwarded to the matching method of this activity
        // by position or blogger id.
        itemActionListener = new DefaultImages.ItemActionListener() {
            @Override
            public void onProfileClick(long id) {
                openProfileInfo(id);
            }

            @Override
            public void onOptionsClick(View view, int position) {
                showPostOptions(view, position);
            }

            @Override
            public void onLikeClick(int position) {
                refreshLikeView(position);
            }

            @Override
            public void onFollowClick(long id, String status) {
                followOriginalBlogger(id, status);
            }

            @Override
            public void onShareClick(int position) {
                showShareOptions(position);
            }
        };

        this.followingLayout.setOnClickListener(this.clickListener);
        this.followersLayout.setOnClickListener(this.clickListener);
        this.postsLayout.setOnClickListener(this.clickListener);
        followStatusIcon.setOnClickListener(this.clickListener);
        profileRoot.setOnClickListener(this.clickListener);
        profilePicEdit.setOnClickListener(this.clickListener);
        progressStatusLayout.setOnClickListener(this.clickListener);


        // The profile picture uses the activity's own onClick, which opens it full screen.
        profilePic.setOnClickListener(this);

        // Tapping the toolbar scrolls the list back to the top and expands the app bar, unless the
        // first row is already the first one visible; then, while editing, it offers a new picture.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView != null && layoutManager != null
                        && layoutManager.findFirstVisibleItemPosition() != 0) {
                    recyclerView.scrollToPosition(0);
                    recyclerView.smoothScrollToPosition(0);
                    layoutManager.scrollToPosition(0);
                    layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                    appBar.setExpanded(true, true);
                } else {
                    new ProfileToolbarClickListener(ProfileDetailsActivity.this).onClick(view);
                }
            }
        });

        appBar.addOnOffsetChangedListener(new ProfileTitleOffsetListener(this));


        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // A refresh only runs when posts are listed, online and for one who may see all posts; with
        // an empty list the spinner is simply stopped.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (adapter != null) {
                        if (blogs.size() > 0) {
                            new ProfileRefreshListener(ProfileDetailsActivity.this).onRefresh();
                        } else {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // From here on, bindProfile and onResume may touch the views.
        viewReady = true;

        if (blogs == null)
            blogs = new ArrayList<BlogsItemData>();
        blogs.clear();

        // The adapter holds this same list object, which is why blogs is cleared in place rather
        // than replaced.
        adapter = new DefaultImages(blogs, context, this.clickListener, isOwnProfile, itemActionListener);
        // The adapter asks for the next page through onStartLoading. onCompletedLoading waits 100
        // ms, stops the spinner and calls loadPosts, which returns at once while postsLoaded is
        // set.
        adapter.loadListener = new DefaultImages.PagingListener() {
            @Override
            public void onStartLoading() {
                loadOlderPosts();
            }

            @Override
            public void onCompletedLoading() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (swipeRefresh.isRefreshing())
                                swipeRefresh.setRefreshing(false);
                            loadPosts();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 100);
            }
        };
        // A tap on the footer's "view more" asks for older posts as ProfilePostsLoadMoreListener
        // allows, and the share count opens the quote screen.
        adapter.setLoadMoreListener(new ProfilePostsLoadMoreListener(this));
        adapter.setShareCountListener(new ProfileShareCountListener(this));
        // Pull-to-refresh is enabled only while the first row is fully visible. While scrolling
        // and when it comes to rest, media whose row is gone is stopped.
        recyclerView.addOnScrollListener(new ProfileMediaScrollListener(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (blogs == null || blogs.size() == 0) {
                    return;
                }
                int firstVisibleRow = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisibleRow == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    stopInvisibleMedia();
                }
            }
        });
        // Change animations are switched off right after the adapter is attached, so
        // notifyItemChanged redraws rows in place.
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Starts in view mode, which also binds whatever blogger is already known.
        setEditMode(false);
        AppUtils.setSelectedBlog((BlogsItemData) null);
    }

    TextView emptyText;

    /** The collapsed bar draws the blogger's name as its title; the expanded header shows it itself. */
    final void updateTitleVisibility() {
        collapsingToolbar.setTitleEnabled(isTitleShown);
    }

    /**
     * Stops the audio at currentAudioPosition and stores how far it played in that row's item.
     * While no position is recorded (-1), the lookup throws and the exception is printed and
     * ignored.
     */
    public final void stopCurrentAudio(boolean flag) {
        try {
            int stopVal = 0;
            if (blogs != null && blogs.size() > 0) {
                BlogsItemData blogsItemData = blogs.get(currentAudioPosition);
                currentAudioView = AppUtils.findAudioView(layoutManager, recyclerView, currentAudioPosition, blogsItemData);
                if (currentAudioView != null) {
                    stopVal = currentAudioView.stop(flag);
                }
                if (blogsItemData != null) {
                    blogsItemData.setPlayedDuration(stopVal);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops all audio, calls JCVideoPlayer.releaseAllVideos() and rebinds every row.
     */
    public final void stopMedia() {

        NewAudioWithHorizontalProgress.stopPlayback();

        JCVideoPlayer.releaseAllVideos();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Drops the unsaved picture and detaches and nulls the adapter and list, so update ignores
     * late feed pages. When a blogger was known, blogger_id and follow_status are returned to the
     * caller with RESULT_OK; otherwise the result is RESULT_CANCELED.
     */
    @Override
    public void finish() {
        discardNewPic();
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (blogs != null) {
            blogs.clear();
            blogs = null;
        }

        if (blogger != null) {
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong("blogger_id", bloggerId);
            bundle.putString("follow_status", followStatus);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            blogger = null;
        } else {
            setResult(RESULT_CANCELED, null);
        }
        System.gc();
        super.finish();
    }

    /**
     * Handles results from the picture flow, the post viewer and the profile-info dialog. A
     * gallery pick goes on to ImageCropActivity. A crop or camera result that points to an
     * existing file becomes newPicPath and is previewed. Each failure sets one error message,
     * which is shown at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String error_msg = null;
        if (requestCode == AppConstants.REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                final Uri inputImageUri = data.getData();
                try {
                    if (cropOutputUri != null) {
                        AppUtils.deleteFile(cropOutputUri.getPath());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                cameraUri = inputImageUri;
                cropOutputUri = Uri.fromFile(new File(AppUtils.getOutputFilePath("i", inputImageUri.getPath())));
                Intent intent = new Intent(ProfileDetailsActivity.this, ImageCropActivity.class);
                intent.putExtra("KeyImageInputUri", inputImageUri);
                intent.putExtra("KeyImageOutputUri", cropOutputUri);
                intent.putExtra("KeyImageIsProfile", true);
                startActivityForResult(intent, AppConstants.REQUEST_CROP_IMAGE);
            } else {
                error_msg = getString(resultCode == RESULT_CANCELED ?
                        R.string.cancel_image_capture :
                        R.string.image_capture_failed
                );
            }
        } else if (requestCode == AppConstants.REQUEST_CROP_IMAGE) {
            AppUtils.deleteFile(cameraUri.getPath());
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getData().getPath();
                if (AppUtils.fileExists(path)) {
                    newPicPath = path;
                    // Only the preview changes here; the picture is uploaded when the update
                    // action runs.
                    if (updatedBlogger == null) {
                        updatedBlogger = new BloggerItemData();
                    }
                    updatedBlogger.setPicUrl(newPicPath);
                    AppUtils.loadImage(context, newPicPath, profilePic, R.drawable.default_profile_pic, R.drawable.default_profile_pic, true);
                } else {
                    error_msg = getString(R.string.file_not_found);
                }
            } else {
                error_msg = getString(resultCode == RESULT_CANCELED ?
                        R.string.cancel_image_crop :
                        R.string.image_crop_failed
                );
            }
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (resultCode == AppConstants.REQUEST_PICK_IMAGE && data != null) {
                String path = data.getStringExtra(AppConstants.EXTRA_IMAGE_PATH);
                if (AppUtils.fileExists(path)) {
                    newPicPath = path;
                    if (updatedBlogger == null) {
                        updatedBlogger = new BloggerItemData();
                    }
                    updatedBlogger.setPicUrl(newPicPath);
                    AppUtils.loadImage(context, newPicPath, profilePic, R.drawable.default_profile_pic, R.drawable.default_profile_pic, true);
                } else {
                    error_msg = getString(R.string.file_not_found);
                }
            }
        } else if (requestCode == AppConstants.REQUEST_VIEW_BLOG) {
            // The post viewer may return an updated copy of the post, which replaces the matching
            // row.
            AppUtils.setSelectedBlog((BlogsItemData) null);
            BlogsItemData blog = null;
            if (data != null && data.hasExtra("blog_data")) {
                blog = (BlogsItemData) data.getExtras().getSerializable("blog_data");
                replaceBlog(blog);
            }

            // After a quote post, the returned post is saved locally when following, and the own
            // profile refreshes so the new post appears at the top.
            if (data != null && (data.hasExtra(getString(R.string.quote_post)) && data.getBooleanExtra(getString(R.string.quote_post), false))) {
                if (isFollowing()) {
                    AppUtils.saveBlog(blog);
                }
                if (AppConstants.getLoggedInBloggerId().equals(bloggerId)) {
                    loadNewerPosts();
                }
            }
        } else if (requestCode == AppConstants.REQUEST_PROFILE_INFO) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.containsKey("blogger_id") && extras.containsKey("follow_status")) {
                        // The dialog's follow change is pushed into the matching shared rows.
                        updateFollowStatus(extras.getLong("blogger_id", -1), extras.getString("follow_status"));
                    }
                }
            }
        }

        // All branches report through this single message, shown only when one was set.
        if (!TextUtils.isEmpty(error_msg)) MessageUtils.showError(this, error_msg);
    }

    /**
     * Back while editing one's own profile cancels the edit: the new picture is deleted, the
     * fields return to view mode and the edit action reappears. Otherwise the selected blog is
     * cleared and pending requests tagged for the post list are cancelled before leaving, once: a
     * profile opened to close directly finishes with its result, one with no screen under it
     * opens the main screen, and any other goes back to the screen under it.
     */
    @Override
    public void onBackPressed() {

        if (editMode &&
                AppConstants.getLoggedInBloggerId().compareTo(bloggerId) == 0) {
            discardNewPic();
            setEditMode(false);
            updateMenuItems(true, true);
        } else {
            AppUtils.setSelectedBlog((BlogsItemData) null);
            AppUtils.cancelRequests("request_tag_pull_blogger_post");
            if (directClose) finish();
            else if (bloggerId != 0 && isTaskRoot()) {
                startActivity(new Intent(ProfileDetailsActivity.this, MainActivity.class));
                finish();
            } else super.onBackPressed();
        }

    }

    /**
     * Opens the profile picture full screen with the display name; before the blogger is loaded a
     * tap does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.civ_profile_pic && blogger != null) {
            AppUtils.showFullImage(this, view, blogger.getDisplayName(), blogger.getPicUrl());
        }
    }

    /**
     * Keeps the menu for updateMenuItems; only the own profile shows the edit action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.profile_details, optionsMenu);

        boolean isLoggedInUser = AppConstants.getLoggedInBloggerId().compareTo(bloggerId) == 0;
        updateMenuItems(isLoggedInUser, isLoggedInUser);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Edit is allowed only on one's own profile. It switches to edit mode, calls
            // expands the app bar, opens the keyboard on the name field and swaps the edit
            // action for update.
            case R.id.action_edit:
                if (AppConstants.getLoggedInBloggerId().compareTo(bloggerId) == 0) {
                    setEditMode(true);
                    appBar.setExpanded(true, true);
                    AppUtils.showKeyboard(ProfileDetailsActivity.this, displayNameEdit);
                    updateMenuItems(true, false);
                }
                break;
            // Saves the edit. When offline it only warns. Otherwise the first failing check wins,
            // in this order: blank name, digits-only name, name too long, about text too long. For
            // example, 987 is rejected as numeric before its length is ever checked.
            case R.id.action_update:
                if (AppConstants.getLoggedInBloggerId().compareTo(bloggerId) == 0) {
                    AppUtils.hideKeyboard(this);
                    if (!AppUtils.isNetworkAvailable()) {
                        showMessageIfResumed(context.getString(R.string.string_check_internet_connection));
                        break;
                    }

                    String errorMsg = null;

                    if (AppUtils.isBlank(displayNameEdit.getText().toString())) {
                        errorMsg = getString(R.string.required_user_name);
                    } else if (TextUtils.isDigitsOnly(displayNameEdit.getText().toString())) {
                        errorMsg = getString(R.string.user_name_numeric_error);
                    } else if (displayNameEdit.getText().toString().length() > getResources().getInteger(R.integer.max_length_user_name)) {
                        errorMsg = getString(R.string.user_name_length_error) + " " +
                                getResources().getInteger(R.integer.max_length_user_name) + " " +
                                getString(R.string.characters);
                    } else if (aboutMeEdit.getText().toString().length() > getResources().getInteger(R.integer.max_length_about_me)) {
                        errorMsg = getString(R.string.about_me_length_error) + " " +
                                getResources().getInteger(R.integer.max_length_about_me) + " " + getString(R.string.characters);
                    }

                    if (errorMsg != null) {
                        showMessageIfResumed(errorMsg);
                    } else {
                        // The update carries the trimmed name and about text, plus the new picture
                        // path when one was chosen. Its answer arrives in update as request code
                        // 100.
                        collapsingToolbar.setKeepScreenOn(true);
                        updatedBlogger = new BloggerItemData();
                        updatedBlogger.setScreenName(displayNameEdit.getText().toString().trim());
                        updatedBlogger.setAboutMe(AppUtils.isBlank(aboutMeEdit.getText().toString()) ?
                                "" : AppUtils.trimText(aboutMeEdit.getText().toString()));

                        MessageUtils.showProgress(context, getString(R.string.updating_profile));
                        if (newPicPath == null) {
                            requestManager.updateProfile(100, updatedBlogger, false, null, context);
                        } else {
                            requestManager.updateProfile(100, updatedBlogger, true, newPicPath, context);
                        }
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Media is stopped whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopMedia();

    }

    /**
     * Refreshes the screen unless editing, so unsaved edits are not overwritten. Offline, the
     * warning is shown once and the header is bound from cached data. Online, blogger details are
     * requested on every resume, with a one-time progress dialog while the blogger is not yet
     * loaded. loadPosts then runs and does nothing once posts are loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!editMode && viewReady) {
            bindProfile();

            if (!AppUtils.isConnected(getApplicationContext()) && networkWarningShown) {
                networkWarningShown = false;
                showMessageIfResumed(getString(R.string.string_check_internet_connection));
                if (blogger != null) {
                    bindProfile();
                }
            } else if (AppUtils.isConnected(getApplicationContext())) {
                if (networkWarningShown && !bloggerLoaded) {
                    networkWarningShown = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            collapsingToolbar.setKeepScreenOn(true);
                            DialogUtils.showProgress(getSupportFragmentManager());
                        }
                    });
                }
                loadBlogger(bloggerId);
            }
            loadPosts();
        }

    }

    /**
     * Receives every result from both observed repositories, and hides progress indicators first.
     * A FeedsResponse is a page of posts. A CommonResponse carries a request code: 0 profile sync,
     * 1 blogger details, 2 repost, 3 like refresh, 4 delete, 104 hide, 105 report, 100 profile
     * update.
     */
    @Override
    public void update(Observable o, final Object arg) {
        MessageUtils.hideProgress();

        DialogUtils.hideProgress(getSupportFragmentManager());

        if (arg != null && arg instanceof FeedsResponse) {
            // After finish the adapter is null, so late pages are dropped.
            if (adapter == null) {
                return;
            }

            if (blogs == null) {
                blogs = new ArrayList<BlogsItemData>();
            }

            swipeRefresh.setRefreshing(false);
            isLoadingPosts = false;
            // Boundary ids are taken before merging; comparing them afterwards tells whether the
            // page added anything.
            long lastBlogBeforeUpdate = getLastBlogId();
            long firstBlogBeforeUpdate = getFirstBlogId();

            final FeedsResponse feedsResponse = (FeedsResponse) arg;
            // A page arriving into an empty list replaces it; otherwise it is merged, at the top
            // during a refresh.
            if (blogs.size() <= 0) {
                addBlogs(feedsResponse.getBlogsItemDatas(), true);
            } else {
                addBlogs(feedsResponse.getBlogsItemDatas(), false);
            }

            if (blogs.size() > 0) {
                if (firstLoad) {
                    firstLoad = false;
                }

                swipeRefresh.setVisibility(View.VISIBLE);
                progressStatusLayout.setVisibility(View.GONE);

                // An error while rows are present keeps the rows and shows the error both as
                // footer text and as a message.
                if (feedsResponse.isError()) {
                    adapter.setFooterText(feedsResponse.getErrorMsg());
                    showMessageIfResumed(feedsResponse.getErrorMsg());
                } else {
                    postsLoaded = true;
                    // Followers and the owner see a paging footer. It is view_more when the first
                    // or last id moved, for example a last id of 50 before and 40 after, and
                    // thatsAllForNow when neither moved. Others get the follow_to_get_all_post
                    // footer.
                    boolean isFollowing = canViewAllPosts();
                    if (isFollowing) {

                        if (lastBlogBeforeUpdate != getLastBlogId() || firstBlogBeforeUpdate != getFirstBlogId()) {
                            adapter.setFooterText(getString(R.string.view_more));
                            // When the list changed while audio was playing, playback is stopped
                            // and all rows are rebound.
                            if (NewAudioWithHorizontalProgress.isPlaying()) {
                                NewAudioWithHorizontalProgress.stopPlayback();
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        } else {
                            adapter.setFooterText(getString(R.string.thatsAllForNow));
                            if (refreshRequested) {
                                showMessageIfResumed(getString(R.string.thatsAllForNow));
                            }
                        }
                    } else {
                        adapter.setFooterText(getString(R.string.follow_to_get_all_post));
                    }
                }

            } else {
                // With no rows at all, the list is hidden and the status layout shows the error,
                // or an empty message worded for one's own or someone else's profile.
                swipeRefresh.setVisibility(View.GONE);
                progressStatusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                errorStatusText.setText(feedsResponse.isError() ?
                        feedsResponse.getErrorMsg() :
                        getString(!AppConstants.getLoggedInBloggerId().equals(Long.valueOf(bloggerId)) ?
                                R.string.empty_others_post :
                                R.string.empty_posts));
            }
        } else if (arg != null && arg instanceof CommonResponse) {
            // Every CommonResponse ends the keep-screen-on set by repost or profile update.
            collapsingToolbar.setKeepScreenOn(false);

            MessageUtils.hideProgress();

            final CommonResponse response = (CommonResponse) arg;

            if (response != null) {
                if (!response.isError()) {
                    boolean freshBlogList = false;
                    switch (response.getRequestCode()) {
                        case 0:
                            // Code 0, profile sync finished: blogger is taken from the logged-in
                            // blogger without rebinding the header.
                            blogger = AppConstants.getLoggedInBlogger();
                            break;
                        case 1: {
                            // Code 1: parsed details replace blogger, except on one's own profile,
                            // where the logged-in blogger is used instead. If parsing fails, the
                            // previous blogger is rebound.
                            BloggerItemData latestBlogger = AppUtils.parseBlogger(bloggerId, response.getJsonObject());
                            if (latestBlogger != null) {
                                blogger = AppConstants.getLoggedInBloggerId().compareTo(bloggerId) == 0 ?
                                        AppConstants.getLoggedInBlogger() : latestBlogger;
                            }
                            bindProfile();
                            bloggerLoaded = true;
                            break;
                        }
                        // Code 2, repost done: the post is found by the id in the response tag,
                        // refreshed from the reply and saved locally when following. On the
                        // owner's profile the list then refreshes to pick up the new post.
                        case 2: {
                            AppUtils.IndexedBlog holder = AppUtils.findBlog(blogs,
                                    Long.parseLong(AppUtils.getTagId(response.getTag())));
                            if (holder != null) {
                                BlogsItemData latestBlog = AppUtils.parseBlog((BlogsItemData) holder.getItem(), response.getJsonObject());
                                if (latestBlog != null) {

                                    if (isFollowing()) {
                                        AppUtils.saveBlog(latestBlog);
                                    }

                                    blogs.set(holder.getIndex(), latestBlog);

                                    adapter.notifyItemChanged(holder.getIndex());
                                }

                                showMessageIfResumed(getString(R.string.message_repost));

                                if (AppConstants.getLoggedInBloggerId().equals(bloggerId)) {
                                    loadNewerPosts();
                                }
                            }
                            break;
                        }
                        // Code 3, like refresh: the row's like view is reset and redrawn from the
                        // parsed post, which also replaces the row and is saved locally.
                        case 3:
                            try {
                                AppUtils.IndexedBlog temp = AppUtils.findBlog(blogs,
                                        Long.parseLong(AppUtils.getTagId(response.getTag())));
                                if (temp != null) {
                                    BlogsItemData latestBlog = AppUtils.parseBlog((BlogsItemData) temp.getItem(), response.getJsonObject());
                                    LSCView lscView = (LSCView) AppUtils.findItemView(layoutManager, recyclerView, temp.getIndex());
                                    lscView.resetState();
                                    if (latestBlog != null) {
                                        AppUtils.saveBlog(latestBlog);
                                        blogs.set(temp.getIndex(), latestBlog);
                                    }
                                    adapter.updateLikeView(temp.getIndex(), lscView);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Delete and hide remove the row matched by the response tag; report only
                        // confirms.
                        case 4:
                            AppUtils.removeBlog(blogs, adapter, response.getTag());
                            showMessageIfResumed(getString(R.string.message_success_delete_post));
                            break;
                        case REQUEST_HIDE_POST:
                            AppUtils.removeBlog(blogs, adapter, response.getTag());
                            showMessageIfResumed(getString(R.string.message_success_hide_post));
                            break;
                        case REQUEST_REPORT_POST:
                            showMessageIfResumed(getString(R.string.message_success_report_post));
                            break;
                        // Code 100, profile saved: the logged-in blogger is used again, the
                        // temporary picture and update fields are dropped, a sync with code 0
                        // starts, and the list is reloaded from scratch.
                        case 100:
                            blogger = AppConstants.getLoggedInBlogger();
                            discardNewPic();
                            updatedBlogger = null;
                            requestManager.syncProfile(0, AppConstants.getLoggedInBloggerId());
                            showMessageIfResumed(getString(R.string.profile_updated));
                            freshBlogList = true;
                            break;
                        default:
                            freshBlogList = true;
                            break;
                    }
                    // Reloads from scratch: rows are cleared and refreshing is set, so the first
                    // page lands in the now empty list. Edit mode ends, and on one's own profile
                    // the edit action returns.
                    if (freshBlogList) {

                        if (blogs != null) {
                            blogs.clear();
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                        refreshRequested = false;
                        refreshing = true;
                        swipeRefresh.setRefreshing(true);
                        loadFirstPage();
                        setEditMode(false);
                        if (AppConstants.getLoggedInBloggerId().compareTo(bloggerId) == 0) {
                            updateMenuItems(true, true);
                        }
                    }
                } else {
                    // On error the message is shown, and any change already applied on screen is
                    // undone according to the request code.
                    String errorMsg = response.getMessage();
                    showMessageIfResumed(errorMsg);
                    switch (response.getRequestCode()) {
                        case 1:
                            if (blogger != null) {
                                bindProfile();
                            }
                            break;
                        // A repost that failed because the post is gone deletes the post locally
                        // and removes its row.
                        case 2:
                            try {
                                if (AppUtils.isBlogRemovedError(errorMsg)) {
                                    AppUtils.IndexedBlog temp = AppUtils.findBlog(blogs,
                                            Long.parseLong(AppUtils.getTagId(response.getTag())));
                                    if (temp != null) {
                                        AppUtils.deleteBlogs(new Long[]{blogs.get(temp.getIndex()).getBlogId()});
                                        blogs.remove(temp.getIndex());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Like failure: a removed post is dropped. Otherwise the tap is reversed,
                        // so a self-liked post with 5 likes becomes not liked with 4, and a
                        // not-liked post with 5 becomes liked with 6.
                        case 3:
                            try {
                                AppUtils.IndexedBlog temp = AppUtils.findBlog(blogs,
                                        Long.parseLong(AppUtils.getTagId(response.getTag())));
                                if (temp != null) {
                                    BlogsItemData data = (BlogsItemData) temp.getItem();
                                    if (AppUtils.isBlogRemovedError(errorMsg)) {
                                        AppUtils.deleteBlogs(new Long[]{data.getBlogId()});
                                        blogs.remove(temp.getIndex());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        LSCView lscView = (LSCView) AppUtils.findItemView(layoutManager, recyclerView, temp.getIndex());
                                        int pos = temp.getIndex();
                                        boolean isSelfLiked = data.isSelfLiked();
                                        lscView.resetState();
                                        if (blogs != null && data != null && pos >= 0 && pos < blogs.size()) {
                                            int likeCnt = blogs.get(pos).getLikeCnt();
                                            data.setLikeCnt(isSelfLiked ? likeCnt - 1 : likeCnt + 1);
                                            data.setIsSelfLiked(!isSelfLiked);
                                            blogs.set(pos, data);
                                            adapter.updateLikeView(pos, lscView);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Delete, hide and report failures remove the row only when the error says
                        // the post no longer exists.
                        case 4:
                        case REQUEST_HIDE_POST:
                        case REQUEST_REPORT_POST:
                            if (AppUtils.isBlogRemovedError(errorMsg)) {
                                AppUtils.removeBlog(blogs, adapter, response.getTag());
                            }
                            break;
                        // A failed profile update falls back to the stored logged-in blogger.
                        case 100:
                            blogger = AppConstants.getLoggedInBlogger();
                            break;
                    }
                }
            }
        }
    }

}
