/*
 * Lets a logged-in user compose a post from text, a photo, a recorded voice clip or a video, then
 * sends it through PostUploader. Two int fields drive the whole screen: mediaState says which
 * attachment kind is present and postState says what the audio flow is doing. Nearly every handler
 * changes one or both and then calls refreshViews, which redraws view visibility and FAB
 * icons from them. Recording callbacks lead to recordingComplete, which loads the WAV into the
 * player and stores an Opus copy's path in the shared UserPostRequest. Images and videos come back
 * from GalleryActivity through onActivityResult, and the upload outcome arrives through the
 * Observer callback update.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.kirusa.components.ItemListDialog;
import com.android.kirusa.components.menu.MenuEntry;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.app.AppGlobals;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.network.PostUploader;
import com.welravo.ivchannels.pojo.TouchImageView;
import com.welravo.ivchannels.pojo.UserPostRequest;
import com.welravo.ivchannels.utils.AppAudioPlayer;
import com.welravo.ivchannels.utils.AppAudioRecorder;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioFileHelper;
import com.welravo.ivchannels.utils.ChannelsAudioRecorderPlayer;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.utils.DrawableEditText;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;
import com.welravo.media.listener.RecorderListener;
import com.welravo.opus.codec.OpusConverter;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance handles taps, the long press on the audio FAB, drag events over the three FAB
 * areas, caption drawable clicks and uploader notifications, so all of these share the same
 * mediaState, postState and postRequest.
 */
public class CreatePostActivity extends BaseActivity implements View.OnClickListener,
        View.OnDragListener, View.OnLongClickListener, DrawableEditText.DrawableClickListener, Observer {
    /**
     * Caption field for posts with an attachment; its watcher writes the text into postRequest and
     * sets or clears the type decision.
     */
    EditText captionEdit;
    LinearLayout captionWithAttachLayout;
    /**
     * Int constants used directly as switch labels. NONE means no audio or video is attached, even
     * when an image is.
     */
    static final class MediaKind {
        protected MediaKind() {
        }

        public static final int
                AUDIO = 1, NONE = 2, VIDEO = 3;
    }

    /**
     * Stage of the audio flow. In IDLE all three FABs show with their default icons, in PLAYBACK
     * and PLAYING the audio FAB is hidden and the outer FABs become delete and done, and RECORDING
     * keeps whatever icons the recording callback set.
     */
    static final class ContentState {
        protected ContentState() {
        }

        public static final int
                IDLE = 1, RECORDING = 2, PLAYBACK = 3,
                PLAYING = 4;
    }

    /**
     * mediaState holds a MediaKind value and postState a ContentState value; setupContent starts
     * them at NONE and IDLE.
     */
    int mediaState, postState;
    FloatingActionButton captionFab, audioFab, mediaFab;
    AppAudioRecorder audioRecorder;
    AppAudioPlayer audioPlayer;
    /**
     * Optional recorder view: findViewById returns null when the layout lacks its id, so every use
     * is null-checked.
     */
    ChannelsAudioRecorderPlayer recorderPlayer = null;
    /**
     * True when recording began from a long-press drag rather than a tap. The recording callbacks
     * then hide the audio FAB instead of disabling it, and the cancel path shows it again.
     */
    boolean dragStarted = false;
    /**
     * Opus file encoded from the recorded WAV; this path is the one stored in postRequest, and
     * clearAudio deletes the file.
     */
    String audioLocalPath;
    /**
     * initialized is set only after the full UI is built, so finish skips media teardown when
     * setupContent redirected early. posting blocks a second upload until update clears it.
     */
    private boolean initialized, posting;
    private Context context;
    private JCVideoPlayerStandard videoView;
    private Menu optionsMenu;
    private CoordinatorLayout coordinatorLayout;
    EditText captionTextOnlyEdit;
    private LinearLayout textOnlyLayout;
    private RelativeLayout mediaLeftLayout, mediaCenterLayout, mediaRightLayout,
            textOnlyContainer, withAttachContainer;
    private TouchImageView imageView;
    private TextView audioMessage, counterWithAttach, counterTextOnly;
    private ImageButton clearTextOnlyButton, clearWithAttachButton;
    /**
     * tempAudioPath is the WAV file both recorders write to. separator joins the character
     * counters, giving text such as 12/200.
     */
    private String tempAudioPath, separator = "/";
    private final String tempDirectory = AppUtils.getTempDirectory();
    /**
     * Collects text, image, audio and video paths and the media duration for upload. A video
     * result from GalleryActivity can replace it wholesale, and finish sets it to null.
     */
    UserPostRequest postRequest;
    /**
     * Decides which edit field clearText clears, what hasContent counts, and what the discard
     * dialog does on back press.
     */
    boolean textOnlyMode;
    private int maxTextOnlyLength, maxWithAttachLength;
    /**
     * Created once in setupContent: the removal menu's entries, whose choice is told by its title.
     */
    private MenuEntry photoItem, audioItem, videoItem, textItem;
    private PostUploader postUploader = new PostUploader();

    /**
     * What a recording's start does to the screen; the listeners of both recorders (the inline
     * audioRecorder's and recorderPlayer's, CreatePostActivityRecorderListener and
     * CreatePostActivityRecorderPlayerListener) hand it on here.
     */
    RecorderListener recorderListener = new RecorderListener() {
        @Override
        public final void onRecordingCancelled() {
            recordingComplete(false, null);
        }

        @Override
        public final void onRecordingSaved(String filePathName) {
            recordingComplete(true, filePathName);
        }

        @Override
        public final void onRecordingStarted() {
            // Marks the post as an attachment post, so the caption FAB no longer offers the
            // text-only/with-attachment choice.
            postRequest.setTypeDecision(true);
            mediaState = MediaKind.NONE;
            postState = ContentState.RECORDING;
            // During a drag the audio FAB is hidden. For hands-free recording it stays on screen
            // but is disabled and tinted lighter, with a recording message.
            if (dragStarted)
                AppUtils.setVisible(audioFab, false);
            else {
                setAudioFabEnabled(false);
                setAudioMessage(getString(R.string.hands_free_recording));
            }
            AppUtils.setVisible(mediaFab, false);
            captionFab.setImageResource(R.drawable.ic_delete_white_close_24px);
            // With mediaState NONE this shows the recorder view and keeps the delete icon on the
            // caption FAB, since postState RECORDING matches neither icon branch.
            refreshViews();
            if (!callIdle) {
                new Handler().postDelayed(new CreatePostActivityCallInterruption(CreatePostActivity.this), 100);
            }
        }

        @Override
        public final void onRecordingFinished(String filePathName) {
            recordingComplete(true, filePathName);
        }
    };

    /**
     * Shared end of a recording for both recorders. On cancel or an empty path it restores the
     * idle FABs and resets the recorder. Otherwise it loads the WAV into the player, switches to
     * AUDIO, encodes an Opus copy and stores its path and the duration in postRequest. The
     * recorder is made unclickable first and re-enabled 200 ms later on both paths, so a quick
     * repeat tap is ignored.
     */
    final void recordingComplete(boolean saved, String actualWavFilePath) {
        postRequest.setTypeDecision(true);
        audioRecorder.setClickable(false);
        postState = ContentState.PLAYBACK;
        // Both a cancel and a save with a null or empty path take this branch.
        if (!saved || TextUtils.isEmpty(actualWavFilePath)) {
            postState = ContentState.IDLE;
            if (dragStarted)
                AppUtils.setVisible(audioFab, true);
            else
                setAudioFabEnabled(true);
            AppUtils.setVisible(mediaFab, true);
            captionFab.setImageResource(R.drawable.ic_message_white_24px);
            refreshViews();
            setAudioMessage(getString(R.string.create_post_idle_msg));
            enableClickableDelayed(audioRecorder);
            audioRecorder.resetRecording(true);
        } else {
            setAudioMessage(getString(R.string.play_recording));
            // The player gets the recorder's current getElapsedMs value, cast to int, together
            // with playerListener so that playback events update postState.
            audioPlayer.setSource(actualWavFilePath,
                    (int) audioRecorder.getElapsedMs(), playerListener);
            mediaState = MediaKind.AUDIO;
            refreshViews();
            // The Opus path is derived from the WAV path and written by encode. postRequest
            // receives the Opus path, while the player keeps playing the WAV.
            audioLocalPath = AudioFileHelper.toOpusPath(actualWavFilePath);
            OpusConverter.encode(actualWavFilePath, audioLocalPath);
            postRequest.setAudio_local_path(audioLocalPath);
            // The duration is measured on the WAV and stored as a string. The same field holds the
            // video duration, so audio and video share it.
            postRequest.setAudio_vidio_duration(String.valueOf(AppUtils.getMediaDuration(actualWavFilePath)));
            enableClickableDelayed(audioRecorder);
        }
    }


    /**
     * Translates player events into postState changes and status text. Every event except pause
     * redraws through refreshViews, and onDiscard returns the whole screen to idle.
     */
    AppAudioPlayer.PlayerListener playerListener = new AppAudioPlayer.PlayerListener() {
        @Override
        public final void onSourceSet() {
            postState = ContentState.PLAYBACK;
            refreshViews();
            setAudioMessage(getString(R.string.play_recording));
        }

        @Override
        public final void onPlay() {
            postState = ContentState.PLAYING;
            refreshViews();
            setAudioMessage(getString(R.string.playing));
        }

        @Override
        public final void onStop() {
            // Pausing changes only the message. postState stays PLAYING, so the FABs keep the
            // delete/done layout.
            setAudioMessage(getString(R.string.paused));
        }

        @Override
        public final void onComplete() {
            postState = ContentState.PLAYBACK;
            refreshViews();
            setAudioMessage(getString(R.string.play_recording));
        }

        @Override
        public final void onRecordAgain() {
            resetToIdle();
        }
    };

    /**
     * Attaches no listeners. It rebuilds visibility and FAB icons from the current text,
     * mediaState and postState, in three steps: caption layout, then per-media views, then
     * postState icons. Because the postState step runs last, its icons win. It also hides the
     * keyboard on every call.
     */
    final void refreshViews() {
        // The caption-with-attachment layout shows only while the caption has text, so clearing
        // the caption hides it on the next redraw.
        if (!AppUtils.isBlank(captionEdit.getText().toString())) {
            // layout holder for counter and text edit
            AppUtils.animateVisibility(captionWithAttachLayout, true, true);
        } else {
            AppUtils.animateVisibility(captionWithAttachLayout, false, true);
        }

        switch (mediaState) {
            case MediaKind.AUDIO: {
                AppUtils.animateVisibility(audioPlayer, true, true);
                AppUtils.animateVisibility(audioRecorder, false, true);
                AppUtils.animateVisibility(imageView, true, true);
                AppUtils.setVisible(audioMessage, true);
                AppUtils.animateVisibility(videoView, false, true);
                setFabIcons(R.drawable.ic_delete_white_close_24px,
                        R.drawable.ic_done_white_24px);
                // The tint is applied only while the audio FAB is enabled, so the lighter tint set
                // by setAudioFabEnabled(false) stays on a disabled button.
                if (audioFab.isEnabled())
                    setFabTint(R.color.media_controller_bg);
            }
            break;
            case MediaKind.NONE: {
                AppUtils.animateVisibility(audioRecorder, true, true);
                AppUtils.animateVisibility(audioPlayer, false, true);
                AppUtils.animateVisibility(imageView, true, true);
                AppUtils.setVisible(audioMessage, true);
                AppUtils.animateVisibility(videoView, false, true);
                setFabIcons(R.drawable.ic_delete_white_close_24px,
                        R.drawable.ic_photo_camera_white);
                if (audioFab.isEnabled())
                    setFabTint(R.color.colorAccent);
            }
            break;
            case MediaKind.VIDEO: {
                AppUtils.animateVisibility(videoView, true, true);
                AppUtils.animateVisibility(audioRecorder, false, true);
                AppUtils.animateVisibility(audioPlayer, false, true);
                AppUtils.setVisible(audioFab, false);
                AppUtils.setVisible(audioMessage, false);
                AppUtils.animateVisibility(imageView, false, true);
                setFabIcons(R.drawable.ic_message_white_24px,
                        R.drawable.ic_photo_camera_white);
                if (audioFab.isEnabled())
                    setFabTint(R.color.media_controller_bg);
            }
        }
        // Overrides the switch above. For example, mediaState AUDIO sets delete/done, but
        // postState IDLE turns them back into message/camera and shows the audio FAB, which
        // onClick then treats as a remove-audio button.
        if (postState == ContentState.IDLE) {
            // Nothing playing
            setFabIcons(R.drawable.ic_message_white_24px,
                    R.drawable.ic_photo_camera_white);
            setFabVisibility(true);
        } else {
            // Audio playing
            if (postState == ContentState.PLAYING || postState == ContentState.PLAYBACK) {
                setFabIcons(R.drawable.ic_delete_white_close_24px,
                        R.drawable.ic_done_white_24px);
                setFabVisibility(false);
            }
        }
        AppUtils.hideKeyboard(this);
    }

    /**
     * The audio FAB always shows the mic. The parameters are the caption FAB icon and the media
     * FAB icon.
     */
    private void setFabIcons(int captionIcon, int mediaIcon) {
        captionFab.setImageResource(captionIcon);
        audioFab.setImageResource(R.drawable.ic_mic_white_24px);
        mediaFab.setImageResource(mediaIcon);
    }

    /**
     * Restores clickability 200 ms later on a Handler bound to the calling thread's looper.
     * recordingComplete clears it first.
     */
    private void enableClickableDelayed(final View target) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target != null)
                    target.setClickable(true);
            }
        }, 200);
    }


    /**
     * Shows the keyboard for the given field 200 ms later rather than at once.
     */
    private void focusEditDelayed(final EditText editText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(CreatePostActivity.this, editText);
            }
        }, 200);
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts the target as the only activity of a fresh task;
     * this activity then finishes.
     */
    private void startActivityAndFinish(Class<?> launchCls) {
        Intent intent = new Intent(getApplicationContext(), launchCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The gate checks run in order: login, then follow suggestions, then registration. Only a
     * complete registration registers the uploader observer and goes on to build the UI. Every
     * other branch returns before setContentView, which leaves initialized false.
     */
    @Override
    public final void setupContent(Bundle savedInstanceState) {
        if (!AppConstants.isLoggedIn()) {
            startActivityAndFinish(LoginActivity.class);
            return;
        } else if (!AppConstants.isFollowSuggestionsDone()) {
            startActivityAndFinish(FollowSuggestionsActivity.class);
            return;
        } else if (AppConstants.isRegistrationComplete()) {
            try {
                // Registration lets update receive the upload outcome; any exception is only
                // printed.
                postUploader.addObserver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showMessageIfResumed(getString(R.string.complete_registration_err_message));
            startActivityAndFinish(MainActivity.class);
            return;
        }

        setContentView(R.layout.activity_create_post);
        context = this;
        postRequest = new UserPostRequest();
        setupToolbar(false, true, true, true, null);
        if (getSupportActionBar() != null)
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_close_white_24px));
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout_root);
        imageView = (TouchImageView) findViewById(R.id.tiv_image);
        captionFab = (FloatingActionButton) findViewById(R.id.fab_media_handler_caption);
        audioFab = (FloatingActionButton) findViewById(R.id.fab_media_handler_audio);
        mediaFab = (FloatingActionButton) findViewById(R.id.fab_media_handler_media);
        mediaLeftLayout = (RelativeLayout) findViewById(R.id.rl_media_handler_left);
        mediaCenterLayout = (RelativeLayout) findViewById(R.id.rl_media_handler_center);
        mediaRightLayout = (RelativeLayout) findViewById(R.id.rl_media_handler_right);
        audioMessage = (TextView) findViewById(R.id.tv_audio_msg);
        captionEdit = (EditText) findViewById(R.id.et_caption);
        videoView = (JCVideoPlayerStandard) findViewById(R.id.video_view);
        textOnlyContainer = (RelativeLayout) findViewById(R.id.rl_text_only);
        captionTextOnlyEdit = (EditText) findViewById(R.id.et_caption_only_text);
        withAttachContainer = (RelativeLayout) findViewById(R.id.rl_with_attch);
        clearTextOnlyButton = (ImageButton) findViewById(R.id.ib_clear_text_only);
        clearWithAttachButton = (ImageButton) findViewById(R.id.ib_clear_text_w_attch);
        counterTextOnly = (TextView) findViewById(R.id.tv_counter_text_only);
        counterWithAttach = (TextView) findViewById(R.id.tv_counter_text_w_attachment);
        captionWithAttachLayout = (LinearLayout) findViewById(R.id.ll_text_w_attachment);
        textOnlyLayout = (LinearLayout) findViewById(R.id.ll_text_only);
        FloatingActionButton micInvokerButton = (FloatingActionButton) findViewById(R.id.mic_invoker);
        // One temporary WAV file is created for each screen instance and reused by every recording
        // until clearAudio deletes it.
        tempAudioPath = AppUtils.createTempFile(".wav").getAbsolutePath();


        recorderPlayer = findViewById(R.id.shaz_ap);
        if (recorderPlayer != null) {
            recorderPlayer.attach(coordinatorLayout, micInvokerButton,
                    tempAudioPath, new CreatePostActivityRecorderPlayerListener(this));
        }

        audioRecorder = findViewById(R.id.rwcp_audio);
        // The maximum recording time comes from an integer resource.
        audioRecorder.setMaxRecordingTime(getResources().getInteger(R.integer.max_recording_sec));
        // Same behaviour as recorderListener, but for the inline recorder view.
        audioRecorder.prepare(tempAudioPath, new CreatePostActivityRecorderListener(this));
        // The player stays hidden until refreshViews shows it for AUDIO.
        audioPlayer = (AppAudioPlayer) findViewById(R.id.pwcp_audio);
        audioPlayer.setVisibility(View.GONE);
        // On every change the counter is updated. A blank caption also clears the annotation and
        // the type decision, so the caption FAB can offer the text-only choice again; a non-blank
        // caption sets both.
        captionEdit.addTextChangedListener(new CreatePostActivityCaptionWatcher(this));

        // Unlike the caption watcher, this one leaves the type decision alone, because choosing
        // text-only mode already set it.
        captionTextOnlyEdit.addTextChangedListener(new CreatePostActivityTextOnlyWatcher(this));

        // The initial state is NONE/IDLE with the caption layout and video hidden;
        // refreshViews then draws the default FAB layout.
        captionWithAttachLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        mediaState = MediaKind.NONE;
        postState = ContentState.IDLE;
        refreshViews();
        setAudioMessage(getString(R.string.create_post_idle_msg));
        // The tag becomes the ClipData label and item text in onLongClick, where it is cast to
        // CharSequence, so it must stay a string.
        audioFab.setTag("DRAG_VIEW_TAG");
        audioFab.setOnLongClickListener(this);
        audioFab.setOnClickListener(this);
        captionFab.setOnClickListener(this);
        mediaFab.setOnClickListener(this);
        imageView.setOnClickListener(this);
        clearTextOnlyButton.setOnClickListener(this);
        clearWithAttachButton.setOnClickListener(this);
        textOnlyLayout.setOnClickListener(this);
        // All three FAB areas receive drag events, and onDrag tells them apart by id: the left one
        // cancels a recording, the centre and right ones stop it.
        mediaLeftLayout.setOnDragListener(this);
        mediaCenterLayout.setOnDragListener(this);
        mediaRightLayout.setOnDragListener(this);
        maxTextOnlyLength = getResources().getInteger(R.integer.max_post_text_only_length);
        maxWithAttachLength = getResources().getInteger(R.integer.max_post_text_w_attch_length);
        // Both counters start from the current field lengths. An empty field with a limit of 200,
        // for example, shows 0/200.
        updateCounter(false);
        updateCounter(true);
        photoItem = new MenuEntry(getString(R.string.remove_photo),
                ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_photo_black_24px, null));
        audioItem = new MenuEntry(getString(R.string.remove_audio),
                ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_mic_black_24px, null));
        videoItem = new MenuEntry(getString(R.string.remove_video),
                ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_videocam_black_24px, null));
        textItem = new MenuEntry(getString(R.string.remove_text),
                ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_message_black_24px, null));
        // Set before the share intent is handled, so finish can tear down from here on.
        initialized = true;
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared plain-text intent opens text-only mode prefilled. The annotation is stored
        // first and the field is filled 100 ms later from postRequest, with the cursor placed at
        // the end of the text.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    postRequest.setText_annotation(sharedText);
                    postRequest.setTypeDecision(true);
                    setTextMode(true, maxTextOnlyLength);
                    captionTextOnlyEdit.postDelayed(new CreatePostActivitySharedTextFiller(this), 100);
                }
            }
        }
    }

    /**
     * Disabling also applies the lighter tint. Enabling leaves the tint as it is; the next
     * refreshViews call restores it, because setFabTint runs there only for an enabled
     * button, which is why callers redraw after enabling.
     */
    private void setAudioFabEnabled(boolean enable) {
        if (enable) {
            audioFab.setEnabled(true);
        } else {
            audioFab.setEnabled(false);
            audioFab.setBackgroundTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.colorAccentLight)));
        }
    }

    /**
     * Switches between the text-only field and the caption-with-attachment field. It applies the
     * length limit, swaps the visible containers, hides the menu action in text-only mode, moves
     * the cursor to the end and then shows the keyboard after a delay.
     */
    private void setTextMode(boolean text, int maxLength) {
        textOnlyMode = text;
        EditText bounded;
        if (text) {
            AppUtils.setMaxLength(captionTextOnlyEdit, maxLength, new int[]{AppUtils.InputRestriction.DEFAULT});
            AppUtils.animateVisibility(textOnlyContainer, true, true);
            AppUtils.animateVisibility(withAttachContainer, false, true);
            AppUtils.animateVisibility(counterTextOnly, true, true);
            if (optionsMenu != null)
                optionsMenu.findItem(R.id.action_menu).setVisible(false);
            bounded = captionTextOnlyEdit;
            bounded.setSelection(bounded.getText().toString().length());
        } else {
            AppUtils.setMaxLength(captionEdit, maxLength, new int[]{AppUtils.InputRestriction.DEFAULT});
            AppUtils.animateVisibility(captionWithAttachLayout, true, true);
            AppUtils.animateVisibility(counterTextOnly, false, true);
            optionsMenu.findItem(R.id.action_menu).setVisible(true);
            bounded = captionEdit;
            bounded.setSelection(bounded.getText().toString().length());
        }
        focusEditDelayed(bounded);
    }

    /**
     * Playback state is queried and stopped through static AppAudioPlayer methods. The instance
     * null check makes this a no-op once finish has cleared audioPlayer.
     */
    final void stopPlayback() {
        if (audioPlayer != null && AppAudioPlayer.isAudioPlaying())
            AppAudioPlayer.stopPlayback();
    }

    /**
     * Only the audio FAB depends on the flag; the caption and media FABs are always made visible.
     */
    private void setFabVisibility(boolean showAudioFab) {
        AppUtils.setVisible(captionFab, true);
        AppUtils.setVisible(audioFab, showAudioFab);
        AppUtils.setVisible(mediaFab, true);
    }

    /**
     * Acts only while recording, passing the delete-action string to abortRecording. The tap-cancel
     * path, the drag to the left area, a short drop and stopAllMedia all end a recording this way.
     */
    private void cancelRecording() {
        if (audioRecorder != null && audioRecorder.isRecording())
            audioRecorder.abortRecording(getString(R.string.action_delete));
    }

    private void setFabTint(int resId) {
        audioFab.setBackgroundTintList(
                ColorStateList.valueOf(ContextCompat.getColor(context, resId)));
    }

    /**
     * forText picks the text-only field, counter and limit; otherwise the caption set is used. A
     * 12-character caption with a limit of 200 shows 12/200.
     */
    final void updateCounter(boolean forText) {
        (forText ? counterTextOnly : counterWithAttach).setText(
                (forText ? captionTextOnlyEdit
                        : captionEdit).getText().length() + separator
                        + (forText ? maxTextOnlyLength : maxWithAttachLength));
    }

    /**
     * Ends a recording that a ringing or answered call interrupts: the recorder view is closed and
     * the inline recorder's recording cancelled.
     */
    final void stopRecording() {
        if (recorderPlayer != null && recorderPlayer.isRecording()) {
            recorderPlayer.dismiss(true);
        }
        cancelRecording();
    }

    /**
     * Removes the image and returns to IDLE: AUDIO when a recording remains, otherwise NONE.
     */
    final void removePhoto() {
        removeImage();
        mediaState = postRequest.getAudio_local_path() != null ? MediaKind.AUDIO : MediaKind.NONE;
        postState = ContentState.IDLE;
        refreshViews();
    }

    /**
     * Removes the recorded audio, pauses playback, clears the shared duration field and returns to
     * NONE/IDLE with the audio FAB enabled. An attached image is kept, because only audio state is
     * reset.
     */
    final void resetToIdle() {
        clearAudio();
        AppAudioPlayer.pausePlayback();
        postRequest.setAudio_vidio_duration(null);
        mediaState = MediaKind.NONE;
        postState = ContentState.IDLE;
        setAudioFabEnabled(true);
        refreshViews();
        setAudioMessage(getString(R.string.create_post_idle_msg));
    }

    final void setAudioMessage(String item) {
        AppUtils.setText(audioMessage, item);
    }

    /**
     * Deletes both the temporary WAV and its Opus copy when they exist, resets the recorder and
     * clears the audio path, so the next recording starts from an empty file.
     */
    private void clearAudio() {
        if (AppAudioPlayer.isAudioPlaying()) {
            AppAudioPlayer.pausePlayback();
        }
        if (AppUtils.fileExists(tempAudioPath))
            AppUtils.deleteFile(tempAudioPath);
        if (AppUtils.fileExists(audioLocalPath))
            AppUtils.deleteFile(audioLocalPath);
        audioRecorder.resetRecording(true);
        postRequest.setAudio_local_path(null);
    }

    /**
     * Yes discards the recording through resetToIdle; Cancel only dismisses the dialog.
     */
    private void confirmRemoveAudio() {
        DialogUtils.showConfirmDialog(context,
                getString(R.string.do_you_want_remove_audio),
                getString(R.string.yes),
                getString(R.string.cancel),
                new ConfirmDialogListener() {
                    @Override
                    public final void onPositive(DialogInterface dialogInterface) {
                        resetToIdle();
                    }

                    @Override
                    public final void onNegative(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * Yes removes the video and returns to NONE/IDLE. removeVideo does not touch those fields
     * itself.
     */
    private void confirmRemoveVideo() {
        DialogUtils.showConfirmDialog(context,
                getString(R.string.do_you_want_remove_video),
                getString(R.string.yes),
                getString(R.string.cancel),
                new ConfirmDialogListener() {
                    @Override
                    public final void onPositive(DialogInterface dialogInterface) {
                        removeVideo();
                        mediaState = MediaKind.NONE;
                        postState = ContentState.IDLE;
                        refreshViews();
                    }

                    @Override
                    public final void onNegative(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * Used by stopAllMedia, hasContent and before the remove-video dialog. Does nothing once
     * finish has set videoView to null.
     */
    private void stopVideo() {
        if (videoView != null && videoView.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            videoView.startButton.callOnClick();
        }
    }

    /**
     * Deletes the video and its thumbnail file and clears the video path, duration and thumbnail
     * fields, but only when a video path is set. mediaState is left for the caller to set.
     */
    final void removeVideo() {
        if (videoView != null && videoView.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            stopVideo();
        }
        JCVideoPlayer.releaseAllVideos();
        if (postRequest.getVideo_local_path() != null) {
            AppUtils.deleteFile(postRequest.getVideo_local_path());
            if (postRequest.getVideo_thumnail_image() != null) {
                AppUtils.deleteFile(postRequest.getVideo_thumnail_image());
            }
            postRequest.setVideo_local_path(null);
            postRequest.setAudio_vidio_duration(null);
            postRequest.setVideo_thumnail_image(null);
            setAudioMessage(getString(R.string.create_post_idle_msg));

        }
    }

    /**
     * Deletes the image file and clears both the path and the shown bitmap. mediaState is left for
     * the caller.
     */
    final void removeImage() {
        if (postRequest.getImage_local_path() != null) {
            AppUtils.deleteFile(postRequest.getImage_local_path());
            postRequest.setImage_local_path(null);
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Clears the field of the current mode. Its watcher also runs; for the caption field it also
     * clears the type decision.
     */
    final void clearText() {
        (textOnlyMode ? captionTextOnlyEdit : captionEdit).setText(null);
        if (postRequest.getText_annotation() != null) {
            postRequest.setText_annotation(null);
        }
    }

    /**
     * Ends any recording, then audio playback, then video.
     */
    final void stopAllMedia() {
        cancelRecording();
        stopPlayback();
        stopVideo();
    }

    /**
     * In text-only mode only the annotation counts, so a leftover image path does not make a
     * text-only post non-empty. Otherwise any of text, image, audio or video counts. When it
     * returns true in attachment mode it also stops audio and video, so callers that only ask the
     * question still halt playback.
     */
    private boolean hasContent() {
        if (textOnlyMode)
            return !AppUtils.isBlank(postRequest.getText_annotation());
        if (AppUtils.isBlank(postRequest.getText_annotation())
                && TextUtils.isEmpty(postRequest.getImage_local_path())
                && TextUtils.isEmpty(postRequest.getAudio_local_path())
                && TextUtils.isEmpty(postRequest.getVideo_local_path()))
            return false;
        stopPlayback();
        stopVideo();
        return true;
    }

    @Override
    public final void onDrawableClick(int drawableIndex) {
        switch (drawableIndex) {
            case DrawableEditText.DrawableClickListener.DrawableSide.RIGHT:
                clearText();
                break;
        }
    }

    /**
     * Teardown runs only after full setup. Media is stopped first, then image, video and recorded
     * audio files are deleted, and the references are cleared last because resetToIdle still needs
     * postRequest and audioRecorder. A successful upload also reaches this through update, so
     * local media files are deleted after an ok result.
     */
    @Override
    public void finish() {
        JCVideoPlayer.releaseAllVideos();
        if (initialized) {
            stopAllMedia();
            removeImage();
            removeVideo();
            resetToIdle();
            postRequest = null;
            audioRecorder = null;
            audioPlayer = null;
            videoView = null;
            AppUtils.cleanUp(context);
        }
        System.gc();
        super.finish();
    }

    /**
     * Only gallery results are handled; any other request or result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConstants.galleryRequestCode) {
            // A video result may bring back the request that was parcelled into the gallery and
            // replace postRequest with it before the video fields are set.
            if (resultCode == AppConstants.resultVideo) {
                if (data.hasExtra(getString(R.string.userpoststring))) {
                    postRequest = data.getParcelableExtra(getString(R.string.userpoststring));
                }
                postRequest.setVideo_local_path(data.getStringExtra(AppConstants.videoPathExtra));
                postRequest.setVideo_thumnail_image(data.getStringExtra(AppConstants.videoThumbnailExtra));
                postRequest.setAudio_vidio_duration(
                        String.valueOf(AppUtils.getMediaDuration(postRequest.getVideo_local_path())));
                // Any recorded audio is deleted, so audio and video are never kept together.
                clearAudio();
                AppAudioPlayer.pausePlayback();
                mediaState = MediaKind.VIDEO;
                postState = ContentState.IDLE;
                refreshViews();

                // The thumbnail is loaded only when a path came back, and the player is set up
                // only when the video file exists on disk.
                if (!TextUtils.isEmpty(postRequest.getVideo_thumnail_image())) {
                    AppUtils.loadImage(context, postRequest.getVideo_thumnail_image(),
                            videoView.thumbImageView, R.drawable.ic_empty_bg_image,
                            R.drawable.ic_empty_bg_image, false);
                }
                if (AppUtils.fileExists(postRequest.getVideo_local_path())) {
                    videoView.titleTextView.setVisibility(View.GONE);
                    videoView.setUp(postRequest.getVideo_local_path(), 0, "");
                    videoView.startButton.callOnClick();
                }
                return;
            }
            if (resultCode == AppConstants.resultImage) {
                // The zoom is reset before the new image is loaded.
                imageView.resetZoom();
                postRequest.setImage_local_path(data.getStringExtra(AppConstants.imagePathExtra));
                // Choosing an image removes any video, so image and video never coexist; recorded
                // audio is kept.
                removeVideo();
                if (!TextUtils.isEmpty(postRequest.getImage_local_path())) {
                    AppUtils.loadImage(context, postRequest.getImage_local_path(), imageView, R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, true);
                }
                // The same rule as in the other removal paths: AUDIO when a recording remains,
                // otherwise NONE.
                mediaState = (postRequest.getAudio_local_path() != null ? MediaKind.AUDIO : MediaKind.NONE);
                refreshViews();
            }
        }
    }

    /**
     * While the recorder view is showing, back is consumed, with a message if it is recording.
     * Otherwise, when not recording, a post with content asks before discarding: in text-only mode
     * Yes only clears the text and stays, in attachment mode it finishes. While audioRecorder
     * records, only a stop-recording message appears.
     */
    @Override
    public void onBackPressed() {
        if (recorderPlayer != null) {
            if (recorderPlayer.isShowing()) {
                if (recorderPlayer.isRecording())
                    showMessageIfResumed("Recording in progress");
                return;
            }
        }
        if (audioRecorder != null && !audioRecorder.isRecording()) {
            if (hasContent()) {
                DialogUtils.showConfirmDialog(context,
                        getString(R.string.do_you_want_discard_post),
                        getString(R.string.yes),
                        getString(R.string.cancel),
                        new CreatePostActivityDiscardPostListener(this));
            } else {
                finish();
            }
        } else if (audioRecorder != null && audioRecorder.isRecording()) {
            showMessageIfResumed(getString(R.string.stop_recording));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_media_handler_audio: {
                // When idle, the audio FAB removes an existing audio or video. In every other
                // state it starts hands-free recording into the temporary WAV with dragStarted
                // cleared.
                if (postState == ContentState.IDLE && mediaState == MediaKind.AUDIO) {
                    confirmRemoveAudio();
                } else if (postState == ContentState.IDLE && mediaState == MediaKind.VIDEO) {
                    stopVideo();
                    confirmRemoveVideo();
                } else {
                    dragStarted = false;
                    audioRecorder.startRecordingTo(tempAudioPath);
                    setAudioMessage(getString(R.string.hands_free_recording));
                }
            }
            break;
            // Outside IDLE the caption FAB is a delete button: it discards the audio, cancels the
            // recording or removes the video depending on mediaState, then re-enables and redraws.
            case R.id.fab_media_handler_caption:
                if (postState != ContentState.IDLE) {
                    switch (mediaState) {
                        case MediaKind.AUDIO:
                            resetToIdle();
                            break;
                        case MediaKind.NONE:
                            cancelRecording();
                            postState = ContentState.IDLE;
                            break;
                        case MediaKind.VIDEO:
                            removeVideo();
                            // Removing a video falls back to AUDIO only if an audio path is still
                            // set.
                            mediaState = (postRequest.getAudio_local_path() != null ? MediaKind.AUDIO : MediaKind.NONE);
                            postState = ContentState.IDLE;
                            break;
                    }
                    setAudioFabEnabled(true);
                    refreshViews();
                } else if (postRequest.isEmpty() && !postRequest.isTypeDecision()) {
                    List<MenuEntry> menuEntries
                            = AppUtils.asList(new MenuEntry[]{AppUtils.textOnlyEntry, AppUtils.withAttachEntry});
                    ItemListDialog dialog = new ItemListDialog(menuEntries,
                            new ItemListDialog.ItemSelectListener() {
                        @Override
                        public final void onItemSelected(int position, String item) {
                            // Positions follow the entry order above: 0 is text-only, 1 is
                            // with-attachment.
                            switch (position) {
                                case 0:
                                    setTextMode(true, maxTextOnlyLength);
                                    postRequest.setTypeDecision(true);
                                    break;
                                case 1:
                                    setTextMode(false, maxWithAttachLength);
                                    postRequest.setTypeDecision(true);
                                    break;
                            }
                        }
                    });
                    dialog.show(AppGlobals.fragmentManager, dialog.getTag());
                } else {
                    // Reads the same resource as maxWithAttachLength.
                    setTextMode(false, getResources().getInteger(R.integer.max_post_text_w_attch_length));
                    postRequest.setTypeDecision(true);
                }
                break;
            // In AUDIO or VIDEO outside IDLE the media FAB is the done button. After a recording,
            // for example, postState is PLAYBACK; a tap stops playback and sets IDLE, so the audio
            // is kept and the mic FAB returns. In VIDEO and IDLE it removes the video, with an
            // image it offers removal, and otherwise it opens the gallery.
            case R.id.fab_media_handler_media: {
                if (mediaState == MediaKind.AUDIO && postState != ContentState.IDLE) {
                    postState = ContentState.IDLE;
                    setAudioFabEnabled(true);
                    stopPlayback();
                    refreshViews();
                } else if (mediaState == MediaKind.VIDEO && postState != ContentState.IDLE) {
                    postState = ContentState.IDLE;
                    setAudioFabEnabled(true);
                    refreshViews();
                } else if (mediaState == MediaKind.VIDEO && postState == ContentState.IDLE) {
                    stopVideo();
                    confirmRemoveVideo();
                } else {
                    if (postRequest.getImage_local_path() != null) {
                        DialogUtils.showConfirmDialog(context,
                                getString(R.string.do_you_want_remove_image),
                                getString(R.string.yes),
                                getString(R.string.cancel),
                                new CreatePostActivityRemovePhotoListener(this));
                    } else {
                        Intent intent = new Intent(this, GalleryActivity.class);
                        // The current request is parcelled into the gallery; a video result may
                        // return it and replace postRequest.
                        intent.putExtra(getString(R.string.userpoststring),
                                postRequest);
                        startActivityForResult(intent, AppConstants.galleryRequestCode);
                    }
                }
            }
            break;
            case R.id.ib_clear_text_only:
            case R.id.ib_clear_text_w_attch:
                clearText();
                break;
            case R.id.ll_text_only:
                focusEditDelayed(captionTextOnlyEdit);
                break;
            case R.id.tiv_image:
                AppUtils.hideKeyboard(this);
                break;

        }
    }

    /**
     * The menu is kept so setTextMode can toggle the action later, and the action is hidden
     * immediately if text-only mode was chosen before the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.create_post_menu, optionsMenu);
        if (textOnlyMode)
            optionsMenu.findItem(R.id.action_menu).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drag events are ignored while nothing is recording. Android stops sending further events of
     * a drag to a view that returns false for ACTION_DRAG_STARTED.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        if (!audioRecorder.isRecording())
            return false;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Every view with a drag listener gets ACTION_DRAG_STARTED, so only the centre
                // area changes state, to avoid redrawing three times.
                if (view.getId() == R.id.rl_media_handler_center) {
                    setAudioMessage(getString(R.string.release_to_stop_rec));
                    postState = ContentState.RECORDING;
                    mediaState = MediaKind.NONE;
                    refreshViews();
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Hovering the left area shows the open trash icon and a release-to-cancel
                // message; the centre and right areas show the closed icon and a release-to-stop
                // message.
                if (view.getId() == R.id.rl_media_handler_left) {
                    captionFab.setImageResource(R.drawable.ic_delete_white_open_24px);
                    setAudioMessage(getString(R.string.release_to_cancel_rec));
                } else if (view.getId() == R.id.rl_media_handler_center ||
                        view.getId() == R.id.rl_media_handler_right) {
                    captionFab.setImageResource(R.drawable.ic_delete_white_close_24px);
                    setAudioMessage(getString(R.string.release_to_stop_rec));
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Leaving any area prompts a release for hands-free recording.
                if (view.getId() == R.id.rl_media_handler_left
                        || view.getId() == R.id.rl_media_handler_center
                        || view.getId() == R.id.rl_media_handler_right) {
                    if (audioRecorder != null) {
                        captionFab.setImageResource(R.drawable.ic_delete_white_close_24px);
                        setAudioMessage(getString(R.string.release_to_hands_free));
                    }
                }
                break;
            // A drop on the left cancels. A drop on the centre or right stops and keeps the clip
            // only if getElapsedMs has reached AppUtils.minRecordingDuration; a shorter clip is
            // cancelled like a left drop.
            case DragEvent.ACTION_DROP:
                if (view.getId() == R.id.rl_media_handler_left) {
                    cancelRecording();
                } else if (view.getId() == R.id.rl_media_handler_center ||
                        view.getId() == R.id.rl_media_handler_right) {
                    if (audioRecorder != null && audioRecorder.isRecording()
                            && audioRecorder.getElapsedMs() >= AppUtils.minRecordingDuration) {
                        if (audioRecorder != null && audioRecorder.isRecording()) {
                            audioRecorder.stopRecording();
                        }
                    } else {
                        cancelRecording();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the audio FAB removes an existing video or audio after confirmation.
        // With neither present it starts a drag and a recording together, with dragStarted set so
        // the callbacks hide the FAB.
        if (view.getId() == R.id.fab_media_handler_audio) {
            if (postRequest.getVideo_local_path() != null) {
                confirmRemoveVideo();
            } else if (postRequest.getAudio_local_path() == null) {
                // The tag is the string set in setupContent, which is why the cast to CharSequence
                // holds.
                ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());
                ClipData data = new ClipData(view.getTag().toString(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                        item);
                View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, dragShadowBuilder, view, 0);
                dragStarted = true;
                audioRecorder.startRecordingTo(tempAudioPath);
            } else {
                confirmRemoveAudio();
            }
        }
        // Returning true consumes the long press, so Android does not also deliver a click to
        // onClick.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Posting is refused while recording and ignored while an upload is in flight. It
            // needs content and a network connection, keeps the screen on and shows a progress
            // dialog, and its outcome arrives later in update.
            case R.id.action_create_post:
                if (audioRecorder != null && audioRecorder.isRecording()) {
                    showMessageIfResumed(getString(R.string.stop_recording));
                } else if (!posting) {
                    if (hasContent()) {
                        AppUtils.hideKeyboard(this);
                        if (AppUtils.isNetworkAvailable()) {
                            posting = true;
                            coordinatorLayout.setKeepScreenOn(true);
                            final ProgressDialog progressDialog = MessageUtils.showProgressDialog(
                                    context, getString(R.string.pre_post_message));
                            postUploader.upload(
                                    tempDirectory,
                                    postRequest,
                                    context,
                                    new PostUploader.ProgressListener() {
                                        @Override
                                        public final void onProgress(long uploaded,
                                                            long totalSize) {
                                            // Progress is a percentage: 512 of 2048 bytes gives
                                            // 512 × 100 / 2048 = 25.
                                            progressDialog.setProgress(
                                                    (int) (uploaded * 100.0f / totalSize));
                                        }
                                    });
                        } else {
                            showMessageIfResumed(getString(R.string.string_check_internet_connection));
                        }
                    } else {
                        // The empty-post message depends on the mode.
                        showMessageIfResumed(!textOnlyMode ? getString(R.string.please_add_content) : getString(R.string.please_add_text_only));
                    }
                }
                break;
            case R.id.action_menu:

                // Lists only the parts the post actually has; each choice removes one part and
                // redraws. hasContent also stops playback here.
                if (hasContent()) {
                    List<MenuEntry> items = new ArrayList<>();
                    if (!TextUtils.isEmpty(postRequest.getImage_local_path()))
                        items.add(photoItem);
                    if (!TextUtils.isEmpty(postRequest.getVideo_local_path()))
                        items.add(videoItem);
                    if (!TextUtils.isEmpty(postRequest.getAudio_local_path()))
                        items.add(audioItem);
                    if (!TextUtils.isEmpty(postRequest.getText_annotation()))
                        items.add(textItem);
                    ItemListDialog dialog = new ItemListDialog(
                            items, new CreatePostActivityRemoveItemListener(this));
                    dialog.show(AppGlobals.fragmentManager, dialog.getTag());
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;

        }
        // The superclass also sees every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen dismisses an active recorderPlayer recording and stops all other media,
     * including audioRecorder recording.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recorderPlayer != null && recorderPlayer.isRecording())
            recorderPlayer.dismiss(true);
        stopAllMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A ringing or off-hook call dismisses an active recorderPlayer recording, the same
            // way onPause does; any exception from registering is only printed.
            setCallListener(new CreatePostActivityCallListener(this), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(videoView!=null) {
            videoView.thumbImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any notification ends the posting state and restores the screen timeout. Only a String equal
     * to "ok", ignoring case, counts as success and finishes, which deletes the local media.
     * Anything else shows a failure message and keeps the draft for another try.
     */
    @Override
    public void update(Observable observable, Object message) {
        MessageUtils.dismissProgressDialog();
        posting = false;
        coordinatorLayout.setKeepScreenOn(false);
        if (message instanceof String
                && ((String) message).equalsIgnoreCase("ok")) {
            showMessageIfResumed(getString(R.string.success_post));
            finish();
        } else
            showMessageIfResumed(getString(R.string.post_unsuccessful));
    }

}
