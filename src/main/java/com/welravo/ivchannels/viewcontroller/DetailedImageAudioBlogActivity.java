/*
 * Shows one image-and-audio blog post full screen with its author, date, annotation and like,
 * share and comment counters, and lets the user like it, repost or quote it, or open its comments
 * and likes. The post arrives as a serialized intent extra; setupContent binds it to the views,
 * and bindCounts redraws the counters from the blogData field. Like taps, repost replies, failed
 * likes and onResume replace or change blogData and then call bindCounts(false) again. A like
 * moves the counter before the request is sent and is rolled back through updateLikeState if the
 * request fails. Audio stops on pause, on calls and when the headset is unplugged, and tapping the
 * image shows or hides the overlay controls.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.android.kirusa.components.OptionsBottomSheet;
import com.android.kirusa.components.options.OptionItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.data.BlogRepository;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.TouchImageView;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.codes.ResultCodes;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioWithProgress;
import com.welravo.ivchannels.utils.ExpandableTextView;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;

import java.util.List;

import org.json.JSONObject;

public class DetailedImageAudioBlogActivity extends BaseActivity {

    /**
     * Set to this in setupContent and used by the listeners to start screens and show progress, so
     * it is null until setupContent has run.
     */
    Context context;
    LinearLayout contentLayout;
    private TouchImageView contentImage;
    private LSCView lscView;
    private ExpandableTextView annotationText;
    AudioWithProgress audioPlayer;
    /**
     * The post on screen. It is replaced by repository copies, by the rolled-back like in
     * updateLikeState and by onResume refreshes, and bindCounts always reads from this field.
     */
    BlogsItemData blogData;
    private Toolbar toolbar;
    private TextView displayNameText, timeLocationText;
    /**
     * Sent with each repost. It is replaced only after a repost succeeds, so a retry after a
     * failed or errored repost sends the same id again.
     */
    String repostRequestId = AppUtils.newRepostRequestId();
    /**
     * Chooses whether a changed post is written with updateFollowedBlog or updateOtherBlog. It is
     * also passed on to the comment and quote screens.
     */
    boolean followStatus;

    private final Handler handler=new Handler();
    /**
     * Tracks the overlay state so that a tap on the image knows whether to hide or show it;
     * hideControls sets it to false.
     */
    boolean controlsVisible = true;

    private final Runnable hideControlsRunnable =new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /* Restarts the two second delay after which the controls are hidden */
    private final View.OnTouchListener touchListener =new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Removing the pending hide first keeps only one hide queued, so each touch restarts
            // the full 2000 ms wait instead of adding another one.
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 2000);
            // Returning false leaves the event unconsumed, so the touched view still handles it
            // normally.
            return false;
        }
    };

    /**
     * Uses INVISIBLE rather than GONE, so the text block and the audio player keep their layout
     * space and the image does not shift when they come back.
     */
    final void hideControls(){
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        contentLayout.setVisibility(View.INVISIBLE);
        audioPlayer.setVisibility(View.INVISIBLE);
        controlsVisible = false;
    }

    /**
     * Rolls back a like that the server did not accept. `liked` is the state after the tap.
     * Example: if the tap liked the post (liked true) and blogData shows 11, the post gets 10
     * likes and is marked not liked. Note that the count is read from blogData, while the result
     * is written to blog, which then becomes blogData.
     */
    final void updateLikeState(final LSCView view, final BlogsItemData blog, final boolean liked){
        view.endLikeAnimation();
        blog.setLikeCnt(liked ? blogData.getLikeCnt() -1 : blogData.getLikeCnt() +1);
        blog.setIsSelfLiked(!liked);
        blogData = blog;
        bindCounts(false);
    }

    final void stopAudio(){
        // isPlaying is called on the class, not on this player, so stopPlayback runs only when
        // that shared flag says audio is playing.
        if(audioPlayer != null && AudioWithProgress.isPlaying()){
            audioPlayer.stopPlayback();
        }
    }

    /**
     * Read from the intent in setupContent. When true, onBackPressed returns a result to the
     * caller instead of doing the default back action.
     */
    private boolean openedThroughViewProfile = false;

    @Override
    public final void setupContent(Bundle savedInstanceState) {

        // With no extras, finish() is requested, but the method goes on. The layout is still
        // inflated, blogData stays null, and the whole binding block below is skipped.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            blogData = (BlogsItemData) bundle.getSerializable("blog_data");
            followStatus = bundle.getBoolean("follow_status", false);
            if(getIntent().hasExtra("open_through_view_profile"))
                openedThroughViewProfile = getIntent().getBooleanExtra("open_through_view_profile", false);
        } else {
            finish();
        }

        setContentView(R.layout.activity_detailed_audio_blog);
        context = this;

        toolbar = setupToolbar(true, true, true, true, null);

        audioPlayer = (AudioWithProgress)findViewById(R.id.awp_audio);
        contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        displayNameText = (TextView)findViewById(R.id.tv_display_name);
        timeLocationText = (TextView)findViewById(R.id.tv_time_location);
        contentImage = (TouchImageView)findViewById(R.id.tiv_content);
        annotationText = (ExpandableTextView)findViewById(R.id.tv_text_annotation);
        lscView = (LSCView)findViewById(R.id.lsc_view);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Toggles the overlay. When it is shown again, the audio player becomes visible only if
        // the post has an audio URL; otherwise it is set INVISIBLE, not GONE as in the setup
        // below.
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(controlsVisible){
                    hideControls();
                }else{
                    if(getSupportActionBar() != null){
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    audioPlayer.setVisibility(TextUtils.isEmpty(blogData.getAudioServerUrl()) ? View.INVISIBLE : View.VISIBLE);
                    controlsVisible = true;
                }

            }
        });

        if (blogData != null) {

            // The player is set up only when there is a remote audio URL. It gets both the remote
            // and the local path, plus the blogger and blog ids.
            if(!TextUtils.isEmpty(blogData.getAudioServerUrl())) {
                audioPlayer.setVisibility(View.VISIBLE);
                audioPlayer.remoteUrl = blogData.getAudioServerUrl();
                audioPlayer.audioPath = blogData.getAudioLocalUrl();
                audioPlayer.bloggerId = blogData.getBloggerId();
                audioPlayer.blogId = blogData.getBlogId();
                // The post duration is multiplied by 1000 before it is handed to the player; for
                // example, 42 becomes 42000.
                audioPlayer.setTotalPlayDuration(blogData.getDuration() * 1000);
                audioPlayer.setPreparedListener(new AudioWithProgress.ProgressPreparedListener() {
                    @Override
                    public void onPrepared() {
                        // Playback starts after preparation only while callIdle is true.
                        // onPlaybackStarted checks the same flag, so playback that begins while it
                        // is false is stopped at once.
                        if(callIdle)
                        audioPlayer.loadAndPlay();
                    }

                    @Override
                    public void onPlaybackStarted() {
                        if(!callIdle)
                        audioPlayer.stopPlayback();
                    }
                });
            }else{
                audioPlayer.setVisibility(View.GONE);
            }

            // Prefers the image URL and falls back to the picture URL when the image URL is null
            // or empty.
            final String url = TextUtils.isEmpty(blogData.getImageServerUrl()) ? blogData.getPicServerUrl() : blogData.getImageServerUrl();

            // The local path is passed next to the remote URL, and the same empty-image drawable
            // is given for both drawable arguments.
            AppUtils.loadImage(blogData.getImageLocalUrl(), url, contentImage, R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, false);
            AppUtils.setText(displayNameText, blogData.getBloggerName());

            final String dateTimeLocation = AppUtils.formatBlogDate(blogData.getBlogDate());
            AppUtils.setText(timeLocationText, dateTimeLocation);

            // The annotation view is removed from the layout (GONE) when the text is empty, so it
            // takes up no space.
            if (!TextUtils.isEmpty(blogData.getTextAnnotation())) {
                annotationText.setVisibility(View.VISIBLE);
                AppUtils.setText(annotationText, blogData.getTextAnnotation());
            } else {
                annotationText.setVisibility(View.GONE);
            }

            // Only this first call passes true. Every later redraw passes false, so the LSCView
            // callback is created exactly once.
            bindCounts(true);
        }
    }

    /**
     * For each of like, share and comment, calls check or uncheck on lscView depending on whether
     * the user has done that action, and passes the current count. When attachCallback is true, it
     * also installs the handlers for taps on the buttons and on the counts.
     */
    private void bindCounts(final boolean attachCallback){
        if(blogData.isSelfLiked()){
            lscView.checkLike(blogData.getLikeCnt());
        } else {
            lscView.uncheckLike(blogData.getLikeCnt());
        }

        if(blogData.isSelfShared()){
            lscView.checkShare(blogData.getShareCnt());
        } else {
            lscView.uncheckShare(blogData.getShareCnt());
        }

        if(blogData.isSelfCommented()){
            lscView.checkComment(blogData.getCommentCnt());
        }else{
            lscView.uncheckComment(blogData.getCommentCnt());
        }

        if(attachCallback) {
        /* Setting Like , Share & Comment callback listener*/
            lscView.setCallback(new LSCView.Callback() {
                @Override
                public void onLikeClick() {

                    // If the repository holds a copy of this post whose like state differs from
                    // the one on screen, that copy is taken and redrawn, and the tap sends no
                    // request. This keeps a toggle from starting from an old state.
                    final BlogsItemData data = BlogRepository.getBlog(blogData.getBlogId());
                    if (data != null && !blogData.hasSameLikeState(data)) {
                        blogData = data;
                        bindCounts(false);
                        return;
                    }
                    // The counter changes before the request is sent: toggleLike returns the new
                    // state, and the view's count is copied into the post.
                    blogData.setIsSelfLiked(lscView.toggleLike());
                    blogData.setLikeCnt(lscView.getLikeCount());

                    // The view, the post and the state after the tap are captured as finals. The
                    // callbacks then roll back or update the same object even if blogData is
                    // replaced while the request is pending.
                    final LSCView view = lscView;
                    final BlogsItemData blog = blogData;
                    final boolean liked = blog.isSelfLiked();
                    try {

                        AppUtils.sendRequest("https://channels.example/vb", RequestFactory.createActionRequest(blog.getBlogId(), "l", null), new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                if (AppUtils.isSuccess(jsonObject)) {
                                    view.endLikeAnimation();

                                    // On success the server's like and comment counts replace the
                                    // local ones. The post is stored in the followed or the other
                                    // cache according to followStatus, and is then redrawn.
                                    final int likeCount = AppUtils.getInteger(jsonObject, AppConstants.likeCountKey);
                                    final int commentCount = AppUtils.getInteger(jsonObject, AppConstants.commentCountKey);

                                    blog.setLikeCnt(likeCount);
                                    blog.setCommentCnt(commentCount);

                                    if (followStatus) {
                                        AppUtils.updateFollowedBlog(blog);
                                    } else {
                                        AppUtils.updateOtherBlog(blog);
                                    }

                                    blogData = blog;
                                    bindCounts(false);
                                } else {
                                    // A reply that is not a success undoes the tap and shows the
                                    // server's message. That message may close the screen through
                                    // handleMessage.
                                    updateLikeState(view, blog, liked);
                                    handleError(jsonObject);
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                updateLikeState(view, blog, liked);
                                String message = AppUtils.getVolleyErrorMessage(error);
                                handleMessage(message);
                            }
                        });
                    } catch (Exception e) {
                        // If building or sending the request throws, the tap is undone with no
                        // message shown.
                        updateLikeState(view, blog, liked);
                    }
                }

                @Override
                public void onCommentClick() {
                    // Opens the comments screen with the current post and follow status.
                    AppUtils.openComments(context, blogData, followStatus);

                }

                @Override
                public void onShareClick() {

                    List<OptionItem> shareOptions = AppUtils.getShareOptions();
                    OptionsBottomSheet bottomSheet = new OptionsBottomSheet(shareOptions, new OptionsBottomSheet.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int position, String text) {

                            // Position 0 reposts through the server and position 1 opens
                            // QuotePostActivity with the post. Any other position does nothing.
                            switch (position) {

                                case 0:
                                    // Without a network, only a message is shown and no request is
                                    // sent, so repostRequestId stays the same.
                                    if (AppUtils.isNetworkAvailable()) {
                                        MessageUtils.showProgress(context, getString(R.string.string_re_posting));
                                        try {
                                            AppUtils.sendRequest("https://channels.example/vb", RequestFactory.createRepostRequest(repostRequestId, blogData.getBlogId(), "s", null), new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            // The progress dialog is hidden before the result is
                                                            // checked. The error listener and the catch block
                                                            // also hide it, so every path that showed it closes
                                                            // it.
                                                            MessageUtils.hideProgress();
                                                            if (AppUtils.isSuccess(jsonObject)) {
                                                                repostRequestId = AppUtils.newRepostRequestId();

                                                                // The like, share and comment counts are all taken
                                                                // from the reply, and the post is marked as shared
                                                                // by this user before it is cached and redrawn.
                                                                blogData.setLikeCnt(AppUtils.getInteger(jsonObject, AppConstants.likeCountKey));
                                                                blogData.setShareCnt(AppUtils.getInteger(jsonObject, AppConstants.shareCountKey));
                                                                blogData.setCommentCnt(AppUtils.getInteger(jsonObject, AppConstants.commentCountKey));
                                                                blogData.setIsSelfShared(true);

                                                                if (followStatus) {
                                                                    AppUtils.updateFollowedBlog(blogData);
                                                                } else {
                                                                    AppUtils.updateOtherBlog(blogData);
                                                                }

                                                                bindCounts(false);
                                                                showMessageIfResumed(getString(R.string.message_repost));
                                                            } else {
                                                                handleError(jsonObject);
                                                            }
                                                            // Redraws the counters on both branches, so a failed
                                                            // repost also shows blogData as it is now.
                                                            bindCounts(false);
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            String message = AppUtils.getVolleyErrorMessage(error);
                                                            // Shows the network error text. If that text says
                                                            // the post is unavailable, handleMessage removes the
                                                            // post and finishes the screen before the progress
                                                            // dialog is hidden.
                                                            handleMessage(message);
                                                            MessageUtils.hideProgress();
                                                        }
                                                    }
                                            );
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MessageUtils.hideProgress();
                                        }
                                    } else {
                                        showMessageIfResumed(getString(R.string.string_check_internet_connection));
                                    }
                                    break;

                                case 1:
                                    Intent intent = new Intent(context, QuotePostActivity.class);
                                    // The whole post is passed as the "blog_data" extra, the same
                                    // key setupContent reads.
                                    intent.putExtra("blog_data", blogData);
                                    intent.putExtra("follow_status", followStatus);
                                    startActivity(intent);
                                    break;

                            }

                        }

                    });
                    // The sheet is shown with the fragment manager held in AppConstants, not with
                    // this activity's own manager.
                    bottomSheet.show(AppConstants.fragmentManager, bottomSheet.getTag());
                }

                @Override
                public void onLikeCountClick() {
                    // Opens the list of users who liked the post.
                    AppUtils.openLikes(context, blogData);
                }

                @Override
                public void onShareCountClick() {
                    // Tapping the share count opens the same two-option sheet and runs the same
                    // repost or quote steps as the share button.
                    List<OptionItem> shareOptions = AppUtils.getShareOptions();
                    OptionsBottomSheet bottomSheet = new OptionsBottomSheet(shareOptions, new OptionsBottomSheet.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int position, String text) {

                            switch (position) {

                                case 0:
                                    if (AppUtils.isNetworkAvailable()) {
                                        MessageUtils.showProgress(context, getString(R.string.string_re_posting));
                                        try {
                                            AppUtils.sendRequest("https://channels.example/vb", RequestFactory.createRepostRequest(repostRequestId, blogData.getBlogId(), "s", null), new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            MessageUtils.hideProgress();
                                                            if (AppUtils.isSuccess(jsonObject)) {
                                                                // A new id is made only after success, so a later
                                                                // repost does not reuse the one just accepted.
                                                                repostRequestId = AppUtils.newRepostRequestId();

                                                                blogData.setLikeCnt(AppUtils.getInteger(jsonObject, AppConstants.likeCountKey));
                                                                blogData.setShareCnt(AppUtils.getInteger(jsonObject, AppConstants.shareCountKey));
                                                                blogData.setCommentCnt(AppUtils.getInteger(jsonObject, AppConstants.commentCountKey));
                                                                blogData.setIsSelfShared(true);

                                                                if (followStatus) {
                                                                    AppUtils.updateFollowedBlog(blogData);
                                                                } else {
                                                                    AppUtils.updateOtherBlog(blogData);
                                                                }

                                                                bindCounts(false);
                                                                showMessageIfResumed(getString(R.string.message_repost));
                                                            } else {
                                                                handleError(jsonObject);
                                                            }
                                                            bindCounts(false);
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            String message = AppUtils.getVolleyErrorMessage(error);
                                                            handleMessage(message);
                                                            MessageUtils.hideProgress();
                                                        }
                                                    }
                                            );
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MessageUtils.hideProgress();
                                        }
                                    } else {
                                        showMessageIfResumed(getString(R.string.string_check_internet_connection));
                                    }
                                    break;

                                case 1:
                                    Intent intent = new Intent(context, QuotePostActivity.class);
                                    intent.putExtra("blog_data", blogData);
                                    intent.putExtra("follow_status", followStatus);
                                    startActivity(intent);
                                    break;

                            }

                        }

                    });
                    bottomSheet.show(AppConstants.fragmentManager, bottomSheet.getTag());
                }

                @Override
                public void onCommentCountClick() {
                    // Opens the comment list, unlike onCommentClick, which calls openComments.
                    AppUtils.openCommentList(context, blogData, followStatus);
                }


            });
        }

    }

    /**
     * Turns a failed JSON reply into its message text and hands it to handleMessage.
     */
    public final void handleError(JSONObject result) {
        handleMessage(AppUtils.getResponseMessage(result));
    }

    /** Shows the server's message; a post the server says is removed is dropped and the screen closes. */
    final void handleMessage(String message) {
        showMessageIfResumed(message);
        if (AppUtils.isBlogUnavailable(message)) {
            // The id is wrapped in a one-element array for removeBlogs, and the screen is finished
            // after the post has been removed.
            AppUtils.removeBlogs(new Long[]{(blogData.getBlogId())});
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // When opened from a profile, the screen always returns blogResultCode. The extra is the
        // current post when followStatus is true, otherwise AppUtils.getUpdatedBlog(), and the
        // intent has no extra when that is null.
        if(openedThroughViewProfile){
            Intent intent =new Intent();
                if (followStatus) {
                    intent.putExtra("blog_data", blogData);
                } else if (AppUtils.getUpdatedBlog() != null) {
                    intent.putExtra("blog_data", AppUtils.getUpdatedBlog());
                }
            setResult(ResultCodes.blogResultCode, intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through onBackPressed, so the profile result is set here
        // too. super is still called afterwards for every item.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        if (audioPlayer!= null) {
            // Playback is marked as no longer wanted before it is stopped, so it is not left set
            // to play while the screen is paused.
            audioPlayer.setPlayRequired(false);
        }
        if(audioPlayer != null && AudioWithProgress.isPlaying()){
            stopAudio();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on each resume. Unplugging the headset, or a call starting or ringing,
        // stops playback through stopAudio.
        setCallListener(new CallListener() {
            @Override
            public void onHeadsetUnplugged() {
                stopAudio();
            }

            @Override
            public void onCallStarted(String number) {
                stopAudio();
            }

            @Override
            public void onCallRinging(String number) {
                stopAudio();
            }

        }, false);
        // When the repository is available and a post is shown, only the repository copy is used,
        // and the method returns even if it has no copy. AppUtils.getUpdatedBlog() is checked only
        // when the repository is not available or blogData is null.
        if(BlogRepository.isAvailable()) {
            if (blogData != null) {
                final BlogsItemData data = BlogRepository.getBlog(blogData.getBlogId());
                if (data != null) {
                    blogData = data;
                    bindCounts(false);
                }
                return;
            }
        }
        // When it is used, the fallback takes the updated blog returned by
        // AppUtils.getUpdatedBlog() as blogData and redraws the counters; the code does not check
        // the blog id.
        if (AppUtils.getUpdatedBlog() != null) {
            final BlogsItemData data = AppUtils.getUpdatedBlog();
            if (data != null) {
                blogData = data;
                bindCounts(false);
            }
        }
    }

}
