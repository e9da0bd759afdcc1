/*
 * The feed of MainActivity: the posts of the user and of the bloggers the user follows, newest
 * first, in the post list (DefaultImages). The first page comes when the feed opens; the list's
 * footer pages older posts, and a pull (or a tap at the list's end) fetches the newer ones, each
 * page anchored on the first or last post shown. A tap on a post opens it in detail. A like, a
 * repost or a quote goes from its row, and a post the server says is removed leaves the list.
 * With no posts the feed says so, and offers bloggers to follow when the user follows none.
 */
package com.welravo.ivchannels.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.android.kirusa.components.options.OptionItem;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.welravo.components.ShareOptionsDialog;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.DefaultImages;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.data.BlogRepository;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.FeedsResponse;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.viewcontroller.DetailedImageAudioBlogActivity;
import com.welravo.ivchannels.viewcontroller.DetailedTextBlogActivity;
import com.welravo.ivchannels.viewcontroller.DiscoverActivity;
import com.welravo.ivchannels.viewcontroller.ProfileDetailsActivity;
import com.welravo.ivchannels.viewcontroller.VideoDialogActivity;
import com.welravo.lib.network.ApiRequest;
import com.welravo.lib.ui.MessageUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the adapter's listener for profile, options, like, follow and share taps on a
 * row.
 */
public class FeedsFragment extends Fragment implements DefaultImages.ItemActionListener {

    private static final String URL = "https://channels.example/vb";
    /**
     * Passed through load to the reply listeners so showPage knows which request a page answers.
     */
    private static final int PAGE_FIRST = 0;
    private static final int PAGE_OLDER = 1;
    private static final int PAGE_NEWER = 2;

    /**
     * The posts in display order, newest first; the adapter is built over this list, and every
     * position a row reports is an index into it.
     */
    final ArrayList<BlogsItemData> blogs = new ArrayList<>();
    DefaultImages adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    private View statusLayout;
    private View statusProgress;
    private TextView statusText;
    private View discoverButton;
    /**
     * True while a feed request is in flight; both reply listeners clear it before showPage runs.
     */
    boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_feeds);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_feeds);
        statusLayout = view.findViewById(R.id.ll_feeds_status);
        statusProgress = view.findViewById(R.id.pb_feeds);
        statusText = (TextView) view.findViewById(R.id.tv_feeds_status);
        discoverButton = view.findViewById(R.id.btn_feeds_discover);

        // Kept so findItemView can reach a row's on-screen view.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DefaultImages(blogs, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's click listener reads the row's tag as the post's position in
                // blogs.
                openBlog((Integer) v.getTag());
            }
        }, true, this);
        adapter.loadListener = new DefaultImages.PagingListener() {
            @Override
            public void onStartLoading() {
                loadOlderPosts();
            }

            @Override
            public void onCompletedLoading() {
                loadNewerPosts();
            }
        };
        recyclerView.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNewerPosts();
            }
        });
        discoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DiscoverActivity.class));
            }
        });
        // Every new view asks for the first page, which clears whatever blogs still holds from an
        // earlier view.
        load(RequestFactory.createFeedsRequest(), PAGE_FIRST);
        return view;
    }

    /** Rows take the saved copy of their post when a screen opened from the feed changed it. */
    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < blogs.size(); i++) {
            BlogsItemData saved = BlogRepository.getBlog(blogs.get(i).getBlogId());
            // Compared by identity: a saved copy that is the very object in the list was already
            // changed in place, so only a different object needs the swap and the redraw.
            if (saved != null && saved != blogs.get(i)) {
                blogs.set(i, saved);
                adapter.notifyItemChanged(i);
            }
        }
    }

    final void loadOlderPosts() {
        // With nothing listed there is no post to anchor an older page on, so the first page is
        // asked for instead.
        if (blogs.isEmpty()) {
            load(RequestFactory.createFeedsRequest(), PAGE_FIRST);
        } else {
            load(RequestFactory.createOlderFeedsRequest(blogs.get(blogs.size() - 1).getBlogId()), PAGE_OLDER);
        }
    }

    final void loadNewerPosts() {
        if (blogs.isEmpty()) {
            load(RequestFactory.createFeedsRequest(), PAGE_FIRST);
        } else {
            // Shows the pull spinner also when a tap at the list's end started this; showPage
            // turns it off for any page, so it also clears when load drops this request because
            // another is in flight.
            swipeRefresh.setRefreshing(true);
            load(RequestFactory.createNewerFeedsRequest(blogs.get(0).getBlogId()), PAGE_NEWER);
        }
    }

    private void load(ApiRequest request, final int page) {
        // A request made while another is in flight is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // The status spinner covers only an empty list; with posts listed they stay visible while
        // the page loads.
        if (blogs.isEmpty()) {
            showStatus(null);
        }
        AppUtils.sendRequest(URL, Request.Priority.HIGH, "request_tag_feeds", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        loading = false;
                        showPage(AppUtils.parseFeeds(reply), page);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        // A failure is wrapped as a response with the error text and no posts, so
                        // showPage renders both outcomes through one path.
                        showPage(new FeedsResponse(AppUtils.getVolleyErrorMessage(error), new ArrayList<BlogsItemData>()), page);
                    }
                });
    }

    /**
     * Merges a page: the first page replaces the list, an older page goes at the end and a newer
     * one at the top, in its own order (newest first); posts already listed are not added again.
     */
    final void showPage(FeedsResponse response, int page) {
        // A reply can arrive after the fragment is detached; getString and getActivity need it
        // attached, so such a page is dropped.
        if (!isAdded()) {
            return;
        }
        swipeRefresh.setRefreshing(false);
        if (response.isError()) {
            // With nothing listed the error takes the status area; otherwise the listed posts
            // stay, and the error goes to the footer and a message.
            if (blogs.isEmpty()) {
                showStatus(response.getErrorMsg());
            } else {
                adapter.setFooterText(response.getErrorMsg());
                MessageUtils.showMessage(getActivity(), response.getErrorMsg());
            }
            return;
        }
        if (page == PAGE_FIRST) {
            blogs.clear();
        }
        int top = 0;
        for (BlogsItemData blog : response.getBlogsItemDatas()) {
            if (AppUtils.findBlog(blogs, blog.getBlogId()) == null) {
                // Worked example for a newer page: with [A, X] listed and a reply of [C, B, A], C
                // goes to 0, B to 1 and A is skipped, giving [C, B, A, X] with the reply's order
                // kept and top at 2. Other pages append at the end, and a duplicate inside one
                // reply is skipped too, as the first copy is already in blogs when findBlog
                // checks.
                blogs.add(page == PAGE_NEWER ? top++ : blogs.size(), blog);
            }
        }
        if (page == PAGE_NEWER) {
            // top counts the posts actually added, so zero means the newer page held nothing not
            // already listed.
            if (top == 0) {
                MessageUtils.showMessage(getActivity(), getString(R.string.thatsAllForNow));
            }
        } else {
            // The footer offers more posts until a reply has isNoMorePosts set.
            adapter.setFooterText(getString(response.isNoMorePosts() ? R.string.thatsAllForNow : R.string.view_more));
        }
        adapter.notifyDataSetChanged();
        // Jumps to the top only when new posts were inserted there, so a pull that brings nothing
        // leaves the scroll position alone.
        if (page == PAGE_NEWER && top > 0) {
            recyclerView.scrollToPosition(0);
        }
        // An empty list says so, or asks the user to follow a blogger when the user follows none;
        // with posts listed the status is hidden.
        showStatus(blogs.isEmpty() ? getString(AppConstants.isFollowingAny() ? R.string.feed_empty
                : R.string.label_follow_atleast_one) : "");
    }

    /** The state over an empty list: loading (null), a message, or none ("") when posts are listed. */
    private void showStatus(String message) {
        statusLayout.setVisibility("".equals(message) ? View.GONE : View.VISIBLE);
        // null shows the spinner; any other message hides it.
        statusProgress.setVisibility(message == null ? View.VISIBLE : View.GONE);
        statusText.setText(message);
        // The discover button shows only with a real message while the user follows nobody.
        discoverButton.setVisibility(message != null && !"".equals(message) && !AppConstants.isFollowingAny()
                ? View.VISIBLE : View.GONE);
    }

    /** Opens the post at the position: a video in its window, else a text or picture/audio post in detail. */
    final void openBlog(int position) {
        BlogsItemData blog = blogs.get(position);
        if ("v".equals(blog.getBlogType())) { // a video plays in its own window
            startActivity(new Intent(getActivity(), VideoDialogActivity.class).putExtra("blog_data", blog));
            return;
        }
        Intent intent = new Intent(getActivity(), "t".equals(blog.getBlogType()) ?
                DetailedTextBlogActivity.class : DetailedImageAudioBlogActivity.class);
        intent.putExtra("blog_data", blog);
        // Every post opened from the feed is passed with follow_status true.
        intent.putExtra("follow_status", true);
        startActivity(intent);
    }

    @Override
    public void onProfileClick(long bloggerId) {
        Intent intent = new Intent(getActivity(), ProfileDetailsActivity.class);
        intent.putExtra("blogger_id", bloggerId);
        startActivity(intent);
    }

    /** One's own post can be deleted; another's hidden or reported. */
    @Override
    public void onOptionsClick(View view, int position) {
        final BlogsItemData blog = blogs.get(position);
        PopupMenu menu = new PopupMenu(getActivity(), view, Gravity.RIGHT);
        // The menu file is chosen by isDeletable.
        menu.getMenuInflater().inflate(blog.isDeletable() ? R.menu.blog_list_options_menu : R.menu.blog_list_report_menu,
                menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_blog_delete) {
                    // Deleting asks for confirmation first; reporting and hiding are sent at once.
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.do_you_want_delete_post),
                            getString(R.string.delete), getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    sendAction(blog, "d", R.string.message_success_delete_post);
                                }
                            });
                } else if (item.getItemId() == R.id.action_blog_report) {
                    sendAction(blog, "r", R.string.message_success_report_post);
                } else {
                    // Any item other than delete and report is taken as hide.
                    sendAction(blog, "h", R.string.message_success_hide_post);
                }
                return true;
            }
        });
        menu.show();
    }

    /** Deletes ("d"), hides ("h") or reports ("r") the post; a deleted or hidden post leaves the list. */
    final void sendAction(final BlogsItemData blog, final String action, final int doneMessage) {
        AppUtils.sendRequest(URL, RequestFactory.createActionRequest(blog.getBlogId(), action, null),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        // A reported post stays listed; deleted and hidden ones are removed.
                        if (!action.equals("r")) {
                            removeBlog(blog);
                        }
                        MessageUtils.showMessage(getActivity(), getString(doneMessage));
                    }
                }, new BlogErrorListener(blog));
    }

    /**
     * Sends the like that the row's like view toggled. A saved copy with another like state
     * replaces the row instead; a failure turns the like back.
     */
    @Override
    public void onLikeClick(int position) {
        final BlogsItemData blog = blogs.get(position);
        // The row's on-screen view already shows the toggled like; its state and count are read
        // back below.
        LSCView view = (LSCView) AppUtils.findItemView(layoutManager, recyclerView, position);
        BlogsItemData saved = BlogRepository.getBlog(blog.getBlogId());
        // When a screen opened from the feed changed the like, this click only brings the row up
        // to the saved copy and sends nothing.
        if (saved != null && saved != blog && !blog.hasSameLikeState(saved)) {
            blogs.set(position, saved);
            view.resetState();
            adapter.updateLikeView(position, view);
            return;
        }
        // The post is updated before the request goes out, so the row shows the new like at once.
        final boolean liked = view.isLiked();
        blog.setIsSelfLiked(liked);
        blog.setLikeCnt(view.getLikeCount());
        AppUtils.sendRequest(URL, RequestFactory.createActionRequest(blog.getBlogId(), "l", null),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        // The reply's counts are parsed into the same object the list holds, then
                        // saved and drawn.
                        AppUtils.parseBlog(blog, reply);
                        AppUtils.saveBlog(blog);
                        showLike(blog);
                    }
                }, new BlogErrorListener(blog) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The base listener shows the error first and may remove the post; then
                        // showLike finds no row and draws nothing.
                        super.onErrorResponse(error);
                        blog.setIsSelfLiked(!liked);
                        // Undoes the change made before sending: a like that took the count to 5
                        // turns back to unliked at 4, and an unlike that took it to 4 back to
                        // liked at 5.
                        blog.setLikeCnt(liked ? blog.getLikeCnt() - 1 : blog.getLikeCnt() + 1);
                        showLike(blog);
                    }
                });
    }

    final void showLike(BlogsItemData blog) {
        // Looks the row up by id, as rows may have moved since the tap, for example when newer
        // posts were inserted at the top.
        AppUtils.IndexedBlog row = AppUtils.findBlog(blogs, blog.getBlogId());
        if (row != null) {
            LSCView view = (LSCView) AppUtils.findItemView(layoutManager, recyclerView, row.getIndex());
            // An off-screen row has no view to reset; the adapter is still told to update that
            // position.
            if (view != null) {
                view.resetState();
            }
            adapter.updateLikeView(row.getIndex(), view);
        }
    }

    /** Follows the original blogger of a repost; each row of that blogger's posts shows the new status. */
    @Override
    public void onFollowClick(final long bloggerId, String followStatus) {
        AppUtils.sendRequest(URL, RequestFactory.createFollowRequest(bloggerId, followStatus),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        AppUtils.saveFollowResponse(bloggerId, reply);
                        for (int i = 0; i < blogs.size(); i++) {
                            // Only reposts of this blogger take the status the reply gives; other
                            // rows are left as they are.
                            if (blogs.get(i).isShared() && blogs.get(i).getBloggerId() == bloggerId) {
                                blogs.get(i).setOrigBloggerFollowStatus(AppUtils.getString(reply, "status"));
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MessageUtils.showMessage(getActivity(), AppUtils.getVolleyErrorMessage(error));
                    }
                });
    }

    /** Offers a repost, sent at once, or a quote, written on the quote screen. */
    @Override
    public void onShareClick(int position) {
        final BlogsItemData blog = blogs.get(position);
        List<OptionItem> options = AppUtils.getShareOptions();
        ShareOptionsDialog dialog = new ShareOptionsDialog(options, new ShareOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option, String text) {
                // Option 0 is a repost; any other option opens the quote screen.
                if (option == 0) {
                    repost(blog);
                } else {
                    AppUtils.openBlogShare(getActivity(), blog, true, false, false);
                }
            }
        });
        dialog.show(getFragmentManager(), dialog.getTag());
    }

    /** Reposts the post; its counts come back, and the repost shows at the feed's top. */
    final void repost(final BlogsItemData blog) {
        // The progress stays up until either listener hides it.
        MessageUtils.showProgress(getActivity(), getString(R.string.string_re_posting));
        AppUtils.sendRequest(URL, RequestFactory.createRepostRequest(AppUtils.newRepostRequestId(), blog.getBlogId(), "s", null),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        MessageUtils.hideProgress();
                        AppUtils.parseBlog(blog, reply);
                        // Marks the post as reposted by the user and saves that copy, so its row
                        // and any screen reading the saved copy show it.
                        blog.setIsSelfShared(true);
                        AppUtils.saveBlog(blog);
                        adapter.notifyDataSetChanged();
                        MessageUtils.showMessage(getActivity(), getString(R.string.message_repost));
                        // Fetches newer posts so the repost appears at the top; if a feed load is
                        // already in flight, load drops this call.
                        loadNewerPosts();
                    }
                }, new BlogErrorListener(blog) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MessageUtils.hideProgress();
                        super.onErrorResponse(error);
                    }
                });
    }

    final void removeBlog(BlogsItemData blog) {
        // Found by id, as the index may have changed since the action started.
        AppUtils.IndexedBlog row = AppUtils.findBlog(blogs, blog.getBlogId());
        if (row != null) {
            blogs.remove(row.getIndex());
            adapter.notifyDataSetChanged();
        }
        // The id also goes to AppUtils.deleteBlogs, whether or not the post was still listed.
        AppUtils.deleteBlogs(new Long[]{blog.getBlogId()});
        if (blogs.isEmpty()) {
            // Emptying the list by removal shows the plain empty message, even for a user who
            // follows nobody.
            showStatus(getString(R.string.feed_empty));
        }
    }

    /** Shows the error of an action on a post; a post the server says is removed leaves the list. */
    class BlogErrorListener implements Response.ErrorListener {
        private final BlogsItemData blog;

        BlogErrorListener(BlogsItemData blog) {
            this.blog = blog;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            String message = AppUtils.getVolleyErrorMessage(error);
            // Showing the message needs an attached fragment, but a removed post is still taken
            // out of the list.
            if (isAdded()) {
                MessageUtils.showMessage(getActivity(), message);
            }
            if (AppUtils.isBlogRemovedError(message)) {
                removeBlog(blog);
            }
        }
    }
}
