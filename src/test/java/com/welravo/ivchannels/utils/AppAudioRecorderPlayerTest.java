/*
 * Checks how AppAudioRecorderPlayer switches between its player and recorder views. In player
 * mode, the record-again text deletes the clip, shows the recorder and hides the player, and
 * recording has started after 600 ms of looper time. In recorder mode, with an output folder that
 * does not exist, a record tap leaves the time display unchanged and the wake lock released. The
 * listener's last call is then onRecordingAborted.
 */
package com.welravo.ivchannels.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welravo.ivchannels.AudioDevices;
import com.welravo.ivchannels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppAudioRecorderPlayerTest {

    @Test
    public void recordAgainFromThePlayerDropsTheClipAndRecordsAnew() throws Exception {
        AudioDevices.microphone();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppAudioRecorderPlayer recorderPlayer = new AppAudioRecorderPlayer(activity, null);
        activity.setContentView(recorderPlayer);
        File clip = new File(activity.getCacheDir(), "post.wav");
        // An empty file is enough, since the test only checks that the file gets deleted.
        new FileOutputStream(clip).close();
        recorderPlayer.audioPath = clip.getPath();
        recorderPlayer.switchModeAndReset(clip.getPath(), 2000, AppAudioRecorderPlayer.Mode.PLAYER);
        AppAudioRecorder recorder = recorderPlayer.getAppAudioRecorder();
        // In player mode the recorder is INVISIBLE, not GONE, and the visibility checks below rely
        // on that.
        assertEquals(View.INVISIBLE, recorder.getVisibility());

        android.widget.TextView recordAgain = recorderPlayer.getAppAudioPlayer().findViewById(R.id.tv_record_message);
        assertEquals(activity.getString(R.string.record_again), recordAgain.getText().toString());
        recordAgain.performClick();
        assertEquals(View.VISIBLE, recorder.getVisibility());
        assertEquals(View.INVISIBLE, recorderPlayer.getAppAudioPlayer().getVisibility());
        assertFalse(clip.exists());
        // Recording starts only after the main looper has run for a while, here 600 ms; it is
        // stopped at the end so it does not run past the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(recorder.isRecording());
        recorder.stopRecorder();
    }

    @Test
    public void aRecordingThatCannotStartIsGivenUpAndTold() {
        AudioDevices.microphone();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppAudioRecorderPlayer recorderPlayer = new AppAudioRecorderPlayer(activity, null);
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records the name of every listener method called, so the last name heard
        // is the final callback, without writing each method out.
        recorderPlayer.listener = (AppAudioRecorderPlayer.RecorderPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppAudioRecorderPlayer.RecorderPlayerListener.class}, (proxy, method, args) -> heard.add(method.getName()));
        // The folder gone does not exist under the cache folder, so the recording cannot start
        // there.
        recorderPlayer.switchModeAndReset(new File(activity.getCacheDir(), "gone/post.wav").getPath(), 0, AppAudioRecorderPlayer.Mode.RECORDER);
        AppAudioRecorder recorder = recorderPlayer.getAppAudioRecorder();
        android.widget.TextView shown = recorder.findViewById(R.id.tv_played_duration);
        // The display's text before the tap; after a second of looper time it must be unchanged,
        // showing that no timer ran.
        String idle = shown.getText().toString();

        recorder.getRecordButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(idle, shown.getText().toString());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("onRecordingAborted", heard.get(heard.size() - 1));
    }
}
