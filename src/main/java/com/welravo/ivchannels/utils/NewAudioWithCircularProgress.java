/*
 * Draws a compact circular audio control. The constructor inflates a layout with a ring progress
 * bar, a play/pause icon, a loading spinner and a duration label, then scales them all from two
 * dimension resources. setModel copies the audio source, ids and duration from a BlogsItemData,
 * and setTotalPlayDuration and stop redraw the label and ring from playedDuration and
 * totalDuration. Progress polling goes through a Runnable that reposts itself on a Handler held in
 * a static field, so the handler, the registered runnable and currentModel are shared by every
 * instance, and resetProgress or stop clears them for all.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.welravo.components.CircularProgressBar;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;

public class NewAudioWithCircularProgress extends LinearLayout {

    private int duration;
    private int totalDuration;
    private ProgressListener preparedListener;
    private String audioServerUrl, audioLocalUrl;
    private Long bloggerId, blogId;
    private AppCompatImageView playPauseButton;
    private TextView durationText;
    private ProgressBar loadingBar;
    private int playedDuration = 0;
    private CircularProgressBar progressBar;
    /**
     * Static, so one value is shared by all instances; setCurrentModel writes it and stop clears
     * it.
     */
    private static BlogsItemData currentModel;
    /**
     * Created lazily by progressRunnable and nulled by resetProgress; being static, clearing it
     * from one instance drops the handler reference for every instance.
     */
    private static Handler handler;
    private static Runnable currentRunnable;
    private static boolean autoDownloadPlay = true;
    private float mediaWidth, mediaHeight;
    private Context context;
    private BlogsItemData model = null;
    private View view;

    public NewAudioWithCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search them.
        view = inflate(context, R.layout.audio_circular_progress_layout, this);
        progressBar = (CircularProgressBar) view.findViewById(R.id.circularprogress_media);
        playPauseButton = (AppCompatImageView) view.findViewById(R.id.iv_play_pause);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        durationText = (TextView) view.findViewById(R.id.tv_played_duration);

        // Both sizes come from dimension resources in pixels; setMediaSize derives the stroke,
        // button and text sizes from them.
        mediaWidth = getResources().getDimension(R.dimen.list_audio_media_width);
        mediaHeight = getResources().getDimension(R.dimen.list_audio_media_height);
        setMediaSize(mediaWidth, mediaHeight);
    }

    private void setMediaSize(float width, float height) {
        this.mediaWidth = width;
        this.mediaHeight = height;
        ViewGroup.LayoutParams progLayoutParams = progressBar.getLayoutParams();
        progLayoutParams.width = (int) mediaWidth;
        progLayoutParams.height = (int) mediaHeight;
        progressBar.setLayoutParams(progLayoutParams);

        try {
            // The ring stroke is a twenty-fifth of the width and the background ring is 2 px
            // wider, so a width of 100 gives 4 and 6; if the bar's setters throw, the catch falls
            // back to fixed widths of 2 and 4.
            float progWidth = mediaWidth / 25;
            progressBar.setProgressBarWidth(progWidth);
            progressBar.setBackgroundProgressBarWidth(progWidth + 2);
        } catch (Exception ex) {
            progressBar.setProgressBarWidth(2);
            progressBar.setBackgroundProgressBarWidth(4);
        }

        int btnWidth;
        int btnHeight;
        // Larger media get proportionally smaller controls: 120x120 sums to 240, which is above
        // 200, so the button is 24x24; 80x80 sums to 160, so it is 20x20.
        if((mediaWidth+mediaHeight) > 200){
            btnWidth= (int) (mediaWidth/5);
            btnHeight=(int) (mediaHeight/5);
        }else{
            btnWidth= (int) (mediaWidth/4);
            btnHeight=(int) (mediaHeight/4);
        }
        ViewGroup.LayoutParams btnLayoutParams = playPauseButton.getLayoutParams();
        btnLayoutParams.width = btnWidth;
        btnLayoutParams.height = btnHeight;
        playPauseButton.setLayoutParams(btnLayoutParams);

        // The spinner gets the same box as the button, so either one fills the same space when
        // they are swapped.
        ViewGroup.LayoutParams ldLayoutParams = loadingBar.getLayoutParams();
        ldLayoutParams.width = btnWidth;
        ldLayoutParams.height = btnHeight;
        loadingBar.setLayoutParams(ldLayoutParams);

        try {
            // Text size is a third of the button width using integer division, so 24 px gives 8;
            // setTextSize with one argument treats the value as scaled pixels.
            durationText.setTextSize(btnWidth / 3);
        } catch (Exception ex) {
            durationText.setTextSize(8);
        }
        durationText.setTextColor(
                ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Stores totalSec, shows it formatted and shows the play icon. The percentage is
     * playedDuration times 100 over the total, so 3000 of 12000 gives 25; a zero total throws
     * ArithmeticException, which is swallowed. resetProgress then sets the ring back to 0 and
     * clears the shared handler.
     */
    private void setAudioProgress(int totalSec) {
        this.totalDuration = totalSec;
        durationText.setText(AppUtils.formatDuration(this.totalDuration));
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        try {
            int percentage = (playedDuration * 100) / this.totalDuration;
            progressBar.setProgress(percentage);
        } catch (ArithmeticException ex) {

        }
        resetProgress();
        invalidate();
    }

    public void setModel(BlogsItemData model) {
        this.model = model;
        this.audioServerUrl = this.model.getAudioServerUrl();
        this.audioLocalUrl = this.model.getAudioLocalUrl();
        // The model duration is multiplied by 1000 before it is stored and later formatted.
        this.duration = this.model.getDuration() * 1000;
        this.bloggerId = this.model.getBloggerId();
        this.blogId = this.model.getBlogId();
    }

    public BlogsItemData getModel() {
        return model;
    }

    public void setPreparedListener(final ProgressListener preparedListener) {
        this.preparedListener = preparedListener;
        // The label is filled only when a local file exists or the audio can be fetched, which
        // needs a non-empty server URL plus both ids; the listener is stored but not called here.
        if (AppUtils.isFileExists(audioLocalUrl) ||
                (!TextUtils.isEmpty(audioServerUrl) && bloggerId != null && blogId != null)) {
            durationText.setText(AppUtils.formatDuration(duration));
        }
    }

    /**
     * Returns this view to the unplayed state, pauses the shared AudioPlayer and clears the static
     * currentModel, then returns 0. Because playedDuration is already 0 the percentage is 0, and a
     * zero totalDuration lands in the catch, which prints the trace.
     */
    public final int stop() {
        this.setKeepScreenOn(false);
        resetProgress();
        AudioPlayer.getInstance().pause();
        playedDuration = 0;
        currentModel = null;
        durationText.setText(AppUtils.formatDuration(totalDuration));
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        try {
            int percentage = (playedDuration * 100) / totalDuration;
            progressBar.setProgress(percentage);
        } catch (ArithmeticException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * The play icon is reset only when a handler exists to remove callbacks from; the static
     * runnable and handler are nulled either way, which ends polling for all instances.
     */
    private void resetProgress() {
        progressBar.setProgress(0);
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        }
        currentRunnable = null;
        handler = null;
    }

    public int getPlayedDurationInSeconds() {
        return playedDuration;
    }

    public void setTotalPlayDuration(int duration) {
        setAudioProgress(duration);
    }

    public void setCurrentModel(BlogsItemData currentModel) {
        // Writes the static field through this, so every instance sees the value.
        this.currentModel = currentModel;
    }

    public BlogsItemData getCurrentModel() {
        return currentModel;
    }

    public void setAudioPath(String localPath) {
        this.audioLocalUrl = localPath;
    }

    public static boolean isPlaying() {
        return AudioPlayer.isPlaying();
    }

    /**
     * One polling tick: it updates the ring from playedDuration and stops once playback reaches
     * totalDuration or the player is no longer playing. Otherwise it shows the elapsed time,
     * records it on model, makes sure a handler exists and reposts itself with no delay. It reads
     * the player position last, so the label shows the value from the previous tick.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                progressBar.setProgress(playedDuration * 100 / totalDuration);
            } catch (ArithmeticException ex) {

            }
            if (!(playedDuration < totalDuration) || !isPlaying()) {
                stop();
            } else {
                durationText.setText(AppUtils.formatDuration(playedDuration));
                // model must have been set through setModel before polling starts, since it is
                // dereferenced here.
                model.setPlayedDuration(playedDuration);
                if (handler == null) {
                    handler = new Handler();
                }
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(R.drawable.ic_pause_white_24px);
                }
                handler.post(progressRunnable);
                if (currentRunnable == null) {
                    currentRunnable = progressRunnable;
                }
                playedDuration = AudioPlayer.getCurrentPosition();

            }
        }
    };

    public interface ProgressListener {

    }
}
