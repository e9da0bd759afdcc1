/*
 * Drives the post-creation screen under Robolectric against the local API server that
 * ApiServerRule provides. open() prepares the Posts fixture and builds the screen, file() writes
 * media into the cache directory, pick() answers the gallery that the media button starts, and
 * record() makes a short microphone recording. Each test then reads the activity's own fields
 * (postState, mediaState, postRequest, audioRecorder, audioFab) or what the server's store
 * received. The posts field is set only inside open(), so a test must call open() before it reads
 * posts.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.AudioDevices;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.PhoneUtils;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CreatePostActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Posts posts;

    /**
     * The has-following flag and the phone-state permission are set before setup(). setup() runs
     * the activity through create, start and resume in one call, so both values hold from the
     * first lifecycle step.
     */
    private CreatePostActivity open() {
        posts = new Posts(api);
        AppConstants.setHasFollowing(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        return Robolectric.buildActivity(CreatePostActivity.class).setup().get();
    }

    /** The gallery that the media button opens answers with the file, as a picture or a video. */
    private static void pick(CreatePostActivity create, int kind, String extra, String path) {
        create.findViewById(R.id.fab_media_handler_media).performClick();
        // The media button must have started GalleryActivity for a result. That recorded request
        // is then answered with the given result code (kind) and an intent that carries the path
        // under the given extra key.
        ShadowActivity.IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        shadowOf(create).receiveResult(gallery.intent, kind, new Intent().putExtra(extra, path));
    }

    /**
     * Writes the bytes to a file of that name in the application's cache directory and returns its
     * path. An existing file of the same name is overwritten, so tests can reuse names such as
     * hills.png.
     */
    private static String file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    /** Records the microphone's tone with the audio button for a while, then the recorder stops. */
    private static void record(CreatePostActivity create) throws InterruptedException {
        AudioDevices.microphone();
        create.findViewById(R.id.fab_media_handler_audio).performClick();
        assertEquals(CreatePostActivity.ContentState.RECORDING, create.postState);
        // The real sleep gives the recorder about 1.5 s of input on its own thread. After
        // stopRecording(), 600 ms of main-looper time lets any queued work run before the caller
        // checks the state.
        Thread.sleep(1500);
        create.audioRecorder.stopRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aCaptionedPictureIsPosted() throws IOException {
        CreatePostActivity create = open();
        pick(create, AppConstants.resultImage, AppConstants.imagePathExtra, file("hills.png", GalleryActivityTest.png()));
        ((EditText) create.findViewById(R.id.et_caption)).setText("Hills");

        shadowOf(create).clickMenuItem(R.id.action_create_post);

        // Posting goes through the server asynchronously, and the activity finishing marks its
        // end. After that, the last post in the store is the new one, and the test checks its
        // author, kind "i", caption and picture URL.
        ApiServerRule.idleUntil(create::isFinishing);
        Store.Post post = posts.store.posts.get(posts.store.posts.size() - 1);
        assertEquals(posts.me, post.blogger);
        assertEquals("i", post.kind);
        assertEquals("Hills", post.text);
        assertNotNull(post.pictureUrl);
    }

    @Test
    public void aRecordingIsKeptUntilAVideoReplacesIt() throws Exception {
        CreatePostActivity create = open();
        record(create);
        assertEquals(CreatePostActivity.MediaKind.AUDIO, create.mediaState);
        assertEquals(CreatePostActivity.ContentState.PLAYBACK, create.postState);
        // The clip's path is kept so the test can later check that the file itself was deleted,
        // not only dropped from the request.
        String clip = create.postRequest.getAudio_local_path();
        assertTrue(new File(clip).length() > 0);

        create.findViewById(R.id.fab_media_handler_media).performClick(); // done
        assertEquals(CreatePostActivity.ContentState.IDLE, create.postState);
        assertEquals(CreatePostActivity.MediaKind.AUDIO, create.mediaState);
        // Picking a video while audio is the current media replaces it. mediaState becomes VIDEO,
        // the request's audio path is cleared and the recorded file no longer exists on disk.
        pick(create, AppConstants.resultVideo, AppConstants.videoPathExtra, file("party.mp4", GalleryActivityTest.clip(2)));

        assertEquals(CreatePostActivity.MediaKind.VIDEO, create.mediaState);
        assertNull(create.postRequest.getAudio_local_path());
        assertFalse(new File(clip).exists());
    }

    @Test
    public void aCallStopsTheRecording() throws IOException {
        CreatePostActivity create = open();
        AudioDevices.microphone();
        create.findViewById(R.id.fab_media_handler_audio).performClick();
        assertTrue(create.audioRecorder.isRecording());

        // The ringing state is set on the shadow of the app's TelephonyManager and reaches the
        // screen once the main looper idles. It must stop the recording, discard its path, restore
        // the idle message and state, and return the audio button to the accent tint.
        shadowOf(PhoneUtils.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(create.audioRecorder.isRecording());
        assertNull(create.postRequest.getAudio_local_path());
        assertEquals(create.getString(R.string.create_post_idle_msg),
                ((TextView) create.findViewById(R.id.tv_audio_msg)).getText().toString());
        assertEquals(CreatePostActivity.ContentState.IDLE, create.postState);
        assertEquals(ContextCompat.getColor(create, R.color.colorAccent), create.audioFab.getBackgroundTintList().getDefaultColor());
        // After the interrupted recording, picking a picture still leaves the audio button shown.
        pick(create, AppConstants.resultImage, AppConstants.imagePathExtra, file("hills.png", GalleryActivityTest.png()));
        assertTrue(create.audioFab.isShown());
    }

    @Test
    public void cancelInTheRecorderPanelLeavesTheScreenIdle() {
        CreatePostActivity create = open();
        AudioDevices.microphone();
        // mic_invoker opens the separate recorder panel, which records through recorderPlayer
        // rather than audioRecorder. The panel's btn1 stops that recording and brings back the
        // idle message.
        create.findViewById(R.id.mic_invoker).performClick();
        assertTrue(create.recorderPlayer.isRecording());

        create.findViewById(R.id.app_audio_recorder_player_btn1).performClick();
        assertFalse(create.recorderPlayer.isRecording());
        assertEquals(create.getString(R.string.create_post_idle_msg),
                ((TextView) create.findViewById(R.id.tv_audio_msg)).getText().toString());
    }
}
