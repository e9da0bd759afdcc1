/*
 * Runs the recorder view inside a plain AppCompatActivity with a microphone from AudioDevices. The
 * first test hosts it with a record button and caption, records until its one-second maximum,
 * confirms the dialog and checks the saved file's length; the second points it at a file in a
 * missing directory, so recording cannot start.
 */
package com.welravo.media.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welravo.ivchannels.AudioDevices;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelravoAudioRecorderTest {

    @Test
    public void recordsUntilItsMaximumTimeAndKeepsTheFileOnYes() throws Exception {
        AudioDevices.microphone();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The maxDurationInSec attribute of 1 sets the one-second maximum the test waits past.
        WelravoAudioRecorder recorder = new WelravoAudioRecorder(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxDurationInSec, "1").build());
        Button record = new Button(activity);
        View caption = new View(activity);
        // Button, caption and recorder share one layout that becomes the content, so their
        // visibility changes are real.
        LinearLayout host = new LinearLayout(activity);
        host.addView(caption);
        host.addView(record);
        host.addView(recorder);
        activity.setContentView(host);
        String path = new File(activity.getCacheDir(), "note.wav").getPath();
        recorder.setFileName(path);
        // Ties the button and caption to the recorder, which hides them while recording and shows
        // the button again after.
        recorder.setRecordButton(record, caption);

        record.performClick();
        CircularRecorderView rim = (CircularRecorderView) recorder.findViewById(R.id.crv);
        assertTrue(rim.isRecording());
        assertEquals(View.INVISIBLE, record.getVisibility());
        assertEquals(View.GONE, caption.getVisibility());
        // Runs until 1200 ms of real time, 200 past the maximum; each pass idles the looper by
        // exactly the real time elapsed since the last one.
        for (long start = System.currentTimeMillis(), ran = 0; ran < 1200; ) {
            Thread.sleep(20); // the main looper's clock keeps up with the microphone's
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            ran = now;
        }
        assertFalse(rim.isRecording());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the dialog's choice takes effect before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, recorder.getVisibility());
        assertEquals(View.VISIBLE, record.getVisibility());
        // The kept file lasts one second, within 250 ms either way.
        assertEquals(1000, AppUtils.getMediaDuration(path), 250);
    }

    @Test
    public void aRecordingThatCannotStartLeavesTheRecordButton() {
        AudioDevices.microphone();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WelravoAudioRecorder recorder = new WelravoAudioRecorder(activity, null);
        Button record = new Button(activity);
        // The missing gone directory keeps the file from being created.
        recorder.setFileName(new File(activity.getCacheDir(), "gone/note.wav").getPath());
        recorder.setRecordButton(record);

        record.performClick();
        // A failed start leaves the record button visible, and the latest wake lock is not held.
        assertEquals(View.VISIBLE, record.getVisibility());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
