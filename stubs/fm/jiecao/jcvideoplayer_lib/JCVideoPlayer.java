/*
 * Stand-in for the video player library, which no registry serves: a FrameLayout with a start
 * button over a surface container, playing the URL or file path it is given through Android's
 * own VideoView and MediaPlayer. Its callers use currentState, startButton (the start/pause
 * button), textureViewContainer (the surface container), setUp(...) (set the video), release()
 * (release this player) and releaseAllVideos() (release whichever player holds the media).
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** The player that holds the media now; it is released before another one starts. */
    private static JCVideoPlayer current;

    /** 0 normal, 1 preparing, 2 playing, 5 paused, 6 played to the end, 7 error. */
    public int currentState = CURRENT_STATE_NORMAL;
    /** The start/pause button: a click starts, pauses or resumes by the state. */
    public ImageView startButton;
    /** The container the video surface is shown in. */
    public FrameLayout textureViewContainer;

    private String url;
    private VideoView videoView;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureViewContainer = new FrameLayout(context);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Sets the URL or file path to play; objects (a title) are for the standard player. */
    public void setUp(String url, int screen, Object... objects) {
        if (current == this) {
            release();
        }
        this.url = url;
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        switch (currentState) {
            case CURRENT_STATE_PREPARING:
                break;
            case CURRENT_STATE_PLAYING:
                videoView.pause();
                setState(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                videoView.start();
                setState(CURRENT_STATE_PLAYING);
                break;
            default:
                startVideo();
                break;
        }
    }

    private void startVideo() {
        if (url == null || url.isEmpty()) {
            return;
        }
        releaseAllVideos();
        current = this;
        videoView = new VideoView(getContext());
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        textureViewContainer.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setState(CURRENT_STATE_PREPARING);
        videoView.setVideoPath(url);
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setState(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        setState(CURRENT_STATE_ERROR);
        return true;
    }

    /** Stops playback and frees the media of this player. */
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            textureViewContainer.removeView(videoView);
            videoView = null;
        }
        if (current == this) {
            current = null;
        }
        setState(CURRENT_STATE_NORMAL);
    }

    /** Releases whichever player holds the media. */
    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == CURRENT_STATE_PREPARING ? INVISIBLE : VISIBLE);
    }
}
