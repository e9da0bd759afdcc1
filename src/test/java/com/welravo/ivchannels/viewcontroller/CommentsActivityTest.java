/*
 * Tests CommentsActivity against the test API server: paging of comments, the like summary,
 * sending text and audio comments, the emoji keyboard, and playback of audio comments. Each test
 * stores a post by ann in setUp and then opens the screen through open, which waits until one of
 * the two progress views is gone. Later checks read the activity's comments list, its views and
 * the server store. Recording tests stop Choreographer frames while the recorder runs and advance
 * both the looper clock and real time together. The controller is kept so a test can pause and
 * resume the screen.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.AudioDevices;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.LSCModel;
import com.welravo.ivchannels.utils.AppAudioPlayer;
import com.welravo.ivchannels.utils.AppAudioRecorder;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioFileHelper;
import com.welravo.ivchannels.utils.AudioPlayer;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    private Posts posts;
    private Store.Post post;
    /**
     * Holds the last screen built by open, so lifecycle calls such as pause and resume reach that
     * screen.
     */
    private ActivityController<CommentsActivity> controller;

    @Before
    public void setUp() {
        posts = new Posts(api);
        post = posts.post(posts.ann, "Say something");
    }

    /** The post's comments screen, as a post's comment action opens it, with its first page in. */
    private CommentsActivity open() {
        // Builds the extra from the post's id and its blogger's id, with type "t" and no further
        // data, like a text post's comment action.
        return open(new BlogsItemData(post.id, post.blogger.id, "t", null));
    }

    private CommentsActivity open(BlogsItemData blog) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("blog_data", blog);
        controller = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
        CommentsActivity screen = controller.get();
        // The first page counts as loaded when either progress view is gone.
        ApiServerRule.idleUntil(() -> screen.findViewById(R.id.ll_progress_status).getVisibility() == View.GONE
                || screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Reads the comment texts in the order the screen keeps them, oldest first.
     */
    private static List<String> texts(CommentsActivity screen) {
        List<String> texts = new ArrayList<>();
        for (LSCModel comment : screen.comments) {
            texts.add(comment.getComments());
        }
        return texts;
    }

    /** Lets ms milliseconds pass, on the main looper's clock and at least as long in real time. */
    private static void runFor(int ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (int ran = 0; ran < ms; ran += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Sleeps only the rest of the step: if 70 ms of real time have passed when ran is 0,
            // the target of 50 ms is already met and the sleep is 0.
            Thread.sleep(Math.max(0, ran + 50 - (System.currentTimeMillis() - start)));
        }
    }

    @Test
    public void pagesOfCommentsComeOldestFirstWithOlderOnesInFront() {
        // Seven comments, c1 to c7, are stored in order, oldest first.
        for (int i = 1; i <= 7; i++) {
            api.server.store.addComment(post, posts.bob, "t", "c" + i, null, 0);
        }
        CommentsActivity screen = open();
        // Only the newest five come on the first page, still oldest first, and the "view all" row
        // is shown because more remain.
        assertEquals(List.of("c3", "c4", "c5", "c6", "c7"), texts(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_view_all).getVisibility());

        // The older comments are put in front, and the "view all" row goes once all seven are in.
        screen.findViewById(R.id.ll_view_all).performClick();
        ApiServerRule.idleUntil(() -> screen.comments.size() == 7);
        assertEquals(List.of("c1", "c2", "c3", "c4", "c5", "c6", "c7"), texts(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_view_all).getVisibility());
    }

    @Test
    public void likeRowSumsUpTheLikes() {
        BlogsItemData blog = new BlogsItemData(post.id, post.blogger.id, "t", null);
        // A count of 3 that includes the user's own like is shown as "You and 2 people", the count
        // minus one.
        blog.setLikeCnt(3);
        blog.setSelfLiked(true);
        CommentsActivity screen = open(blog);
        assertEquals("You and 2 people liked this post",
                ((TextView) screen.findViewById(R.id.tv_like_count)).getText().toString());
    }

    @Test
    public void textCommentShowsAtOnceAndIsSent() {
        CommentsActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_comment_message)).setText("  Nice one ");
        screen.findViewById(R.id.tv_comment_send).performClick();
        // The comment is in the list right after the tap, before the server has replied.
        assertEquals(List.of("Nice one"), texts(screen));

        // The action bar title changes to "1 Comment" once the server has accepted it, so the test
        // waits for that.
        ApiServerRule.idleUntil(() -> "1 Comment".contentEquals(screen.getSupportActionBar().getTitle()));
        assertEquals("Nice one", post.comments.get(0).text);
        assertEquals(1, AppUtils.getCachedBlog().getCommentCnt());
        assertEquals(List.of("Nice one"), texts(screen));
    }

    @Test
    public void failedCommentIsRemovedByItsTemporaryId() {
        CommentsActivity screen = open();
        // The post is removed on the server after the screen opens, so the send fails.
        api.server.store.removePost(post);
        ((EditText) screen.findViewById(R.id.et_comment_message)).setText("Too late");
        screen.findViewById(R.id.tv_comment_send).performClick();
        // The comment is shown at once; it goes again when the failure comes back, and a message
        // explains why.
        assertEquals(1, screen.comments.size());
        ApiServerRule.idleUntil(() -> screen.comments.isEmpty());
        assertTrue(SignIn.shows(screen, "This post has been removed."));
    }

    @Test
    public void blankCommentIsRefused() {
        CommentsActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_comment_message)).setText("   ");
        screen.findViewById(R.id.tv_comment_send).performClick();
        // Spaces only count as blank: an error is shown and nothing is added.
        assertTrue(SignIn.shows(screen, SignIn.string(R.string.err_blank_comment_message)));
        assertTrue(screen.comments.isEmpty());
    }

    @Test
    public void emojiKeyboardTypesAndDeletes() {
        CommentsActivity screen = open();
        EditText input = screen.findViewById(R.id.et_comment_message);
        android.widget.GridView keys = (android.widget.GridView) screen.getSupportFragmentManager()
                .findFragmentById(R.id.ek_keyboard).getView();
        // The first grid item types its emoji into the comment field.
        keys.performItemClick(null, 0, 0);
        assertEquals("\uD83D\uDE00", input.getText().toString());
        // The last grid item deletes, removing the whole emoji and not just half of its surrogate
        // pair.
        keys.performItemClick(keys, keys.getCount() - 1, 0);
        assertEquals("", input.getText().toString());
    }

    /** Records a take of 1.2 s in the recorder panel, up to its player. */
    private static void recordInThePanel(CommentsActivity screen) throws InterruptedException {
        ShadowChoreographer.setPaused(true); // while the recorder's pulse runs, frames only as the clock goes
        screen.findViewById(R.id.iv_comment_record).performClick();
        AppAudioRecorder recorder = screen.findViewById(R.id.app_audio_recorder);
        assertTrue(recorder.isRecording());
        // 1.2 s on both the looper clock and real time make the take's length.
        runFor(1200);
        recorder.getRecordButton().performClick();
        assertFalse(recorder.isRecording());
        ShadowChoreographer.setPaused(false);
        // With frames running again, 600 ms let the panel switch from recording to its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void recordedCommentIsEncodedAndUploaded() throws Exception {
        AudioDevices.microphone();
        CommentsActivity screen = open();
        recordInThePanel(screen);
        // This button sends the recorded take as a comment.
        screen.findViewById(R.id.app_audio_recorder_player_btn3).performClick();

        // "a" is the type given to audio comments, against "t" for text ones.
        assertEquals("a", screen.comments.get(0).getCommentsType());
        String wav = screen.comments.get(0).getBlogCommentVbcLocalUri();
        // The local WAV file must last at least one second.
        assertTrue(AppUtils.getMediaDuration(wav) >= 1000);
        ApiServerRule.idleUntil(() -> post.comments.size() == 1);
        Store.Comment sent = post.comments.get(0);
        assertEquals("a", sent.type);
        assertTrue(sent.seconds >= 1);
        // The media id is the last path segment of the upload URL.
        byte[] clip = api.server.store.media(sent.mediaUrl.substring(sent.mediaUrl.lastIndexOf('/') + 1)).data;
        // The clip kept by the server must start with the four ASCII bytes "OPUS" and be under a
        // quarter of the WAV file's size.
        assertTrue(new String(clip, 0, 4, "US-ASCII").equals("OPUS") && clip.length < new File(wav).length() / 4);
    }

    @Test
    public void recordedTakePlaysAndPausesInThePanel() throws Exception {
        AudioDevices.microphone();
        // Every media source reports 1200 ms, the length of the recorded take.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
        CommentsActivity screen = open();
        recordInThePanel(screen);
        TextView label = screen.findViewById(R.id.app_audio_recorder_player_ind_msg);
        screen.audioRecorderPlayer.setPlaying(true);
        assertTrue(AppAudioPlayer.isAudioPlaying());
        assertEquals(SignIn.string(R.string.playing), label.getText().toString());
        screen.audioRecorderPlayer.setPlaying(false);
        assertFalse(AppAudioPlayer.isAudioPlaying());
        assertEquals(SignIn.string(R.string.paused), label.getText().toString());
    }

    @Test
    public void tooShortRecordingIsRefused() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.wav");
        clip.createNewFile();
        CommentsActivity screen = open();
        // One millisecond under the minimum: the file is deleted, no comment is added and a dialog
        // explains why.
        screen.recorderCallback.onRecordingCompleted(clip.getPath(), AppUtils.minRecordDurationMs - 1);
        assertFalse(clip.exists());
        assertTrue(screen.comments.isEmpty());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(SignIn.string(R.string.error_msg_record_duration),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void audioCommentIsDownloadedAndPlayedUntilACallAPauseOrAScroll() throws Exception {
        byte[] clip = AudioDevices.opusClip(RuntimeEnvironment.getApplication().getCacheDir(), 2000);
        // The clip is served by the test API server, so the screen has to download it before it
        // can play it.
        String url = "http://127.0.0.1:" + api.server.getPort() + "/vb/media/" + api.server.store.putMedia("audio/opus", clip);
        Store.Comment comment = api.server.store.addComment(post, posts.bob, "a", "", url, 2);
        // Four long text comments below the audio one make the list tall enough for a scroll of
        // 5000 pixels to push the audio row off screen.
        for (int i = 0; i < 4; i++) {
            api.server.store.addComment(post, posts.bob, "t", "long ".repeat(60), null, 0);
        }
        // The WAV path where the downloaded clip of this comment is expected to end up.
        String wav = AudioFileHelper.getWavPath(AppUtils.getCommentAudioFile(comment.id, posts.bob.id, post.id, ".iv").getPath());
        AudioDevices.playable(wav, 2000);
        CommentsActivity screen = open();
        View play = ((RecyclerView) screen.findViewById(R.id.rv_comment)).getChildAt(0).findViewById(R.id.iv_play_pause);
        play.performClick();
        ApiServerRule.idleUntil(AudioPlayer::isPlaying);
        // The decoded file must last 2000 ms, within 40 ms either way.
        assertEquals(2000, AppUtils.getMediaDuration(wav), 40);

        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback; the call is then ended so the next steps can play again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "9810000009");
        assertFalse(AudioPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        play.performClick();
        assertTrue(AudioPlayer.isPlaying());
        // Pausing the activity stops playback.
        controller.pause();
        assertFalse(AudioPlayer.isPlaying());

        controller.resume();
        play.performClick();
        assertTrue(AudioPlayer.isPlaying());
        ((RecyclerView) screen.findViewById(R.id.rv_comment)).scrollBy(0, 5000);
        assertFalse(AudioPlayer.isPlaying());
    }
}
