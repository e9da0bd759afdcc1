/*
 * Shows an audio recorder/player as a panel over the bottom of a caller's layout and reports
 * results through RecorderStateListener. attach must run before the panel can record: it stores
 * the parent layout, host button, file path and listener, and wires the inner
 * AppAudioRecorderPlayer to playerListener. Tapping the host button opens the panel and starts
 * recording. Dragging onto the cancel or done area discards or stops the take, and the cancel and
 * done buttons report to the listener and dismiss the panel. playerListener callbacks update the
 * label and the done button, and keep recordingPath and recordingDuration current for the
 * completion callback.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.lib.ui.MessageUtils;

/**
 * This class acts as Controller between {@link AppAudioRecorderPlayer} and classes from which it's being called.
 */
public class ChannelsAudioRecorderPlayer extends LinearLayout implements View.OnClickListener, View.OnDragListener,
    View.OnLongClickListener {
  /**
   * Listener interface to communicate with external callers.
   */
  public interface RecorderStateListener {
    public void onRecordingStarted();

    /**
     * Called from the done button with the path and duration last stored by onRecordStopped or
     * onMaxDurationReached; the duration is 0 if neither has run since the last reset.
     */
    public void onRecordingCompleted(String recordingPath, long duration);

    /**
     * Called for the cancel button, and also from attach or a host-button tap when there is no
     * host button or no recorder to start.
     */
    public void onRecordingCancelled();

    /**
     * Forwarded unchanged from the inner recorder's onRecordingDiscarded callback.
     */
    public void onRecordingDiscarded();

    /**
     * Fired from onVisibilityChanged while this view's own visibility is VISIBLE.
     */
    public void onShown();

    /**
     * Fired from onVisibilityChanged for GONE and INVISIBLE alike.
     */
    public void onHidden();
  }

  /**
   * application context.
   */
  private Context            context;

  /**
   * root content view (attached view).
   */
  private View               contentView;

  /**
   * Container passed to attach; AppUtils.setPanelVisibility shows and hides this panel at its
   * bottom.
   */
  private ViewGroup parentLayout;

  /**
   * a reference to external view (triggers the visibility of this view).
   */
  private View               externalView;

  /**
   * Receives clicks and carries the background that onVisibilityChanged switches between shade and
   * transparent.
   */
  private ViewGroup rootLayout;
  private ViewGroup mainLayout;

  /**
   * Drag targets: a drop on cancelLayout discards the take, and a drop on doneLayout stops or
   * aborts it.
   */
  private ViewGroup cancelLayout;
  private ViewGroup doneLayout;
  /**
   * A tap goes to onClick and a long press shows a hint toast.
   */
  private ImageButton cancelButton;
  private ImageButton doneButton;
  private TextView messageView;

  /**
   * Null until attach finds it in the inflated layout for a non-empty path; the outer methods
   * below check it for null before use.
   */
  private AppAudioRecorderPlayer recorderPlayer;

  /**
   * Color Values.
   */
  private int                transparentColor;
  /**
   * Background used while the panel is visible.
   */
  private int                shadeColor;
  /**
   * Listener for communication with the caller.
   */
  private RecorderStateListener listener;

  /*
   * Recording duration
   */
  private long               recordingDuration = 0;

  /**
   * last recording message.
   */
  private String             recordingPath;

  /**
   * Last message.
   */
  private String             lastMessage       = null;

  /**
   * Contructor with AttributeSet.
   *
   * @param context
   * @param attrs
   */
  public ChannelsAudioRecorderPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Both constructors run the same setup, so the view starts hidden either way.
    init(context);
  }

  /**
   * Contructor with AttributeSet and DefStyle Attribute.
   *
   * @param context
   * @param attrs
   * @param defStyle
   */
  public ChannelsAudioRecorderPlayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Init the views.
   */
  private void init(Context parent) {
    // Kept for the string and color lookups in showToast, setLabel, onDrag and playerListener.
    context = parent;
    // inflate the content view.
    contentView = inflate(parent, R.layout.app_recorder_player_dialog, this);

    // initialize the layout references.
    messageView = (TextView)contentView.findViewById(R.id.app_audio_recorder_player_ind_msg);

    rootLayout = (ViewGroup)contentView.findViewById(R.id.app_audio_recorder_player_root);
    mainLayout = (ViewGroup)contentView.findViewById(R.id.app_audio_recorder_player_main_layout);

    cancelLayout = (ViewGroup)contentView.findViewById(R.id.app_audio_recorder_player_btn_layout1);
    doneLayout = (ViewGroup)contentView.findViewById(R.id.app_audio_recorder_player_btn_layout3);

    cancelButton = (ImageButton)contentView.findViewById(R.id.app_audio_recorder_player_btn1);
    doneButton = (ImageButton)contentView.findViewById(R.id.app_audio_recorder_player_btn3);

    // attach listeners.

    cancelButton.setOnClickListener(this);
    doneButton.setOnClickListener(this);

    // A click on the root matches no case in onClick, so it does nothing; being clickable still
    // stops taps on the backdrop from reaching views underneath.
    rootLayout.setOnClickListener(this);

    cancelButton.setOnLongClickListener(this);
    doneButton.setOnLongClickListener(this);

    // Only the two button areas listen for drags, and onDrag ignores drags unless a recording is
    // running.
    cancelLayout.setOnDragListener(this);
    doneLayout.setOnDragListener(this);

    // initialize the color values.
    transparentColor = ContextCompat.getColor(context, R.color.transparent);
    shadeColor = ContextCompat.getColor(context, R.color.app_recorder_player_shade);
    // sets the default bg color.
    rootLayout.setBackgroundColor(transparentColor);
    // The panel starts hidden; showOverlay is what makes it visible.
    setVisibility(View.GONE);



  }

  /**
   * Method called from dismiss or initialize views. Resets the view to it's initial state.
   */
  private void resetState() {
    // reset variables.
    recordingDuration = 0;
    // show the host button.
    AppUtils.setViewVisibility(externalView, View.VISIBLE);
    // remove all data.
    if (recorderPlayer != null) {
      // A running recording is aborted with the force-release message, which onRecordingAborted
      // below answers with dismiss(true); a recorder that is not running is reset instead.
      if (recorderPlayer.audioRecorder != null) {

        AppAudioRecorder audioRecorder = recorderPlayer.audioRecorder;
        if (audioRecorder.isRecording()) {

          audioRecorder.abortRecording(recorderPlayer.context.getString(R.string.recorder_force_release));
        } else
          audioRecorder.resetRecording(true);
      }
      if (recorderPlayer.audioPlayer != null) {
        AppAudioPlayer audioPlayer = recorderPlayer.audioPlayer;
        // Playback state is read through static AppAudioPlayer methods; audio that is playing is
        // only paused here, otherwise the player is reset.
        if (AppAudioPlayer.isAudioPlaying()) {
          AppAudioPlayer.pausePlayback();
        }
        else
          audioPlayer.reset(true, true);
      }
      // Leaves the inner widget showing the recorder and hiding the player, ready for the next
      // take.
      recorderPlayer.setRecorderVisibility(true);
      recorderPlayer.setPlayerVisibility(false);
    }
  }

  /**
   * Displays a simple toast message to tell the user about what will happen if he presses the button.
   *
   * @param stringResource
   *          the resource id of short description that describes the btn function.
   */
  private void showToast(int stringResource) {
    // Does nothing before init has stored a context.
    if (context != null) {
      MessageUtils.showToast(context, context.getString(stringResource));
    }
  }

  /**
   * Shows the hands free label while a recording is in progress.
   */
  private void showHandsFreeLabel() {
    // Changes the label only while recording, so a finished take keeps its current label.
    if (isRecording()) {
      setLabel(R.string.hands_free_recording);
    }
  }

  /**
   * Hides the keyboard, raises this view above its siblings and shows it at the bottom of
   * parentLayout; used on the host-button tap and when recording or playback starts.
   */
  private void showOverlay() {
    AppUtils.hideSoftKeyboard(context);
    bringToFront();
    AppUtils.setPanelVisibility(parentLayout, this, Gravity.BOTTOM, View.VISIBLE);
  }

  /**
   * Updates the label.
   *
   * @param stringId
   *          string resource id.
   */
  private void setLabel(int stringId) {
    // Both checks are needed: the resource lookup needs the context, and the text needs the label
    // view.
    if (messageView != null && context != null) {
      setLabel(context.getString(stringId));
    }
  }

  /**
   * update external label for the recorder display.
   *
   * @param labelText
   */
  private void setLabel(String labelText) {
    if (messageView != null) {
      messageView.setText(labelText);
    }
  }


  /**
   * Stores the caller's views, path and listener. The inner recorder is loaded in RECORDER mode at
   * offset 0 and wired to playerListener only when audioPath is non-empty; otherwise
   * recorderPlayer keeps its earlier value, which is null on the first call.
   */
  public final void attach(ViewGroup parentLayout, View hostButton, String audioPath, RecorderStateListener listener) {
    this.parentLayout = parentLayout;
    this.externalView = hostButton;
    this.recordingPath = audioPath;
    this.listener = listener;

    if (!TextUtils.isEmpty(recordingPath) && playerListener != null) {
      recorderPlayer = (AppAudioRecorderPlayer)contentView.findViewById(R.id.app_audio_recorder_player);
      recorderPlayer.audioPath = recordingPath;
      recorderPlayer.listener = playerListener;
      recorderPlayer.loadAudio(recordingPath, 0L, AppAudioRecorderPlayer.Mode.RECORDER);
      if (recorderPlayer.listener != null) {
        recorderPlayer.listener.onAttached();
      }
    }
    // dismiss(true) resets state, deletes any file already at the given path and hides the panel,
    // so each attach starts from an empty take.
    this.dismiss(true);

    if (externalView != null) {
      // Routes the host button's taps and long presses here; onClick recognises the button by
      // comparing view ids.
      externalView.setTag("EXTERNAL_VIEW_TAG");
      externalView.setOnClickListener(this);
      externalView.setOnLongClickListener(this);
    } else {
      // With no host button there is nothing to start recording from, so the caller gets
      // onRecordingCancelled straight away.
      if (this.listener != null)
        listener.onRecordingCancelled();
    }
  }

  /**
   * Resets the view to it's initial state and hides it. Optionally deletes the recorded file.
   */
  public final void dismiss(boolean discardRecording) {
    // Resetting comes first, so a running recorder is aborted and the host button shown again
    // before the file is deleted and the panel hidden.
    resetState();
    if (discardRecording) {
      AppUtils.deleteFile(recordingPath);
    }
    AppUtils.setPanelVisibility(parentLayout, this, Gravity.BOTTOM, View.GONE);
  }

  /**
   * Called to check if the recording is in Progress.
   *
   * @return <code>true</code> if recording is in progress, <code>false</code> otherwise.
   */
  public final boolean isRecording() {
    if (recorderPlayer != null)
      return recorderPlayer.getAppAudioRecorder().isRecording();
    else
      return false;
  }

  /**
   * Called to check if the view is Visible.
   *
   * @return <code>true</code> if the view is shown, <code>false</code> otherwise.
   */
  public final boolean isShowing() {
    // GONE and INVISIBLE both count as not showing.
    return getVisibility() == View.VISIBLE;

  }

  /**
   * Returns the duration of the current recording.
   *
   * @return 0L if no recorder is attached, else the duration reported by the recorder.
   */
  public long getCurrentRecordingDuration() {
    // Reads the recorder's elapsed time for the current take, not the stored recordingDuration;
    // onDrag compares this with AppUtils.MIN_RECORD_MS.
    if (recorderPlayer != null)
      return recorderPlayer.getAppAudioRecorder().getElapsedMs();
    else
      return 0L;
  }


  /**
   * Plays (true) or pauses (false) the take just recorded, in the panel's player.
   */
  public final void setPlaying(boolean playing) {
    // Starting playback simulates a tap on the player's play/pause button so the player runs its
    // own start path; a request that matches the current state does nothing.
    if (recorderPlayer == null) {
      return;
    }
    if (!playing) {
      if (AppAudioPlayer.isAudioPlaying())
        AppAudioPlayer.pausePlayback();
    } else if (!AppAudioPlayer.isAudioPlaying()) {
      recorderPlayer.getAppAudioPlayer().playPauseButton.performClick();
    }
  }

  @Override
  public void onClick(View v) {
    // Set once the host-button tap reaches a recorder; if it stays false, the caller gets
    // onRecordingCancelled.
    boolean isStarted = false;
    if (externalView != null && externalView.getId() == v.getId()) {
      AppAudioRecorder audioRecorder = null;
      if (recorderPlayer != null)
        audioRecorder = recorderPlayer.getAppAudioRecorder();
      if (audioRecorder != null) {
        isStarted = true;
        AppUtils.setViewVisibility(externalView, View.INVISIBLE);

        // A take already in progress is stopped, its file deleted and the recorder reset before
        // the new recording starts.
        if (audioRecorder.isRecording()) {
          audioRecorder.stopRecorder();
          audioRecorder.deleteFile(audioRecorder.fileName);
          audioRecorder.resetRecording(false);
        }

        // The overlay is shown before the record button is clicked in code, so recording starts
        // with the panel visible.
        showOverlay();
        audioRecorder.getRecordButton().performClick();
      }


      if (!isStarted && listener != null) {
        listener.onRecordingCancelled();
      }
      return;
    }
    switch (v.getId()) {


      // The listener is told before dismiss(true) deletes the recorded file.
      case R.id.app_audio_recorder_player_btn1:
        if (listener != null)
          listener.onRecordingCancelled();
        this.dismiss(true);
        break;


      // The listener reads the stored path and duration before dismiss(false) sets
      // recordingDuration back to 0; the file is kept for the caller.
      case R.id.app_audio_recorder_player_btn3:
        if (listener != null)
          listener.onRecordingCompleted(recordingPath, recordingDuration);
        this.dismiss(false);
        break;
    }
  }

  @Override
  public boolean onDrag(View v, DragEvent event) {
    try {
      // Drags are only handled while a recording is running; otherwise the event is reported as
      // not handled.
      if (recorderPlayer == null || !recorderPlayer.getAppAudioRecorder().isRecording()) {
        return false;
      }

      final int action = event.getAction();
      switch (action) {
        // At the start of a drag the label prompts the user to release for hands-free recording.
        case DragEvent.ACTION_DRAG_STARTED:
          setLabel(R.string.release_to_hands_free);
          break;
        case DragEvent.ACTION_DROP:

          // A drop on the cancel area discards everything through dismiss(true), including the
          // file.
          if (v.getId() == R.id.app_audio_recorder_player_btn_layout1) {
            this.dismiss(true);
          } else if (v.getId() == R.id.app_audio_recorder_player_btn_layout3) {
            // A take shorter than AppUtils.MIN_RECORD_MS is aborted with an error message, which
            // onRecordingAborted turns into the tap-to-record label; a longer take is stopped
            // normally.
            if (getCurrentRecordingDuration() < AppUtils.MIN_RECORD_MS) {
              String errString = context.getString(R.string.error_msg_record_duration);
              if (recorderPlayer != null) {
                AppAudioRecorder audioRecorder = recorderPlayer.getAppAudioRecorder();
                if (audioRecorder != null && audioRecorder.isRecording())
                  audioRecorder.abortRecording(errString);
              }

            } else {
              if (recorderPlayer != null) {
                AppAudioRecorder audioRecorder = recorderPlayer.getAppAudioRecorder();
                if (audioRecorder != null && audioRecorder.isRecording()) {
                  audioRecorder.stopRecording();
                }
              }

            }
          }

          break;
        // Entering a drop area switches the label to that area's release action.
        case DragEvent.ACTION_DRAG_ENTERED:
          if (v.getId() == R.id.app_audio_recorder_player_btn_layout1) {
            setLabel(R.string.release_to_cancel_rec);
          } else if (v.getId() == R.id.app_audio_recorder_player_btn_layout3) {
            setLabel(R.string.release_to_stop_rec);
          }
          break;
        // Leaving either area switches back to the hands-free prompt.
        case DragEvent.ACTION_DRAG_EXITED:
          if (v.getId() == R.id.app_audio_recorder_player_btn_layout1
              || v.getId() == R.id.app_audio_recorder_player_btn_layout3) {
            setLabel(R.string.release_to_hands_free);
          }
          break;
        // At the end of the drag, the hands-free label is set only if a recording is still
        // running.
        case DragEvent.ACTION_DRAG_ENDED:
          showHandsFreeLabel();
          break;
        default:
          break;
      }
      return true;
    } catch (Exception e) {
      // Any exception during handling is printed, and the event is reported as not handled.
      e.printStackTrace();
    }
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
   */
  @Override
  public boolean onLongClick(View v) {

    if (externalView != null) {
      if (externalView.getId() == v.getId()) {

      }
    }
    // Only the panel's own buttons show hints; for the host button or any other view it returns
    // false, so the long press is not consumed.
    switch (v.getId()) {

      case R.id.app_audio_recorder_player_btn1:
        showToast(R.string.cancel);
        return true;

      case R.id.app_audio_recorder_player_btn3:
        showToast(R.string.done);
        return true;

    }
    return false;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    // Called for visibility changes of this view or of an ancestor, but the shade and the
    // callbacks follow this view's own visibility, so an ancestor change can repeat onShown or
    // onHidden.
    if (rootLayout != null) {
      // shade the background while shown, transparent otherwise.
      rootLayout.setBackgroundColor(!isShowing() ? transparentColor : shadeColor);
    }
    super.onVisibilityChanged(changedView, visibility);
    if (listener != null) {
      if (isShowing()) {
        listener.onShown();
      } else {
        listener.onHidden();
      }
    }
  }


  /**
   * A listener to get recording/player related events from {@link AppAudioRecorderPlayer}
   */
  final AppAudioRecorderPlayer.RecorderPlayerListener playerListener = new AppAudioRecorderPlayer.RecorderPlayerListener() {

    @Override
    public final void onAttached() {
      // The done button stays hidden until there is a take to confirm.
      AppUtils.setButtonVisibility(doneButton, View.INVISIBLE);
    }

    @Override
    public final void onRecordingAborted(String message) {


      // Compared case-insensitively with the force-release text that resetState passes; only that
      // message leads to dismiss(true) and file deletion, while other aborts, such as the
      // short-take error from onDrag, just return to tap-to-record.
      lastMessage = message;
      setLabel(R.string.tap_to_record);

        AppUtils.setButtonVisibility(doneButton, View.INVISIBLE);

        if (message.equalsIgnoreCase(context.getString(R.string.recorder_force_release))) {
            dismiss(true);
        }

    }

    @Override
    public final void onRecordStopped(String recordingPath, long recordingDuration) {
      // The parameters shadow the outer fields, so the qualified names are needed; the stored
      // values are what the done button reports.
      ChannelsAudioRecorderPlayer.this.recordingPath = recordingPath;
      ChannelsAudioRecorderPlayer.this.recordingDuration = recordingDuration;
      setLabel(R.string.record_completed);
        AppUtils.setButtonVisibility(doneButton, View.VISIBLE);
    }

    @Override
    public final void onRecorderReady() {


      AppUtils.setButtonVisibility(doneButton, View.INVISIBLE);
    }

    @Override
    public final void onMaxDurationReached(String recordingPath, long recordingDuration) {
      // Reaching the maximum duration is handled like a normal stop: the take is stored and can be
      // confirmed.
      ChannelsAudioRecorderPlayer.this.recordingPath = recordingPath;
      ChannelsAudioRecorderPlayer.this.recordingDuration = recordingDuration;
      setLabel(R.string.record_completed);
        AppUtils.setButtonVisibility(doneButton, View.VISIBLE);
    }

    @Override
    public final void onRecordingStarted() {
      // Shows the panel again in case recording was started from inside the inner widget rather
      // than from the host button.
      showOverlay();
      showHandsFreeLabel();

        AppUtils.setButtonVisibility(doneButton, View.INVISIBLE);

    }

    @Override
    public final void onRecordAgain() {
      // Clears the label and hides done until a new take exists.
      setLabel("");
        AppUtils.setButtonVisibility(doneButton, View.INVISIBLE);

    }

    @Override
    public final void onRecordingDiscarded() {
      if (listener != null) {
        listener.onRecordingDiscarded();
      }

    }

    @Override
    public final void onPlaybackReady() {
      // After playback ends, the label returns to the play prompt; done stays visible because the
      // take still exists.
      setLabel(R.string.play_recording);
        AppUtils.setButtonVisibility(doneButton, View.VISIBLE);
    }

    @Override
    public final void onPlaybackStarted() {
      showOverlay();

      setLabel(R.string.playing);
        AppUtils.setButtonVisibility(doneButton, View.VISIBLE);



    }

    @Override
    public final void onPlaybackPaused() {
      setLabel(R.string.paused);
        AppUtils.setButtonVisibility(doneButton, View.VISIBLE);


    }

    @Override
    public final void onPlaybackCompleted() {
      setLabel(R.string.play_recording);

        AppUtils.setButtonVisibility(doneButton, View.VISIBLE);
    }

  };

}
