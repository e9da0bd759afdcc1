package com.welravo.media.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.media.R;
import com.welravo.media.listener.RecorderListener;
import com.welravo.media.recorder.AudioRecorderEngine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * View that shows the recording progress as a circular arc with the elapsed time drawn as text in its centre.
 * Clicking the view stops the recording.
 */
public class CircularRecorderView extends View implements View.OnClickListener {
    /**
     * Color
     */
    private int circleColor = getResources().getColor(R.color.white);
    private int textColor = Color.parseColor("#FFFFFF");
    /**
     * Drawing tools
     */
    private Paint circlePaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Geometry
     */
    private RectF circleBounds = new RectF();
    private int centerX;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int radius;
    private int yOffset;
    private int barLength;
    /**
     * Timer
     */
    long startTime = 0;
    long elapsedMillis;
    private boolean micPosition = false;
    String caption;
    private int recordedSeconds = 0;
    /**
     * Timer update interval, in milliseconds
     */
    int updateInterval = 50;
    /**
     * Sweep angle of the progress arc, in degrees
     */
    long progress = 0;
    /**
     * Text
     */
    private String text = "";
    private String[] textLines = new String[] {};

    /**
     * The recorder object
     */
    AudioRecorderEngine recorder = null;
	/*
	 * The wakelock, for preventing the handset from going to sleep
	 */

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * The maximum recording time, in seconds
     */
    int maxRecordingTime = 120;
    /**
     * The file name the host chose for the recording, taken as its path
     */
    String fileName = null;
    /**
     * The file path with which the recorded audio will be saved
     */
    String filePath = null;
    Handler handler = new Handler();
    RecorderListener listener = null;
    Context context = null;

    public CircularRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
       this.context = context;
       setOnClickListener(this);
    }

    private void updateLayout() {
        computeGeometry();
        initPaints();
        invalidate();
    }

    private void initPaints() {

        circlePaint.setColor(getCircleColor());
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth((int) getResources().getDimension(R.dimen.calc6dp));

        textPaint.setColor(getTextColor());
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize((int) getResources().getDimension(R.dimen.myp16dp));
        textPaint.setTypeface(Typeface.DEFAULT);

    }

    private void computeGeometry() {
        final int strokeSize = (int) getResources().getDimension(R.dimen.mypsptdp);
        final int inset = strokeSize - (int) getResources().getDimension(R.dimen.myp3dp);

        circleBounds = new RectF(inset, inset, getLayoutParams().width - inset, getLayoutParams().height - inset);
        centerX = (getLayoutParams().width) / 2;
        radius = centerX - strokeSize;
    }

    private void resetProgress() {
        recordedSeconds = 0;
        progress = 0; // initially start with 0
        invalidate();
    }

    public final boolean isRecording() {
        return recorder != null && recorder.state != null
                && recorder.state == AudioRecorderEngine.RecordState.RECORDING;
    }

    public final void stopRecording() {
       stopAndRelease();
        listener.onRecordingStopped(filePath);
    }

    final void stopAndRelease() {
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            // stop all the timers
            handler.removeCallbacks(updateTimer);
            handler.removeCallbacks(finishTask);

            setMicPosition(false);
            resetProgress();
            updateLayout();
        }

        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * @return the length
     */
    public int getBarLength() {
        return barLength;
    }

    /**
     * @return the circleColor
     */
    public int getCircleColor() {
        return circleColor;
    }

    /**
     * @return the paddingBottom
     */
    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * @return the paddingLeft
     */
    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * @return the paddingRight
     */
    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * @return the paddingTop
     */
    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * @return the progress
     */
    public long getProgress() {
        return progress;
    }

    /**
     * @return the textColor
     */
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        computeGeometry();
        initPaints();
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, -90, progress, false, circlePaint);

        int textY;
        if (micPosition) {
            textY = getHeight() / 2 + (int) getResources().getDimension(R.dimen.calc20dp);
        } else {
            textY = getHeight() / 2 + 5;
        }

        textY += yOffset * 0;
        textY += (int) getResources().getDimension(R.dimen.myp2dp);
        for (String textLine : textLines) {
            float textWidth = textPaint.measureText(textLine) / 2;
            canvas.drawText(textLine, getWidth() / 2 - textWidth, textY, textPaint);
        }
    }


    @Override
    public void onClick(final View view) {
        stopRecording();
    }

    /*
     * Reschedules itself and updates the elapsed time text and the progress arc.
     */
    Runnable updateTimer = new Runnable() {
        public void run() {
            handler.postDelayed(updateTimer, updateInterval);
            if (maxRecordingTime != 0) {
                elapsedMillis = (System.currentTimeMillis() - startTime);
                progress = ((360 * elapsedMillis) / (maxRecordingTime * 1000));
                Date date = new Date(elapsedMillis);
                DateFormat formatter = new SimpleDateFormat("mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                setText(formatter.format(date));

                invalidate();
            }
        }
    };

    /*
     * Stops the recording at its maximum time and notifies the listener, the file being saved.
     */
    Runnable finishTask = new Runnable() {
        public void run() {
            stopAndRelease();
            listener.onMaxDurationReached(filePath);
        }
    };

    /**
     * @param barLength
     *            the length to set
     */
    public void setBarLength(final int barLength) {
        this.barLength = barLength;
    }

    /**
     * @param circleColor
     *            the circleColor to set
     */
    public void setCircleColor(final int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setCircularRecorderListener(final RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * @param maxRecordingTime
     *            , in seconds
     */
    public void setMaxRecordingTime(final int maxRecordingTime) {
        this.maxRecordingTime = maxRecordingTime;
        invalidate();
    }

    public void setMicPosition(final Boolean position) {
        this.micPosition = position;
    }

    /**
     * @param paddingLeft
     *            the paddingLeft to set
     */
    public void setPaddingLeft(final int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * @param paddingRight
     *            the paddingRight to set
     */
    public void setPaddingRight(final int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * @param startTime
     *            the recording start time in milliseconds, this time will be used for counting the elapsed time of
     *            the recording
     */
    public void setStartRecordingTime(final long startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets the text drawn in the centre of the circle, one line per "\n" separated part.
     *
     * @param text
     */
    public void setText(final String text) {
        this.text = text;
        textLines = this.text.split("\n");
    }

    /**
     * @param textColor
     *            the textColor to set
     */
    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        invalidate();
    }

}
