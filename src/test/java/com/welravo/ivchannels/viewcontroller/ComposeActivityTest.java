/*
 * Tests ComposeActivity posting to the test API server. open builds the screen from an intent and
 * lets 200 ms of looper time pass. Content is added through shared intents, answers sent back by
 * the gallery, the recorder listener and direct onActivityResult calls. Each posting test presses
 * the post menu item and waits until the screen finishes, then reads the newest post in the store.
 * Other tests check when posting is allowed, which media a video clears, the camera permission
 * flow, and the retry dialog after a failed upload.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.AudioDevices;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static ComposeActivity open(Intent intent) {
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        // 200 ms of looper time let the screen finish the work it queues while starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return compose;
    }

    private static Intent sharedText(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Posting is allowed exactly when the toolbar's post item is enabled.
     */
    private static boolean canPost(Activity compose) {
        return ((Toolbar) compose.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_post).isEnabled();
    }

    /** Picks the file in the gallery that the gallery button opens, as the gallery answers. */
    private static void pickPicture(ComposeActivity compose, File picture) {
        compose.findViewById(R.id.img_btn_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(compose).getNextStartedActivityForResult();
        // The gallery button must start GalleryActivity for a result before its answer can be sent
        // back.
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // Returns the picture path in EXTRA_IMAGE_PATH under IMAGE_REQUEST.
        shadowOf(compose).receiveResult(gallery.intent, AppConstants.IMAGE_REQUEST,
                new Intent().putExtra(AppConstants.EXTRA_IMAGE_PATH, picture.getPath()));
    }

    /**
     * Writes the bytes to a file in the app's cache directory and returns it.
     */
    private static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Posts are appended to the store, so the last one is the newest.
     */
    private static Store.Post last(Posts posts) {
        return posts.store.posts.get(posts.store.posts.size() - 1);
    }

    @Test
    public void sharedTextWithAPictureIsUploadedAsOnePost() throws IOException {
        Posts posts = new Posts(api);
        ComposeActivity compose = open(sharedText("Sunset"));
        byte[] png = GalleryActivityTest.png();
        pickPicture(compose, file("sunset.png", png));

        // The shared text and the picked picture go together in a single post.
        shadowOf(compose).clickMenuItem(R.id.action_post);

        ApiServerRule.idleUntil(compose::isFinishing);
        Store.Post post = last(posts);
        // The post is stored under the signed-in user with kind "i" and the shared text.
        assertEquals(posts.me, post.blogger);
        assertEquals("i", post.kind);
        assertEquals("Sunset", post.text);
        assertArrayEquals(png, posts.store.media(post.pictureUrl.substring(post.pictureUrl.lastIndexOf('/') + 1)).data);
    }

    @Test
    public void aSharedPictureIsUploadedAsAPicturePost() throws IOException {
        Posts posts = new Posts(api);
        Uri picture = Uri.parse("content://gallery/7");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(picture, new ByteArrayInputStream(GalleryActivityTest.png()));
        resolver.setCursor(new BaseCursor() { // the sharing app's provider names the file
            // A cursor whose one row gives "shared.png" for any column, whatever the screen asks
            // for.
            @Override public boolean moveToFirst() { return true; }
            @Override public boolean isNull(int column) { return false; }
            @Override public String getString(int column) { return "shared.png"; }
            @Override public void close() { }
        });
        ComposeActivity compose = open(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, picture));

        shadowOf(compose).clickMenuItem(R.id.action_post);

        ApiServerRule.idleUntil(compose::isFinishing);
        Store.Post post = last(posts);
        assertEquals("i", post.kind);
        byte[] jpeg = posts.store.media(post.pictureUrl.substring(post.pictureUrl.lastIndexOf('/') + 1)).data;
        // The uploaded picture must still decode, with a width of 4.
        assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void postingNeedsContentAndAVideoClearsPictureAndAudio() throws IOException {
        new Posts(api);
        ComposeActivity compose = open(new Intent());
        EditText text = compose.findViewById(R.id.et_compose);
        // With nothing added posting is off; typing turns it on, and clearing the text turns it
        // off again.
        assertFalse(canPost(compose));
        text.setText("Hi");
        assertTrue(canPost(compose));
        text.setText("");
        assertFalse(canPost(compose));

        pickPicture(compose, file("hills.png", GalleryActivityTest.png()));
        AudioDevices.opusClip(RuntimeEnvironment.getApplication().getCacheDir(), 1500);
        // The recording is handed to the screen as if the recorder had just finished a 1500 ms
        // take.
        compose.recorderListener.onRecordingCompleted(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "clip.wav").getPath(), 1500);
        assertNotNull(compose.userPostRequest.getImage_local_path());
        assertNotNull(compose.userPostRequest.getAudio_local_path());
        File video = file("party.mp4", GalleryActivityTest.clip(2));
        // The result comes straight to onActivityResult, with GALLERY_REQUEST as request code and
        // VIDEO_REQUEST as result code.
        compose.onActivityResult(AppConstants.GALLERY_REQUEST, AppConstants.VIDEO_REQUEST,
                new Intent().putExtra(AppConstants.EXTRA_VIDEO_PATH, video.getPath()));

        // Picking a video drops the picture and the audio and keeps only the video, which alone is
        // enough to post.
        assertNull(compose.userPostRequest.getImage_local_path());
        assertNull(compose.userPostRequest.getAudio_local_path());
        assertEquals(video.getPath(), compose.userPostRequest.getVideo_local_path());
        assertTrue(canPost(compose));
    }

    @Test
    public void audioRecordedOverAVideoIsPostedWithTheDefaultPicture() throws IOException {
        Posts posts = new Posts(api);
        ComposeActivity compose = open(new Intent());
        // A video is picked first and audio recorded after it; the post then carries no video, the
        // audio and a default picture.
        compose.onActivityResult(AppConstants.GALLERY_REQUEST, AppConstants.VIDEO_REQUEST, new Intent()
                .putExtra(AppConstants.EXTRA_VIDEO_PATH, file("party.mp4", GalleryActivityTest.clip(2)).getPath()));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        AudioDevices.opusClip(dir, 1500);
        compose.recorderListener.onRecordingCompleted(new File(dir, "clip.wav").getPath(), 1500);

        shadowOf(compose).clickMenuItem(R.id.action_post);

        ApiServerRule.idleUntil(compose::isFinishing);
        Store.Post post = last(posts);
        assertNull(post.videoUrl);
        assertNotNull(post.audioUrl);
        assertNotNull(post.pictureUrl);
    }

    /** After the storage permissions are explained and granted, the camera button opens the camera. */
    @Test
    public void theCameraOpensOnceItsExplainedPermissionsAreGranted() {
        // The screen is opened as a logged-in user.
        AppConstants.setLoggedIn(true);
        ComposeActivity compose = open(new Intent());
        ShadowPackageManager packages = shadowOf(compose.getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers an app that answers ACTION_IMAGE_CAPTURE, so the camera intent has an activity
        // to resolve to.
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
        // Asking for an explanation of the storage permission makes the screen explain it before
        // requesting it.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        compose.findViewById(R.id.img_btn_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(compose).getLastRequestedPermission();
        // Takes the system's permission dialog off the queue, so the next started activity read
        // below is the camera.
        shadowOf(compose).getNextStartedActivity(); // the system's permission dialog
        shadowOf(compose.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // counts as granted.
        compose.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(compose).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedUploadOffersARetry() {
        Posts posts = new Posts(api);
        // An unknown session id makes the upload fail.
        AppConstants.setSessionId("expired");
        ComposeActivity compose = open(sharedText("Hello"));

        shadowOf(compose).clickMenuItem(R.id.action_post);

        String failed = compose.getString(R.string.compose_post_error_title);
        // Waits for an alert whose title is the compose error title.
        ApiServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(compose.isFinishing());
        // Opens a valid session first, so the retry pressed next goes through.
        AppConstants.setSessionId(posts.store.openSession(posts.me));
        // The positive button retries the post; the screen then finishes and the text is stored.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ApiServerRule.idleUntil(compose::isFinishing);
        assertEquals("Hello", last(posts).text);
    }
}
