/*
 * Stand-in for the video player library, which no registry serves: a FrameLayout with a start
 * button over a surface container, playing the URL or file path it is given through Android's
 * own VideoView and MediaPlayer. Its callers know some members only by short names: g_3 (the
 * state), l (the start/pause button), r (the surface container), a(...) (set the video),
 * i() (release this player) and h() (release whichever player holds the media).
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

    static final int STATE_NORMAL = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSE = 5;
    static final int STATE_AUTO_COMPLETE = 6;
    static final int STATE_ERROR = 7;

    /** The player that holds the media now; it is released before another one starts. */
    private static JCVideoPlayer current;

    /** 0 normal, 1 preparing, 2 playing, 5 paused, 6 played to the end, 7 error. */
    public int g_3 = STATE_NORMAL;
    /** The start/pause button: a click starts, pauses or resumes by the state. */
    public ImageView l;
    /** The container the video surface is shown in. */
    public FrameLayout r;

    private String url;
    private VideoView videoView;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        r = new FrameLayout(context);
        addView(r, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        l = new ImageView(context);
        l.setImageResource(android.R.drawable.ic_media_play);
        l.setOnClickListener(this);
        addView(l, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Sets the URL or file path to play; objects (a title) are for the standard player. */
    public void a(String url, int screen, Object... objects) {
        if (current == this) {
            i();
        }
        this.url = url;
        setState(STATE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        switch (g_3) {
            case STATE_PREPARING:
                break;
            case STATE_PLAYING:
                videoView.pause();
                setState(STATE_PAUSE);
                break;
            case STATE_PAUSE:
                videoView.start();
                setState(STATE_PLAYING);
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
        h();
        current = this;
        videoView = new VideoView(getContext());
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        r.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setState(STATE_PREPARING);
        videoView.setVideoPath(url);
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setState(STATE_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        setState(STATE_ERROR);
        return true;
    }

    /** Stops playback and frees the media of this player. */
    public void i() {
        if (videoView != null) {
            videoView.stopPlayback();
            r.removeView(videoView);
            videoView = null;
        }
        if (current == this) {
            current = null;
        }
        setState(STATE_NORMAL);
    }

    /** Releases whichever player holds the media. */
    public static void h() {
        if (current != null) {
            current.i();
        }
    }

    void setState(int state) {
        g_3 = state;
        l.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        l.setVisibility(state == STATE_PREPARING ? INVISIBLE : VISIBLE);
    }
}
