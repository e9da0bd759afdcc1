/*
 * Checks the circular-progress audio views. RecorderWithCircularProgress records from one tap to
 * the next and reports the start and the stop; when its file cannot be made, it runs no timer and
 * releases the wake lock. PlayerWithCircularProgress plays a clip while showing its time and
 * progress, and offers play again when its file is missing. The comment and post views show a
 * clip's length, and their stop calls stop the shared AudioPlayer. Clips are silent WAV files
 * written by clip, and time moves forward by idling the main looper.
 */
package com.welravo.ivchannels.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.welravo.components.CircularProgressBar;
import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.AudioDevices;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.LSCModel;
import com.welravo.media.listener.RecorderListener;
import com.welravo.opus.codec.OpusConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircularProgressAudioViewsTest {

    /**
     * One activity per test instance, built when JUnit creates the instance, gives each view its
     * context and cache folder.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** A silent voice clip of ms milliseconds that the speaker plays for its length. */
    private String clip(int ms) throws IOException {
        File wav = new File(activity.getCacheDir(), "clip.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            // At 16000 samples a second on one channel, ms * 32 bytes is two bytes a sample, so a
            // 2000 ms clip is 64000 zero bytes after the header.
            OpusConverter.writeWavHeader(out, 16000, 1, ms * 32);
            out.write(new byte[ms * 32]);
        }
        AudioDevices.playable(wav.getPath(), ms);
        return wav.getPath();
    }

    private static String shown(android.view.View view) {
        return ((TextView) view.findViewById(R.id.tv_played_duration)).getText().toString();
    }

    private static float progress(android.view.View view) {
        return ((CircularProgressBar) view.findViewById(R.id.circularprogress_media)).getProgress();
    }

    @Test
    public void recorderRecordsIntoItsFileFromTapToTap() throws Exception {
        AudioDevices.microphone();
        String path = new File(activity.getCacheDir(), "comment.wav").getPath();
        List<String> heard = new ArrayList<>();
        RecorderWithCircularProgress recorder = new RecorderWithCircularProgress(activity, null);
        recorder.setOutputPath(path);
        recorder.setCircularRecorderListener(new RecorderListener() {
            @Override
            public void onRecordingStarted() {
                heard.add("started");
            }

            @Override
            public void onRecordingStopped(String filePath) {
                heard.add(filePath);
            }
        });
        recorder.performClick();
        // For about 1300 ms of wall time, each pass idles the looper by the real time passed since
        // the last pass, so the recorder's timer keeps pace with the recording.
        for (long start = System.currentTimeMillis(), ran = 0; ran < 1300; ) {
            Thread.sleep(20); // the main looper's clock keeps up with the microphone's
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            ran = now;
        }
        // 1300 ms shows as 00:01, since the display counts whole seconds.
        assertEquals("00:01", shown(recorder));
        recorder.performClick();

        assertEquals(List.of("started", path), heard);
        // The recorded file's length must lie within 300 ms either side of 1300 ms.
        assertEquals(1300, AppUtils.getMediaDuration(path), 300);
    }

    @Test
    public void recorderThatCannotStartRunsNoTimerAndLetsTheWakeLockGo() {
        AudioDevices.microphone();
        RecorderWithCircularProgress recorder = new RecorderWithCircularProgress(activity, null);
        recorder.setOutputPath(new File(activity.getCacheDir(), "gone/comment.wav").getPath());
        // The empty listener compiles because none of RecorderListener's methods has to be
        // overridden.
        recorder.setCircularRecorderListener(new RecorderListener() {
        });
        recorder.performClick();
        // A second of looper time would move a running timer to 00:01; here the display must stay
        // at 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:00", shown(recorder));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void playerPlaysItsFileWithTheProgressOfIt() throws Exception {
        PlayerWithCircularProgress player = new PlayerWithCircularProgress(activity, null);
        player.setAudioPath(clip(2000));
        player.setPreparedListener(new PlayerWithCircularProgress.PlaybackListener() {
        });
        player.performClick();
        // Playback has already started on the click itself, before any looper time passes.
        assertTrue(AudioPlayer.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", shown(player));
        // At 1100 ms into the 2000 ms clip, the bar must read 50, give or take 5.
        assertEquals(50, progress(player), 5);

        // 1500 ms more takes playback past the clip's end at 2000 ms, so it has stopped and the
        // bar is back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(AudioPlayer.isPlaying());
        assertEquals(0, progress(player), 0);
    }

    @Test
    public void playerWhoseDownloadFailsOffersPlayAgain() {
        PlayerWithCircularProgress player = new PlayerWithCircularProgress(activity, null);
        player.setAudioPath(new File(activity.getCacheDir(), "gone.wav").getPath());
        // With the file missing, the attempt ends in the audio download error toast, which the
        // test waits for before checking the buttons.
        player.startPlayback();
        String failed = activity.getString(R.string.error_msg_audio_download);
        ApiServerRule.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(android.view.View.VISIBLE, player.playPauseButton.getVisibility());
        assertEquals(android.view.View.GONE, player.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void commentsClipShowsItsLengthAndStopPausesThePlayer() throws Exception {
        AudioWithCircularProgress view = new AudioWithCircularProgress(activity, null);
        // The comment holds the 3000 ms clip as its local file, so the view shows 00:03 before any
        // playback.
        LSCModel comment = new LSCModel(1, 2, 3, "c", "", "Bob", null, null, "a", 3, 0, null, clip(3000), false, true, null);
        view.setLscComment(comment);
        view.setPreparedListener(new AudioWithCircularProgress.CircularPreparedListener() {
        });
        assertEquals("00:03", shown(view));

        // Playback goes through the shared AudioPlayer instance, so the view's stopPlayback halts
        // it even though the view did not start it.
        AudioPlayer.getInstance().play(comment.getBlogCommentVbcLocalUri(), 0, activity, new AudioPlayer.AudioPlayerCallback() {
        });
        view.stopPlayback();
        assertFalse(AudioPlayer.isPlaying());
    }

    @Test
    public void postsClipShowsItsLengthAndStopPausesThePlayer() throws Exception {
        NewAudioWithCircularProgress view = new NewAudioWithCircularProgress(activity, null);
        BlogsItemData post = new BlogsItemData(1L, 2L, "a", clip(4000));
        // The duration is set as 4 beside the 4000 ms clip, and the view shows it as 00:04.
        post.setDuration(4);
        view.setModel(post);
        view.setPreparedListener(new NewAudioWithCircularProgress.ProgressListener() {
        });
        assertEquals("00:04", shown(view));

        AudioPlayer.getInstance().play(post.getAudioLocalUrl(), 0, activity, new AudioPlayer.AudioPlayerCallback() {
        });
        view.stop();
        assertFalse(AudioPlayer.isPlaying());
    }

    @Test
    public void postsLocalClipPlaysWithoutItsIds() throws Exception {
        NewAudioWithHorizontalProgress view = new NewAudioWithHorizontalProgress(activity, null);
        // The model's first two arguments are null, yet resume still starts playback of the local
        // clip.
        view.setModel(new BlogsItemData(null, null, "a", clip(2000)));
        view.resume();
        assertTrue(AudioPlayer.isPlaying());
    }
}
