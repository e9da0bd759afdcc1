/*
 * A compound recording view that inflates its layout, styles itself from XML attributes and drives
 * a CircularRecorderView, whose fields hold the recording engine, wake lock, handler and timer
 * tasks. The host must call setRecordButton first. A click on that button then starts the engine,
 * posts the timer and max-duration tasks on crv's handler, hides the host's views and shows the
 * animated mic. Dropping the mic on the bottom area, or tapping the delete icon, ends in
 * deleteRecording. Cancel, completion and the max-duration dialog all pass through one
 * RecorderListener, which hides the recorder and brings the record button back.
 */
package com.welravo.media.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.media.R;
import com.welravo.media.listener.RecorderListener;
import com.welravo.media.listener.RecordingObserver;
import com.welravo.media.recorder.AudioRecorderEngine;

import java.io.File;

/**
 * Every constructor ends in initView, so the field initializers below (colors, message, drawables)
 * are already set and act as defaults that XML attributes may override.
 */
public class WelravoAudioRecorder extends RelativeLayout {
    boolean recordingActive = false;
    /**
     * Callbacks built in initView and handed to crv; the max-duration dialog's buttons call back
     * into this same object.
     */
    RecorderListener listener;
    /**
     * Host views hidden while the recorder shows; the varargs in setRecordButton make this an
     * empty array, not null, when none are given.
     */
    private View[] childViews;
    private TextView msgText;
    private ImageView delete;
    /**
     * Path the host asked for; when null or empty, each recording gets a generated name instead,
     * and onCancel then deletes nothing.
     */
    private String fileName;
    private RecordingObserver recordingObserver;
    private CircularRecorderView crv;
    private View recordButton;
    private int recorderBackgroundColor = Color.parseColor("#367865"),
            bottomBackgroundColor = Color.parseColor("#FFFFFF"),
            rimAnimColor = Color.parseColor("#FFFFFF"),
            textColor = Color.parseColor("#FFFFFF");
    private String textMsg = getContext().getString(R.string.mic_default_text);
    /**
     * Length limit in seconds, passed to crv and turned into milliseconds when a recording starts.
     */
    private int maxDurationInSec = 120;
    private Drawable closeDeleteIcon = getResources().getDrawable(R.drawable.garbage),
            openDeleteIcon = getResources().getDrawable(R.drawable.garbage_open),
            micBackgroundDrawableNormal = getResources().getDrawable(R.drawable.loader_black_counter_droped_nor),
            micBackgroundDrawableAnim1 = getResources().getDrawable(R.drawable.loader_black_counter_droped_a),
            micBackgroundDrawableAnim2 = getResources().getDrawable(R.drawable.loader_black_counter_droped_b),
            micBackgroundDrawableAnim3 = getResources().getDrawable(R.drawable.loader_black_counter_droped_c),
            micBackgroundDrawableAnim4 = getResources().getDrawable(R.drawable.loader_black_counter_droped_d),
            micBackgroundDrawableDelete = getResources().getDrawable(R.drawable.loader_black_counter);
    private RelativeLayout recordAudioWindow, slideToDeleteLayout;
    private LinearLayout recordAudioLayout;

    public WelravoAudioRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WelravoAudioRecorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.audio_record, this);

        delete = (ImageView) findViewById(R.id.delete);
        msgText = (TextView) findViewById(R.id.msg);
        crv = (CircularRecorderView) findViewById(R.id.crv);
        recordAudioWindow = (RelativeLayout) findViewById(R.id.rl_record_audio_window);
        recordAudioLayout = (LinearLayout) findViewById(R.id.ll_record_audio);
        slideToDeleteLayout = (RelativeLayout) findViewById(R.id.rl_slide_to_delete);


        recordAudioLayout.setOnDragListener(new DragListener());
        slideToDeleteLayout.setOnDragListener(new DragListener());

        delete.setOnClickListener(new ClickListener());


        // Each getColor and getInteger falls back to the current field value, and each drawable is
        // replaced only when its attribute is present, so a missing attribute keeps the default
        // above.
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.WelravoAudioRecorder);
        try {
            bottomBackgroundColor = styledAttrs.getColor(R.styleable.WelravoAudioRecorder_bottomBackgroundColor, bottomBackgroundColor);
            recorderBackgroundColor = styledAttrs.getColor(R.styleable.WelravoAudioRecorder_recorderBackgroundColor, recorderBackgroundColor);
            rimAnimColor = styledAttrs.getColor(R.styleable.WelravoAudioRecorder_rimAnimColor, rimAnimColor);
            textColor = styledAttrs.getColor(R.styleable.WelravoAudioRecorder_textColor, textColor);
            maxDurationInSec = styledAttrs.getInteger(R.styleable.WelravoAudioRecorder_maxDurationInSec, maxDurationInSec);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_textMsg))
                textMsg = styledAttrs.getString(R.styleable.WelravoAudioRecorder_textMsg);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_closeDeleteIcon))
                closeDeleteIcon = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_closeDeleteIcon);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_openDeleteIcon))
                openDeleteIcon = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_openDeleteIcon);

            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_micBackgroundDrawableNormal))
                micBackgroundDrawableNormal = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_micBackgroundDrawableNormal);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim1))
                micBackgroundDrawableAnim1 = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim1);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim2))
                micBackgroundDrawableAnim2 = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim2);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim3))
                micBackgroundDrawableAnim3 = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim3);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim4))
                micBackgroundDrawableAnim4 = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_micBackgroundDrawableAnim4);
            if (styledAttrs.hasValue(R.styleable.WelravoAudioRecorder_micBackgroundDrawableDelete))
                micBackgroundDrawableDelete = styledAttrs.getDrawable(R.styleable.WelravoAudioRecorder_micBackgroundDrawableDelete);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Recycled in finally, so the TypedArray is returned even when reading an attribute
            // throws.
            styledAttrs.recycle();
        }
        // Applied only after all attributes are read, so crv and the layouts get the final values.
        crv.setMaxRecordingTime(maxDurationInSec);
        crv.setCircleColor(rimAnimColor);
        crv.setTextColor(textColor);
        recordAudioLayout.setBackgroundColor(recorderBackgroundColor);
        slideToDeleteLayout.setBackgroundColor(bottomBackgroundColor);
        delete.setImageDrawable(closeDeleteIcon);
        msgText.setText(textMsg);msgText.setTextColor(textColor);
        showIdleMic();
        // Replaces the ClickListener attached to the delete icon earlier, so a tap on the icon
        // runs deleteRecording.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecording();
            }
        });


        listener = new RecorderListener() {

            @Override
            public void onCancel() {
                // Shared exit path: hide the recorder and bring back the host's button;
                // recordButton must already be set through setRecordButton.
                setVisibility(GONE);
                recordButton.setVisibility(VISIBLE);
                showIdleMic();
                // a discarded recording leaves no file behind
                if (!TextUtils.isEmpty(fileName) && !crv.isRecording()) {
                    new File(fileName).delete();
                }
            }

            @Override
            public void onComplete(String filePath) {
                setVisibility(GONE);
                recordButton.setVisibility(VISIBLE);
                showIdleMic();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onMaxDurationReached(final String msg) {
                showIdleMic();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
                builder.setMessage(R.string.exceed_message)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onCancel();
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                listener.onComplete(msg);
                            }
                        });
                AlertDialog alertDialog = builder.create();
                // The dialog cannot be dismissed by back or an outside touch, so one of its two
                // buttons always decides the recording's fate.
                alertDialog.setCancelable(false);alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

        };

        crv.setCircularRecorderListener(listener);


    }

    private void startRecordingAnimation() {
        // Four frames of 200 ms each loop with no end, so one cycle of the mic background lasts
        // 800 ms until another drawable replaces it.
        crv.setMicPosition(true);
        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(micBackgroundDrawableAnim1, 200);
        frameAnimation.addFrame(micBackgroundDrawableAnim2, 200);
        frameAnimation.addFrame(micBackgroundDrawableAnim3, 200);
        frameAnimation.addFrame(micBackgroundDrawableAnim4, 200);
        frameAnimation.setOneShot(false);
        // A fresh AnimationDrawable is built on each call, and setting it drops whatever
        // background crv showed before.
        crv.setBackgroundDrawable(frameAnimation);
        frameAnimation.start();
    }

    private void showIdleMic() {
        crv.setMicPosition(false);
        crv.setBackgroundDrawable(micBackgroundDrawableNormal);
    }

    // hides the keyboard and shows the recorder in place of the record button
    private void resetViews() {
        // The cast needs the view's context to be an Activity; it sits outside the try, so any
        // other context throws here.
        Activity act = (Activity) getContext();
        try {
            // Hides the soft keyboard only when some view has focus; any failure is printed and
            // the view swap still goes on.
            View aView = act.getCurrentFocus();
            if (aView != null) {
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(aView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setVisibility(View.VISIBLE);
        // Each child sits in its own try, so one null or failing entry does not stop the rest from
        // being hidden.
        for (int i = 0; i < childViews.length; i++) {
            try {
                childViews[i].setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // INVISIBLE rather than GONE keeps the button's space in the host layout while the
        // recorder shows.
        recordButton.setVisibility(View.INVISIBLE);

        showIdleMic();

    }

    public final void deleteRecording() {
        // Resets the icon, stops and releases crv, then fires the cancel callback held by crv,
        // which hides the recorder and may delete the file.
        delete.setImageDrawable(closeDeleteIcon);
        crv.stopAndRelease();
        crv.listener.onCancel();
    }

    public String getFileName() {
        return fileName;
    }

    /** The path the next recording goes to. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Hands on the host's button whose click starts a recording (the recorder shows in its place)
     * and the host's views that the recorder hides while it shows.
     */
    public void setRecordButton(View recordButton, View... childViews) {
        // Must run before any recording: the click handler, resetViews and the listener's
        // callbacks all use these two fields.
        this.recordButton = recordButton;
        this.childViews = childViews;
        recordButton.setOnClickListener(new ClickListener());
    }

    /**
     * Registered on the record button, where it starts a recording. The delete branch at the end
     * runs only for a view it is registered on whose id is R.id.delete.
     */
    final class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (recordButton.getId() == v.getId()) {
                // Keeps the screen on while recording. Example: with no name set and a clock value
                // of 1234 ms, the file becomes "aud_1234.wav".
                setKeepScreenOn(true);
                crv.fileName = TextUtils.isEmpty(fileName) ? "aud_" + System.currentTimeMillis() + ".wav" : fileName;
                crv.recorder = AudioRecorderEngine.getInstance();
                ((AudioManager) crv.context.getSystemService(Context.AUDIO_SERVICE))
                        .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                crv.powerManager = (PowerManager) crv.context.getSystemService(Context.POWER_SERVICE);
                // Any wake lock still held from an earlier recording is released before a new one
                // is made. With reference counting off, a single release frees it however many
                // times it was acquired.
                if (crv.wakeLock != null && crv.wakeLock.isHeld()) {
                    crv.wakeLock.release();
                }
                crv.wakeLock = crv.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
                crv.wakeLock.setReferenceCounted(false);
                crv.wakeLock.acquire();
                crv.filePath = crv.fileName;
                try {
                    // An engine that is not IDLE has been used before, so it is released and
                    // fetched again before the output file is set.
                    if (crv.recorder == null) {
                        crv.recorder = AudioRecorderEngine.getInstance();
                    } else if (crv.recorder.state != AudioRecorderEngine.RecordState.IDLE) {
                        // replace a recorder that has already been used
                        try {
                            crv.recorder.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        crv.recorder = AudioRecorderEngine.getInstance();
                    }
                    // The engine needs the output file first, then prepare, then start. If any
                    // step throws, deleteRecording undoes the UI and the return skips the timers
                    // and the view swap.
                    crv.recorder.setOutputFile(crv.filePath);
                    crv.recorder.prepare();
                    crv.recorder.start();
                    crv.listener.onStart();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    deleteRecording();
                    return;
                }
                // The start time is stored before the tasks are posted. Example: maxRecordingTime
                // 120 gives 120000 ms until finishTask, while updateTimer first runs after
                // updateInterval.
                crv.setStartRecordingTime(System.currentTimeMillis());
                crv.setMaxRecordingTime(crv.maxRecordingTime);
                int maxDurationMillis = crv.maxRecordingTime * 1000;
                crv.handler.postDelayed(crv.updateTimer, crv.updateInterval);
                crv.handler.postDelayed(crv.finishTask, maxDurationMillis);
                resetViews();
                startRecordingAnimation();
            } else if (R.id.delete == v.getId()) {
                crv.stopRecording();
            }
        }
    }

    // dragging the mic onto the bottom area deletes the recording
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final class DragListener implements OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // While crv is not recording, every drag event is refused. Returning false also makes
            // Android send that view no further events for the current drag.
            if (!crv.isRecording()) {
                return false;
            }
            int action = event.getAction();
            switch (action) {
                // Entering and exiting are handled alike: the look depends only on which view
                // reports the event. The bottom area shows the open bin and the delete background;
                // the record area shows the idle mic and the closed bin.
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_EXITED:
                    if (v == findViewById(R.id.rl_slide_to_delete)) {
                        crv.setMicPosition(false);
                        crv.setBackgroundDrawable(micBackgroundDrawableDelete);
                        delete.setImageDrawable(openDeleteIcon);
                    } else {
                        WelravoAudioRecorder.this.showIdleMic();
                        delete.setImageDrawable(WelravoAudioRecorder.this.closeDeleteIcon);
                    }

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // True when v's id matches exactly one of the two layouts' ids, which holds
                    // for either view carrying this listener. Both of them therefore restore the
                    // closed bin and the animation when the drag ends.
                    if (v.getId() == slideToDeleteLayout.getId() && v.getId() != recordAudioLayout.getId() ||
                            v.getId() != slideToDeleteLayout.getId() && v.getId() == recordAudioLayout.getId()) {
                        delete.setImageDrawable(closeDeleteIcon);
                        startRecordingAnimation();
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // A drop on the bottom area discards the recording; a drop anywhere else
                    // resumes the recording animation.
                    if (v == findViewById(R.id.rl_slide_to_delete)) {
                        WelravoAudioRecorder.this.deleteRecording();
                    } else {
                        delete.setImageDrawable(closeDeleteIcon);
                        startRecordingAnimation();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

    }
}
