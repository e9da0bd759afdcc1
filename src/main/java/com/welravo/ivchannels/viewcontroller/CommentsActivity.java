/*
 * Shows the comment thread of one blog post and lets the user add text or recorded-audio comments
 * to it. The post arrives in the launching intent. Comment pages come from a loader that this
 * activity observes, and each page's unseen entries are put at the front of the list that backs
 * the RecyclerView adapter. A new comment is first shown locally, using the current time as its
 * temporary id, and then sent to the server. If the send fails, the entry is found by that id and
 * removed; if it succeeds, the post's counters are copied and stored. Audio playback is tracked
 * through playingPosition and stopped when the playing row leaves the screen or the activity
 * pauses.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.TooltipCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.CommentsAdapter;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.loader.BloggerSearchLoader;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.LSCModel;
import com.welravo.ivchannels.prefs.AppPreferences;
import com.welravo.ivchannels.receiver.CallReceiver;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioFileHelper;
import com.welravo.ivchannels.utils.AudioPlayer;
import com.welravo.ivchannels.utils.ChannelsAudioRecorderPlayer;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.utils.LSCAudioWithHorizontalProgress;
import com.welravo.ivchannels.utils.SpacingItemDecoration;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.network.ApiRequest;
import com.welravo.lib.ui.MessageUtils;
import com.welravo.opus.codec.OpusConverter;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles clicks and long clicks for its own views. It is also the Observer that
 * setupContent registers on commentsFetcher, so every loader result is delivered to update on this
 * instance.
 */
public class CommentsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
                                                              EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, Observer
{


    /**
     * Set from the "tag_open_keyboard" extra. When it is true, setupContent focuses the comment
     * input 200 ms after setup finishes.
     */
    private boolean openKeyboard;
    private InputMethodManager inputMethodManager;
    /**
     * Tag is used for cancel/manage the current/pending request
     */
    private String postTag;
    /**
     * Passed to the audio comment request builder, while text comments use postTag. A fresh value
     * is generated after every audio post response, whether it succeeds or fails.
     */
    private String audioPostTag;
    /**
     * RecyclerView layout
     */
    private RecyclerView commentsRecycler;
    /**
     * Audio Recorder widget
     */
    ChannelsAudioRecorderPlayer audioRecorderPlayer;
    /**
     * Host layout handed to audioRecorderPlayer.attach each time startRecording runs.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * RecyclerView layout manager
     */
    LinearLayoutManager commentsLayoutManager;
    /**
     * Blog data from previous screen
     */
    private BlogsItemData blogData;
    /**
     * Root container for quoted text
     */
    private LinearLayout quoteRootLayout;
    /**
     * Root container for background loading/error message
     */
    private LinearLayout progressStatusLayout;
    /**
     * Container for loading older comments
     */
    private LinearLayout viewAllLayout;
    /**
     * Container for like count
     */
    private LinearLayout likeCountLayout;
    /**
     * TextView to show background loading/error status
     */
    private TextView errorStatusText;
    /**
     * EditText for comment typing
     */
    private EditText commentInput;
    /**
     * ImageView for audio comment record
     */
    ImageView recordButton;
    /**
     * TextView for comment post
     */
    TextView sendButton;
    /**
     * Root container for record widget
     */
    private CardView recordWidget;
    /**
     * Holds the fragment added in setupContent. It starts hidden and is hidden again on send, on
     * back and whenever the soft keyboard is accepting text.
     */
    private FrameLayout keyboardFrame;
    /**
     * RecyclerView adapter
     */
    CommentsAdapter commentsAdapter = null;
    /**
     * Comments model collection
     */
    ArrayList<LSCModel> comments = new ArrayList<>();
    /**
     * Pagination count
     */
    private int pageNumber = 1;
    /**
     * Loader that fetches the comments
     */
    private BloggerSearchLoader commentsFetcher = new BloggerSearchLoader();
    /**
     * Progress bar
     */
    private ProgressBar progressBar;
    /**
     * Progress bar
     */
    private ProgressBar viewAllProgressBar;
    /**
     * Activity context
     */
    private Context context;
    /**
     * Read from the "IsDBSave" extra. It decides whether updated post counters go to the database
     * or to the cached blog, and which of the two finish hands back.
     */
    private boolean isDbSave = false;
    /**
     * Only when this is true does finish set a result intent for the caller.
     */
    private boolean openedFromViewProfile = false;
    /**
     * Given to audioRecorderPlayer on every startRecording call. onRecordingCompleted checks,
     * encodes, shows and posts an audio comment; the other callbacks only react to the recorder
     * being shown.
     */
    final ChannelsAudioRecorderPlayer.RecorderStateListener recorderCallback = new ChannelsAudioRecorderPlayer.RecorderStateListener()
    {
        @Override
        public final void onRecordingStarted()
        {
        }

        @Override
        public final void onRecordingCompleted(String pcmFilePath, long duration)
        {
            // The comment widget is made visible again first, so the input card returns whatever
            // happens to the recording.
            recordWidget.setVisibility(View.VISIBLE);

            // The online check comes before any file work. When offline, the recording is deleted
            // and nothing is posted or shown.
            if (AppUtils.isOnline())
            {
                // A recording shorter than AppUtils.minRecordDurationMs is deleted. Choosing
                // "record again" in the dialog simulates a tap on the record button to start a new
                // take.
                if (duration < AppUtils.minRecordDurationMs)
                {
                    AppUtils.deleteFiles(new String[]{pcmFilePath});
                    DialogUtils.showConfirmDialog(context, getString(R.string.error_msg_record_duration), getString(R.string.record_again), getString(R.string.cancel), new ConfirmDialogListener()
                    {
                        @Override
                        public final void onPositive(DialogInterface dialog)
                        {
                            recordButton.performClick();
                        }

                        @Override
                        public final void onNegative(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    // The PCM recording is encoded to an Opus file. Only this Opus path, passed
                    // later as audioPath[1], is uploaded by sendComment.
                    final String opusFilePath = AudioFileHelper.getOpusPath(pcmFilePath);
                    OpusConverter.encode(pcmFilePath, opusFilePath);

                    // post audio
                    try
                    {
                        // The same timestamp becomes the local model's id and its activity date
                        // string. removeCommentById later uses it to find and drop this entry if
                        // the upload fails.
                        long commentTime = System.currentTimeMillis();

                        // For the local audio row, the comment text is the file name after the
                        // last slash and the type is "a". The duration is whole seconds with the
                        // remainder dropped, so 4999 ms becomes 4. The local PCM path lets the row
                        // play the clip before the server confirms it.
                        LSCModel model = new LSCModel(commentTime,
                                                      AppPreferences.getUserId(),
                                                      blogData.getBlogId(),
                                                      "c",
                                                      pcmFilePath.substring(pcmFilePath.lastIndexOf("/") + 1),
                                                      AppPreferences.getUserName(),
                                                      AppPreferences.getProfilePicUrl(),
                                                      null,
                                                      "a",
                                                      (int) (duration / 1000),
                                                      0,
                                                      null,
                                                      pcmFilePath,
                                                      false,
                                                      true,
                                                      String.valueOf(commentTime));
                        // Appended at the end, because the list runs from oldest at index 0 to
                        // newest at the bottom.
                        comments.add(model);

                        // The empty or loading panel is hidden because this may be the first
                        // comment on the screen.
                        progressStatusLayout.setVisibility(View.GONE);
                        commentsRecycler.setVisibility(View.VISIBLE);
                        commentsAdapter.notifyItemInserted(comments.size() - 1);
                        commentsRecycler.smoothScrollToPosition(comments.size() - 1);

                        // Both paths travel as varargs: index 0 is the PCM file and index 1 is the
                        // Opus file that gets uploaded.
                        sendComment(RequestFactory.buildAudioCommentRequest(audioPostTag, blogData.getBlogId(), "c", "a", "", duration), commentTime, "a", pcmFilePath, opusFilePath);
                    }
                    catch (IndexOutOfBoundsException | NullPointerException excep)
                    {
                        excep.printStackTrace();
                    }
                    // Re-attaches the recorder with a new path built from the current time, so the
                    // next take gets a different file from the one being uploaded.
                    startRecording();
                }
            }
            else
            {
                // The recording is discarded because nothing could be sent without a connection.
                AppUtils.deleteFiles(new String[]{pcmFilePath});
                showMessageIfResumed(getString(R.string.string_check_internet_connection));
            }
        }

        @Override
        public final void onRecordingCancelled()
        {
        }

        @Override
        public final void onRecordingDiscarded()
        {
        }

        @Override
        public final void onShown()
        {
            // While the recorder is on screen, the soft keyboard is closed and any comment
            // playback is paused so they do not overlap with recording.
            AppUtils.closeKeyboard(context);
            LSCAudioWithHorizontalProgress.pauseCurrentPlayer();
        }

        @Override
        public final void onHidden()
        {

        }

    };
    /**
     * Adapter index of the row last chosen for playback, or -1 when none. Both the adapter's item
     * listener and onClick set it.
     */
    private int playingPosition = -1;
    private LSCAudioWithHorizontalProgress playingProgressView = null;
    /**
     * Taken from the last successful page's "no_more_record" flag. It decides whether the view-all
     * row is shown again after a failed or finished load.
     */
    private boolean noMoreRecords;

    /**
     * RecyclerView only has child views for laid-out rows, so the adapter position is shifted by
     * the first visible position. For example, position 7 with first visible 5 maps to child 2.
     * The result is null for rows that are not laid out, for non-audio comments, or when a lookup
     * throws.
     */
    private LSCAudioWithHorizontalProgress findProgressView(int postion, LSCModel model)
    {
        LSCAudioWithHorizontalProgress progressView = null;
        try
        {
            int firstVisible = commentsLayoutManager.findFirstVisibleItemPosition();
            View view = commentsRecycler.getChildAt(postion - firstVisible);
            if (view != null)
            {
                if (model.getCommentsType().equals("a"))
                    progressView = (LSCAudioWithHorizontalProgress) view.findViewById(R.id.awcp_audio);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return progressView;
    }

    @Override
    public final void setupContent(Bundle savedInstanceState)
    {
        try
        {
            // Registering before loadComments runs ensures update receives the very first page.
            commentsFetcher.addObserver(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_comments);
        context = this;
        // Separate tags let text posts and audio posts each be identified by their own request
        // tag.
        postTag = AppUtils.generateRequestTag();
        audioPostTag = AppUtils.generateRequestTag();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Blog data is from previous screen
        if (getIntent().hasExtra("IsDBSave"))
        {
            isDbSave = getIntent().getBooleanExtra("IsDBSave", false);
        }
        if (getIntent().hasExtra("open_through_view_profile"))
        {
            openedFromViewProfile = getIntent().getBooleanExtra("open_through_view_profile", false);
        }
        if (getIntent().hasExtra("tag_open_keyboard"))
        {
            openKeyboard = getIntent().getBooleanExtra("tag_open_keyboard", false);
        }
        // The blog extra is required. Without it, finish is called here.
        if (getIntent().hasExtra("blog_data"))
        {
            blogData = (BlogsItemData) getIntent().getExtras().getSerializable("blog_data");
        }
        else
            finish();
        // The toolbar title set here is replaced by updateCommentCount further down.
        setupToolbar(false, true, true, true, getString(R.string.comments));
        quoteRootLayout = (LinearLayout) findViewById(R.id.ll_quote_root);
        audioRecorderPlayer = (ChannelsAudioRecorderPlayer) findViewById(R.id.channels_audio_rec_player);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout_root);
        commentsRecycler = (RecyclerView) findViewById(R.id.rv_comment);
        progressStatusLayout = (LinearLayout) findViewById(R.id.ll_progress_status);
        viewAllLayout = (LinearLayout) findViewById(R.id.ll_view_all);
        likeCountLayout = (LinearLayout) findViewById(R.id.like_count_ll);
        errorStatusText = (TextView) findViewById(R.id.tv_error_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        viewAllProgressBar = (ProgressBar) findViewById(R.id.pb_view_all);
        commentInput = (EditText) findViewById(R.id.et_comment_message);
        sendButton = (TextView) findViewById(R.id.tv_comment_send);
        recordButton = (ImageView) findViewById(R.id.iv_comment_record);
        recordWidget = (CardView) findViewById(R.id.cv_comment_widget);
        keyboardFrame = (FrameLayout) findViewById(R.id.ek_keyboard);
        // Swaps the two buttons as the text changes: an empty field shows the record button, and
        // any text shows the send button with its tooltip.
        commentInput.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            public void afterTextChanged(Editable etd)
            {
                if (TextUtils.isEmpty(etd.toString()))
                {
                    recordButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
                else
                {
                    recordButton.setVisibility(View.GONE);
                    TooltipCompat.setTooltipText(sendButton, getApplicationContext().getString(R.string.send));
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        });
        AppUtils.tintProgressBar(context, progressBar);
        // Caps typed input at max_comment_length. The send handler also checks the trimmed length
        // against the same limit.
        AppUtils.setInputFilters(commentInput, getResources().getInteger(R.integer.max_comment_length), new int[]{AppUtils.InputRestriction.DEFAULT});
        commentInput.addTextChangedListener(new CommentsActivityInputWatcher(this));
        recordButton.setVisibility(View.VISIBLE);
        // Places the fragment from EmojiconsFragment.newInstance() into the ek_keyboard frame, which is then hidden until it
        // is needed.
        getSupportFragmentManager().beginTransaction().replace(R.id.ek_keyboard, EmojiconsFragment.newInstance(false)).commit();
        keyboardFrame.setVisibility(View.GONE);

        // Counts the likes from other people by subtracting the viewer's own like. For example, 3
        // likes including the viewer gives 2, built as the "you" string, the "and" string, then "2
        // people" and "liked this post". With only the viewer's like, likesCnt is 0, so the "and"
        // and count parts are empty.
        int likesCnt = blogData.getLikeCnt() - (blogData.isSelfLiked() ? 1 : 0);
        String likesCntK = AppUtils.formatShortCount(likesCnt);
        String likesStr = "";

        // Exactly one other liker uses the singular "person" string, and more than one uses
        // "people".
        if (blogData.getLikeCnt() > 0)
        {
            String andStr = likesCnt > 0 && blogData.isSelfLiked() ? (getString(R.string.and) + " ") : "";
            String themStr = likesCnt > 1 ? (likesCntK + " " + getString(R.string.people)) : (likesCnt > 0 ? (likesCntK + " " + getString(R.string.person)) : "");

            likesStr = (blogData.isSelfLiked() ? (getString(R.string.you) + " ") : "") + andStr + themStr + " " + getString(R.string.liked_this_post);
        }
        else
        {
            likesStr = getString(R.string.no_likes);
        }
        ((TextView) findViewById(R.id.tv_like_count)).setText(likesStr);
        // The like row is hidden only when nobody liked the post and the viewer is its author.
        if ((getString(R.string.no_likes).equals(likesStr)) && AppPreferences.getUserId().equals(blogData.getBloggerId()))
        {
            likeCountLayout.setVisibility(View.GONE);
        }
        // Attaches the recorder to the record button before any listeners or content are set up.
        startRecording();
        progressStatusLayout.setOnClickListener(this);
        viewAllLayout.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        commentInput.setOnLongClickListener(this);
        sendButton.setOnClickListener(this);
        // The long-click tooltip on the record button is registered only on API levels up to M.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            recordButton.setOnLongClickListener(this);

        commentsLayoutManager = new LinearLayoutManager(this);
        commentsRecycler.setLayoutManager(commentsLayoutManager);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this);
        commentsRecycler.addItemDecoration(itemDecoration);
        commentsAdapter = new CommentsAdapter(comments, this);
        commentsRecycler.setAdapter(commentsAdapter);
        // Taps inside a row record that row as playingPosition. The play/pause control then saves
        // the row's progress without resetting it.
        commentsAdapter.itemClickListener = new CommentsAdapter.OnItemClickListener()
        {
            @Override
            public final void onItemClick(View view, int position)
            {
                playingPosition = position;
                switch (view.getId())
                {
                    case R.id.iv_play_pause:
                        togglePlayback(false);
                        break;
                }
            }
        };
        // Every scroll checks whether the row that is playing is still on screen.
        commentsRecycler.addOnScrollListener(new CommentsActivityScrollListener(this));
        ((SimpleItemAnimator) commentsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        AppUtils.attachKeyboardLayout(quoteRootLayout, keyboardFrame);
        // The first page asks for 5 comments. After the first page that returns entries, update
        // raises the size to 20.
        AppUtils.commentsPageSize = 5;
        loadComments();
        // Uses the count carried in the intent's blog. Later updates come from post responses.
        updateCommentCount(blogData.getCommentCnt());

        // The delay gives the window time to attach. The long click runs only when the window is
        // visible, and it routes through onLongClick, which hides the emoji frame if the soft
        // keyboard is active.
        if (openKeyboard)
        {
            final EditText cmt = commentInput;
            if (cmt != null)
            {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                                    {
                                        public void run()
                                        {
                                            cmt.requestFocus();
                                            if (cmt.getRootView().getWindowVisibility() == View.VISIBLE)
                                            {
                                                cmt.performLongClick();
                                            }
                                        }
                                    }
                        , 200);
                handler.postDelayed(new CommentsActivityShowKeyboard(this, cmt), 200);
            }
        }
    }

    @Override
    public final void onEmojiconClicked(Emojicon emojicon)
    {
        EmojiconsFragment.input(commentInput, emojicon);
    }

    /**
     * Cancels whatever is registered under AppUtils.pendingRequestTag first. For callers from the
     * profile screen, it returns either the intent's blog (database mode) or the cached blog, or
     * an empty result if neither exists.
     */
    @Override
    public void finish()
    {
        AppUtils.cancelPendingRequest(AppUtils.pendingRequestTag);
        if (openedFromViewProfile)
        {
            Intent resultIntent = new Intent();
            if (isDbSave)
            {
                resultIntent.putExtra("blog_data", blogData);
            }
            else if (AppUtils.getCachedBlog() != null)
            {
                resultIntent.putExtra("blog_data", AppUtils.getCachedBlog());
            }
            setResult(AppPreferences.COMMENTS_RESULT_CODE, resultIntent);
        }
        super.finish();
    }

    /**
     * Back is handled in priority order: the recorder overlay first, then the emoji frame, then a
     * comment post that is still in flight, and finally a normal exit.
     */
    @Override
    public void onBackPressed()
    {
        if (audioRecorderPlayer != null && audioRecorderPlayer.isShowing())
        {
            // Back is ignored while recording, apart from a message. If the recorder is open but
            // idle, the user is asked to confirm discarding the audio.
            if (audioRecorderPlayer.isRecording())
                showMessageIfResumed(getString(R.string.msg_recording_in_progress));
            else if (audioRecorderPlayer != null && audioRecorderPlayer.isShowing())
            {
                LSCAudioWithHorizontalProgress.pauseCurrentPlayer();
                DialogUtils.showConfirmDialog(context, getString(R.string.do_you_want_remove_audio), getString(R.string.discard), getString(R.string.cancel), new ConfirmDialogListener()
                {
                    @Override
                    public final void onPositive(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        audioRecorderPlayer.dismiss(true);
                    }

                    @Override
                    public final void onNegative(DialogInterface dialog)
                    {
                        dialog.dismiss();

                    }
                });
            }
        }
        else if (keyboardFrame.getVisibility() == View.VISIBLE)
        {
            hideKeyboardFrame();
        }
        else
        {
            // If a post is still pending under its shared tag, the user may cancel it and leave,
            // or stay. Pressing negative keeps the request running.
            if (AppUtils.hasPendingRequest("request_tag_post_comment"))
            {
                DialogUtils.showAlertDialog(context, getString(R.string.comment_alert), getString(R.string.comment_alert_msg), getString(R.string.comment_alert_positive_btn), getString(R.string.comment_alert_negative_btn), new CommentsActivityDiscardCommentListener(this));
            }
            else
            {
                // Any running page fetch is cancelled before leaving, so its result no longer
                // arrives after the screen closes.
                AppUtils.cancelRequests("request_tag_pull_comment");
                super.onBackPressed();
            }

        }
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_play_pause:
                // The row index comes from the view's tag, or -1 when the view has no tag.
                final int pos;
                if (v.getTag() != null)
                    pos = (int) v.getTag();
                else
                    pos = -1;

                AudioPlayer.init();

                // Tapping the row that is already playing pauses it, keeps its progress, and
                // returns. Tapping another row resets the current player's progress and goes on to
                // start the new one.
                if (AudioPlayer.isPlaying())
                {
                    if (playingPosition == pos)
                    {
                        togglePlayback(false);
                        return;
                    }
                    else
                        togglePlayback(true);
                }
                // The previously playing row's played duration is set back to zero and rebound, so
                // its progress bar restarts.
                if (playingPosition >= 0 && playingPosition != pos)
                {
                    comments.get(playingPosition).setPlayedDuration(0);
                    commentsAdapter.notifyItemChanged(playingPosition);
                }
                playingPosition = pos;
                if (comments != null && comments.size() > 0)
                {
                    LSCModel model = comments.get(playingPosition);
                    if (model != null)
                    {
                        // Only an on-screen audio row has a progress view. For off-screen rows
                        // nothing is played.
                        playingProgressView = findProgressView(playingPosition, model);
                        if (playingProgressView != null)
                        {
                            playingProgressView.setModel(model);
                            playingProgressView.playOrDownload();
                        }
                    }
                }
                break;
            // Retry on the status panel and the view-all row both go through loadComments, which
            // chooses first-page or older-page loading from the list size.
            case R.id.ll_progress_status:
                loadComments();
                break;
            case R.id.ll_view_all:
                loadComments();
                break;
            case R.id.tv_comment_send:
                boolean isValid = true;

                // Blank input and input whose trimmed length is over max_comment_length both block
                // sending, each with its own message.
                if (AppUtils.isBlank(commentInput.getText().toString()))
                {
                    showMessageIfResumed(getString(R.string.err_blank_comment_message));
                    isValid = false;
                }
                else if (commentInput.getText().toString().trim().length() > getResources().getInteger(R.integer.max_comment_length))
                {
                    showMessageIfResumed(getString(R.string.err_comment_limit_exceed));
                    isValid = false;
                }
                if (isValid)
                {
                    if (AppUtils.isOnline())
                    {
                        // The trimmed text is both the shown comment and the request body, so
                        // leading and trailing spaces are never sent.
                        String text = commentInput.getText().toString().trim();

                        long commentTime = System.currentTimeMillis();
                        // Built like the audio case but with type "t", zero duration and no file
                        // path. The current time is its temporary id for removeCommentById.
                        LSCModel model = new LSCModel(commentTime,
                                                      AppPreferences.getUserId(),
                                                      blogData.getBlogId(),
                                                      "c",
                                                      text,
                                                      AppPreferences.getUserName(),
                                                      AppPreferences.getProfilePicUrl(),
                                                      null,
                                                      "t",
                                                      0,
                                                      0,
                                                      text,
                                                      null,
                                                      false,
                                                      true,
                                                      String.valueOf(commentTime));
                        comments.add(model);
                        progressStatusLayout.setVisibility(View.GONE);
                        commentsRecycler.setVisibility(View.VISIBLE);
                        commentsAdapter.notifyItemInserted(comments.size() - 1);
                        // Clearing the field fires the text watcher, which switches back to the
                        // record button.
                        commentInput.setText(null);
                        AppUtils.hideKeyboard(this);
                        hideKeyboardFrame();
                        commentsRecycler.smoothScrollToPosition(comments.size() - 1);

                        // Text comments use postTag and carry no file paths, so the varargs array
                        // holds only the text.
                        sendComment(RequestFactory.buildCommentRequest(postTag, blogData.getBlogId(), "c", text), commentTime, "t", text);
                    }
                    else
                    {
                        showMessageIfResumed(getString(R.string.string_check_internet_connection));
                    }
                }
                break;
            // Tapping the input while the soft keyboard is active hides the emoji frame, so the
            // two never show at once.
            case R.id.et_comment_message:
                if (inputMethodManager.isAcceptingText())
                {
                    hideKeyboardFrame();
                }

        }
    }

    /**
     * Sets the toolbar title. For example, 1 gives the formatted count plus the "comment" string,
     * and 3 also appends "s". Zero or less shows the "no comments yet" string. The record button
     * is made visible each time.
     */
    private void updateCommentCount(long commentCount)
    {
        if (commentCount > 0)
            getSupportActionBar().setTitle(AppUtils.formatCount(commentCount) + " " + getResources().getString(R.string.comment) + (commentCount > 1 ? "s" : ""));
        else
            getSupportActionBar().setTitle(getResources().getString(R.string.no_comments_yet));
        recordButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v)
    {
        EmojiconsFragment.backspace(commentInput);
    }

    /**
     * Returns false so the view's default long-click handling still runs after the emoji frame is
     * hidden or the tooltip is set.
     */
    @Override
    public boolean onLongClick(View view)
    {
        switch (view.getId())
        {
            case R.id.et_comment_message:
                if (inputMethodManager.isAcceptingText())
                {
                    hideKeyboardFrame();
                }
                break;
            case R.id.iv_comment_record:
                TooltipCompat.setTooltipText(view, getApplicationContext().getString(R.string.plz_tap_to_record));
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow takes the same path as the back button, including its confirmation
        // dialogs.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pause playback while moving to background (home button)
     */
    @Override
    public void onPause()
    {
        // Leaving the screen dismisses an active recording and stops every comment player.
        super.onPause();
        stopAllPlayback();
    }

    /**
     * On blog removed, drop the blog and close this screen
     *
     * @param msg error message from the server
     */
    private void handleBlogRemoved(String msg)
    {
        // Acts only when the server message means the post was removed. In that case it shows the
        // message, deletes the post locally by its id and closes the screen.
        if (AppUtils.isBlogRemovedError(msg))
        {
            showMessageIfResumed(msg);
            AppUtils.removeBlogs(new Long[]{blogData.getBlogId()});
            finish();
        }
    }

    /**
     * Also called from outside this class. The recorder is stopped first, then all row players,
     * then rows are rebound so their progress resets.
     */
    final void stopAllPlayback()
    {
        stopRecorderPlayback();
        resetAudioAndRefresh();
    }

    /**
     * Dismisses the recorder only when it is actually recording. An idle recorder overlay stays
     * open.
     */
    private void stopRecorderPlayback()
    {
        if (audioRecorderPlayer != null && audioRecorderPlayer.isRecording())
            audioRecorderPlayer.dismiss(true);
    }

    /**
     * Type "a" sends a multipart upload of audioPath[1], and "t" sends a JSON request. Both use
     * the "request_tag_post_comment" tag that onBackPressed checks, and any other type sends
     * nothing. On success the response goes to handleCommentResponse; on error the local entry is
     * removed by commentTime.
     */
    private void sendComment(ApiRequest request, final long commentTime, String type, final String... audioPath)
    {

        switch (type)
        {
            case "a":
            {
                AppUtils.sendMultipartRequest(1, "https://api.example/vb", Request.Priority.HIGH, "request_tag_post_comment", request, new Response.Listener<NetworkResponse>()
                              {
                                  @Override
                                  public final void onResponse(NetworkResponse response) {
                                      // The raw response body bytes are decoded into JSON. A null
                                      // response or a parse failure falls through to removing the
                                      // local entry with a generic message; the return inside the
                                      // try skips that step on success.
                                      audioPostTag = AppUtils.generateRequestTag();
                                      if (response != null) {
                                          String str = new String(response.data);
                                          try {

                                              JSONObject object = new JSONObject(str);
                                              handleCommentResponse(object, commentTime);
                                              return;
                                          } catch (JSONException e)
                                          {
                                              e.printStackTrace();
                                          }
                                      }
                                      removeCommentById(commentTime, context.getResources().getString(R.string.uable_to_comment));
                                  }
                              },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // Network failures remove the pending entry and show the error
                                // text for the failure.
                                removeCommentById(commentTime, AppUtils.getVolleyErrorMessage(error));
                            }
                        },

                        audioPath[1]);
            }
            break;

            case "t":
            {
                AppUtils.sendJsonRequest("https://api.example/vb", Request.Priority.HIGH, "request_tag_post_comment", request, new Response.Listener<JSONObject>()
                {
                    @Override
                    public final void onResponse(JSONObject jsonObject)
                    {
                        // postTag is replaced once a text post gets a response. Only a null body
                        // counts as failure here, and server-side errors are handled in
                        // handleCommentResponse.
                        postTag = AppUtils.generateRequestTag();
                        if (jsonObject != null)
                        {
                            handleCommentResponse(jsonObject, commentTime);
                        }
                        else
                        {
                            removeCommentById(commentTime, context.getResources().getString(R.string.uable_to_comment));
                        }

                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        removeCommentById(commentTime, AppUtils.getVolleyErrorMessage(error));
                    }
                });
            }
            break;
        }
    }

    /**
     * Updates the blog counters after a posted comment, or drops the comment on failure
     */
    private void handleCommentResponse(JSONObject object, long commentTime)
    {
        // Success needs both a success flag in the response and a loaded blog. The like, comment
        // and share counts and the viewer's own flags are then copied from the response onto
        // blogData.
        if (AppUtils.isSuccess(object) && blogData != null)
        {
            blogData.setLikeCnt(AppUtils.getLong(object, AppConstants.tagLikeCount).intValue());
            blogData.setCommentCnt(AppUtils.getLong(object, AppConstants.tagCommentCount).intValue());
            blogData.setShareCnt(AppUtils.getLong(object, AppConstants.tagShareCount).intValue());
            blogData.setIsSelfLiked(AppUtils.getBoolean(object, AppConstants.tagIsSelfLike));
            blogData.setIsSelfCommented(AppUtils.getBoolean(object, AppConstants.tagIsSelfComment));
            blogData.setIsSelfShared(AppUtils.getBoolean(object, AppConstants.tagIsSelfShare));
            // Where the updated post goes decides what finish returns to a profile caller: the
            // database copy or the cached blog.
            if (isDbSave)
                AppUtils.updateBlogInDb(blogData);
            else
                AppUtils.setCachedBlog(blogData);
            updateCommentCount(blogData.getCommentCnt());
        }
        else
        {
            // The server message is checked for a removed post first, which may close the screen,
            // and then the local entry is dropped with that message.
            String errorMsg = AppUtils.getErrorMessage(object);
            handleBlogRemoved(errorMsg);
            removeCommentById(commentTime, errorMsg);
        }
    }

    /**
     * Scans for the entry whose id equals the temporary timestamp, counting its index for the
     * adapter. The loop breaks right after removing, because continuing a for-each after changing
     * an ArrayList would throw ConcurrentModificationException. Only the first match is removed,
     * and the message is shown even when nothing matches.
     */
    private void removeCommentById(long commentId, String string)
    {
        showMessageIfResumed(string);
        if (comments != null && commentsAdapter != null)
        {
            int index = 0;
            for (LSCModel comment : comments)
            {
                if (comment.getBloggerActivityId() == commentId)
                {
                    try
                    {
                        comments.remove(comment);
                        commentsAdapter.notifyItemRemoved(index);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                index++;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Incoming calls pause comment playback and dismiss a recording that is in progress.
            // The idle callback does nothing.
            setCallListener(new CallReceiver(new CommentsActivityCallListener(this))
            {
                @Override
                protected void onIncomingCall(String number, Context context)
                {
                    LSCAudioWithHorizontalProgress.pauseCurrentPlayer();

                    if (audioRecorderPlayer != null && audioRecorderPlayer.isShowing() && audioRecorderPlayer.isRecording())
                    {
                        audioRecorderPlayer.dismiss(false);
                    }
                }

                @Override
                protected void onCallIdle(Context context)
                {

                }
            }, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // When the recorder is open, the keyboard is closed a second time after 200 ms. This
        // covers a keyboard that comes back up after resuming.
        if (audioRecorderPlayer != null && audioRecorderPlayer.isShowing())
            audioRecorderPlayer.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    AppUtils.closeKeyboard(context);
                }
            }, 200);
        AppUtils.closeKeyboard(context);
    }

    /**
     * Reads the position from the row's progress view, optionally resetting it, and stores it on
     * the model, so the row keeps or restarts its progress when rebound. If the row is off screen,
     * no view is found and the stored duration becomes 0.
     */
    private void togglePlayback(boolean reset)
    {
        try
        {
            if (comments != null && comments.size() > 0)
            {
                LSCModel model = comments.get(playingPosition);
                playingProgressView = findProgressView(playingPosition, model);
                int duration = 0;
                if (playingProgressView != null)
                {
                    duration = playingProgressView.resetProgress(reset);
                }
                if (model != null)
                    model.setPlayedDuration(duration);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Used by update to skip page entries that are already in the list, for example a fresh page
     * overlapping a comment the user just posted. Null entries are skipped, and ids are compared
     * by value.
     */
    private static boolean containsComment(ArrayList<LSCModel> comments, Long bloggerActivityId)
    {
        for (LSCModel comment : comments)
        {
            if (comment != null)
            {
                if (bloggerActivityId.compareTo(comment.getBloggerActivityId()) == 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Stops the current audio player when none of the visible rows is the one playing
     */
    void stopPlaybackIfOffScreen()
    {
        // Checks four rows: the first visible, first completely visible, last completely visible
        // and last visible. Playback continues only if one of them is an audio row whose progress
        // view's current model has the same id.
        if (comments != null && commentsAdapter.getItemCount() != 0)
        {
            int firstVisible = commentsLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = commentsLayoutManager.findLastVisibleItemPosition();
            int firstCompletelyVisible = commentsLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisible = commentsLayoutManager.findLastCompletelyVisibleItemPosition();
            // The layout manager returns -1 when nothing is laid out, and then no check is made.
            if (firstVisible != -1 || lastVisible != -1)
            {
                int[] positions = {firstVisible, firstCompletelyVisible, lastCompletelyVisible, lastVisible};
                boolean playingVisible = false;
                for (int i = 0; i < 4; i++)
                {
                    int position = positions[i];
                    if (comments != null && comments.size() > position && position >= 0)
                    {
                        try
                        {
                            LSCModel model = comments.get(position);
                            if (model != null)
                            {
                                if (model.getCommentsType().equals("a"))
                                {
                                    LSCAudioWithHorizontalProgress progressView = findProgressView(position, model);
                                    if (progressView != null && LSCAudioWithHorizontalProgress.isAudioPlaying())
                                    {
                                        LSCModel currentModel = progressView.getCurrentModel();
                                        if (currentModel != null && currentModel.getBloggerActivityId() == model.getBloggerActivityId())
                                            playingVisible = true;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // If none of the checked rows owns the current player, that player is stopped.
                if (!playingVisible)
                    LSCAudioWithHorizontalProgress.stopPlayer();
            }
        }
    }

    /**
     * Load/Reload the first/next comment page
     */
    private void loadComments()
    {
        // The cursor sent to the fetcher is the id of comments.get(0), the oldest loaded entry, or
        // 0 for the first page. With rows already shown, only the small view-all spinner appears;
        // otherwise the whole list is replaced by the loading panel.
        if (AppUtils.isNetworkAvailable(context))
        {
            if (comments.size() > 0)
            {
                viewAllProgressBar.setVisibility(View.VISIBLE);
                viewAllLayout.setVisibility(View.GONE);
            }
            else
            {
                viewAllProgressBar.setVisibility(View.GONE);
                viewAllLayout.setVisibility(View.GONE);
                progressStatusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                errorStatusText.setText(R.string.string_loading);
                commentsRecycler.setVisibility(View.GONE);
            }
            // The pull tag used here is the same one onBackPressed cancels. The result comes back
            // asynchronously through update.
            commentsFetcher.fetchComments(blogData.getBlogId(), comments.size() > 0 ? comments.get(0).getBloggerActivityId() : 0, "request_tag_pull_comment");

        }
        else
        {
            // When offline with rows shown, the view-all row returns along with a message. With no
            // rows, the status panel shows the offline text and no spinner.
            if (comments.size() > 0)
            {
                viewAllProgressBar.setVisibility(View.GONE);
                viewAllLayout.setVisibility(View.VISIBLE);
                showMessageIfResumed(getString(R.string.string_check_internet_connection));
            }
            else
            {
                viewAllProgressBar.setVisibility(View.GONE);
                viewAllLayout.setVisibility(View.GONE);
                progressStatusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                errorStatusText.setText(getString(R.string.string_check_internet_connection));
            }
        }

    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Only CommonResponse objects with request code 100 are handled. Any other request code is
        // ignored after the progress dialog is hidden.
        if (data instanceof CommonResponse)
        {
            MessageUtils.hideProgress();
            CommonResponse response = (CommonResponse) data;
            if (!response.isError())
            {
                if (response.getRequestCode() == BloggerSearchLoader.COMMENTS_REQUEST_CODE)
                {
                    JSONObject object = response.getJsonObject();
                    try
                    {
                        if (AppUtils.isSuccess(object))
                        {
                            // The comment array sits two levels down, under "activity_data" inside
                            // "activity_data". If the inner key is missing, the page counts as
                            // empty.
                            JSONObject activityData = new JSONObject(object.getString("activity_data"));
                            noMoreRecords = AppUtils.getBoolean(activityData, "no_more_record");
                            JSONArray commentArray = new JSONArray();
                            if (activityData.has("activity_data"))
                            {
                                commentArray = new JSONArray(activityData.getString("activity_data"));
                            }
                            int arrayLength = commentArray.length();
                            for (int i = 0; i < arrayLength; i++)
                            {

                                JSONObject commentData = commentArray.getJSONObject(i);

                                Long retCommentId = Long.parseLong(AppUtils.getString(commentData, "blogger_activity_id"));

                                // Entries already in the list are skipped, so overlapping pages or
                                // echoed local posts never show twice.
                                if (!containsComment(comments, retCommentId))
                                {
                                    String audioFilePath = null;
                                    // Audio comments get a local WAV path built from their
                                    // comment, blogger and blog ids, where playback can look for
                                    // the downloaded file.
                                    if ("a".equalsIgnoreCase(AppUtils.getString(commentData, "comments_type")))
                                    {
                                        audioFilePath = AudioFileHelper.getWavPath(AppUtils.getCommentAudioFile(Long.parseLong(AppUtils.getString(commentData, "blogger_activity_id")),
                                                                                            Long.parseLong(AppUtils.getString(commentData, "blogger_id")),
                                                                                            Long.parseLong(AppUtils.getString(commentData, "blog_id")),
                                                                                            ".iv").getAbsolutePath());
                                    }
                                    LSCModel model = new LSCModel(retCommentId,
                                                                  Long.parseLong(AppUtils.getString(commentData, "blogger_id")),
                                                                  Long.parseLong(AppUtils.getString(commentData, "blog_id")),
                                                                  AppUtils.getString(commentData, "activity_type"),
                                                                  AppUtils.getString(commentData, "comments"),
                                                                  AppUtils.getString(commentData, AppConstants.tagScreenName),
                                                                  AppUtils.getString(commentData, "profile_picture_thumbnail_URI"),
                                                                  AppUtils.getString(commentData, "creation_date"),
                                                                  AppUtils.getString(commentData, "comments_type"),
                                                                  AppUtils.getLong(commentData, "comments_duration").intValue(),
                                                                  AppUtils.getLong(commentData, AppConstants.tagLikeCount).intValue(),
                                                                  AppUtils.getString(commentData, "blog_comment_vbc_uri"),
                                                                  audioFilePath,
                                                                  AppUtils.getBoolean(commentData, "comment_liked").booleanValue(),
                                                                  AppUtils.getBoolean(commentData, "public_profile").booleanValue(),
                                                                  AppUtils.getString(commentData, "activity_date_long"));
                                    // Each new entry goes to index 0, so a page is reversed at the
                                    // top. For example, page [A,B,C] added to [X] gives [C,B,A,X],
                                    // and added to an empty list gives [C,B,A].
                                    if (comments.size() > 0)
                                        comments.add(0, model);
                                    else
                                        comments.add(model);
                                }
                            }
                            // The view-all row stays available until the server reports no more
                            // records.
                            if (!noMoreRecords)
                                viewAllLayout.setVisibility(View.VISIBLE);
                            else
                            {
                                viewAllLayout.setVisibility(View.GONE);
                                viewAllProgressBar.setVisibility(View.GONE);
                            }

                            // An empty first page shows the "no comments" state and returns early.
                            // An empty later page just makes sure the list is visible.
                            if (arrayLength == 0)
                            {
                                if (pageNumber == 1)
                                {
                                    commentsRecycler.setVisibility(View.GONE);
                                    progressStatusLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    errorStatusText.setText(getString(R.string.no_comment_available));
                                    return;
                                }
                                progressStatusLayout.setVisibility(View.GONE);
                                commentsRecycler.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                progressStatusLayout.setVisibility(View.GONE);
                                viewAllProgressBar.setVisibility(View.GONE);
                                commentsRecycler.setVisibility(View.VISIBLE);
                                // After the first page the list scrolls to the newest comment at
                                // the bottom. After later pages it scrolls to index arrayLength -
                                // 1, the last row of the prepended block, counting any skipped
                                // duplicates.
                                if (pageNumber == 1 && comments.size() > 0)
                                    commentsRecycler.smoothScrollToPosition(comments.size() - 1);
                                else if (comments.size() > 0)
                                    commentsRecycler.smoothScrollToPosition(arrayLength - 1);
                                // pageNumber goes up only when a page returned entries, so later
                                // empty or failed loads are still treated as first-page loads
                                // until then.
                                pageNumber += 1;
                                commentsAdapter.notifyDataSetChanged();
                                if (pageNumber > 1)
                                {
                                    // Every page after the first asks for 20 comments instead of
                                    // the initial 5.
                                    AppUtils.commentsPageSize = 20;
                                }
                            }

                        }
                        else
                        {
                            // Server errors replace the list with the status panel only while on
                            // the first page. Otherwise only the removed-post check runs.
                            String errorCode = AppUtils.getErrorMessage(object);
                            handleBlogRemoved(errorCode);
                            if (pageNumber == 1)
                                showErrorStatus(errorCode);
                        }
                    }
                    catch (JSONException e)
                    {
                        // JSON that cannot be parsed is handled like a server error: the status
                        // panel is shown on the first page and nothing is shown after that.
                        String errorMsg = getString(R.string.json_parse_exception);
                        if (pageNumber == 1)
                            showErrorStatus(errorMsg);
                    }
                }
            }
            else
            {
                // On a network failure during first-page loading, the error panel is shown. On
                // later pages the view-all row is restored (unless no records remain) and the
                // error is shown as a message.
                if (response.getRequestCode() == BloggerSearchLoader.COMMENTS_REQUEST_CODE)
                {
                    if (pageNumber == 1)
                        showErrorStatus(AppUtils.getVolleyErrorMessage(response.getVolleyError()));
                    else
                    {
                        viewAllProgressBar.setVisibility(View.GONE);
                        if (!noMoreRecords)
                            viewAllLayout.setVisibility(View.VISIBLE);
                        showMessageIfResumed(AppUtils.getVolleyErrorMessage(response.getVolleyError()));
                    }
                }
            }
        }
    }

    private void hideKeyboardFrame()
    {
        keyboardFrame.setVisibility(View.GONE);
    }

    /**
     * Replaces the list with the status panel showing msg. The spinner is hidden, and tapping the
     * panel retries through onClick.
     */
    private void showErrorStatus(String msg)
    {
        progressStatusLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorStatusText.setText(msg);
        commentsRecycler.setVisibility(View.GONE);
    }

    /**
     * Stops every comment player and rebinds all rows so their play state and progress are
     * redrawn.
     */
    private void resetAudioAndRefresh()
    {
        LSCAudioWithHorizontalProgress.stopAllPlayers();
        commentsAdapter.notifyDataSetChanged();
    }


    private void startRecording()
    {
        // The new recording file name is built from the current time plus the user and blog ids
        // with a ".wav" suffix, so each attach gets a path of its own.
        String pcmFilePath = AppUtils.getRecordingFile(System.currentTimeMillis(), AppPreferences.getUserId(), blogData.getBlogId(), ".wav").getAbsolutePath();
        audioRecorderPlayer.attach(coordinatorLayout, recordButton, pcmFilePath, recorderCallback);
    }
}
