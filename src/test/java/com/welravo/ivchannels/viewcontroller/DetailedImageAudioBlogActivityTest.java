/*
 * Opens an image post that has a voice clip from the feed into its detail screen. It checks the
 * caption, like count, audio download and double-tap zoom, with the local server from
 * ApiServerRule serving the media. audioUrl() encodes a real Opus clip and registers it in the
 * server's store under a generated id. The second test points at a media id the store never
 * received, which drives the download-error path. The TemporaryFolder rule holds the WAV and Opus
 * files for one test and removes them afterwards.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.TouchImageView;
import com.welravo.opus.codec.OpusConverter;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailedImageAudioBlogActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A second of a 440 Hz tone as the stand-in serves an uploaded voice clip (Opus). */
    private String audioUrl() throws Exception {
        File wav = folder.newFile("clip.wav");
        File opus = folder.newFile("clip.iv");
        try (OutputStream out = new FileOutputStream(wav)) {
            OpusConverter.writeWavHeader(out, 16000, 1, 32000);
            // Each sample is sin(2π·440·i/16000) scaled to amplitude 8000, well inside the signed
            // 16-bit range; for example, i = 0 gives 0. The low byte is written before the high
            // byte, as little-endian PCM stores it, so the 16000 samples make 32000 bytes of data.
            for (int i = 0; i < 16000; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
                out.write(s & 0xff);
                out.write(s >> 8 & 0xff);
            }
        }
        // Encoding must succeed. The Opus bytes are then stored with type audio/ogg, and the
        // returned id is appended to the loopback server's /vb/media/ path.
        assertTrue(OpusConverter.encode(wav.getPath(), opus.getPath()));
        return "http://127.0.0.1:" + api.server.getPort() + "/vb/media/"
                + api.server.store.putMedia("audio/ogg", Files.readAllBytes(opus.toPath()));
    }

    @Test
    public void showsThePictureZoomableAndPlaysTheAudioFromTheServer() throws Exception {
        Posts posts = new Posts(api);
        Store.Post post = posts.store.addPost(posts.bob, "i", "A picture that speaks");
        post.audioUrl = audioUrl();
        post.audioDuration = 1;
        post.likes.add(posts.ann.id);
        MainActivity main = Posts.openFeed();
        // Tapping the image in the first feed row starts the detail screen. Posts.next(main) takes
        // that started intent, so the detail activity is built exactly as the feed requested it.
        Posts.rows(main).get(0).findViewById(R.id.iv_image_annotation).performClick();
        DetailedImageAudioBlogActivity detail = Robolectric.buildActivity(DetailedImageAudioBlogActivity.class,
                Posts.next(main)).setup().get();

        assertEquals("A picture that speaks", ((TextView) detail.findViewById(R.id.tv_text_annotation)).getText().toString());
        assertEquals(1, ((LSCView) detail.findViewById(R.id.lsc_view)).getLikeCount());
        BlogsItemData blog = detail.blogData;
        // Waits until the local copy of the clip is larger than 16000 × 2 = 32000 bytes, the size
        // of the raw samples written above.
        ApiServerRule.idleUntil(() -> new File(blog.getAudioLocalUrl()).length() > 16000 * 2);

        TouchImageView picture = detail.findViewById(R.id.tiv_content);
        float before = matrix(picture)[Matrix.MSCALE_X];
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point, 100 ms apart and each 20 ms long, form a double
        // tap. It must scale the image matrix's horizontal factor to five times its fitted value,
        // within 0.01.
        for (int i = 0; i < 2; i++) {
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(before * 5, matrix(picture)[Matrix.MSCALE_X], 0.01);
        // (50, 50) is in the margin above the fitted picture; zoomed, the picture still reaches the top.
        assertEquals(0, matrix(picture)[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void anAudioThatCannotBeFetchedCanBeTriedAgain() {
        Posts posts = new Posts(api);
        Store.Post post = posts.store.addPost(posts.bob, "i", "A picture that speaks");
        post.audioUrl = "http://127.0.0.1:" + api.server.getPort() + "/vb/media/gone";
        post.audioDuration = 1;
        MainActivity main = Posts.openFeed();
        Posts.rows(main).get(0).findViewById(R.id.iv_image_annotation).performClick();
        DetailedImageAudioBlogActivity detail = Robolectric.buildActivity(DetailedImageAudioBlogActivity.class,
                Posts.next(main)).setup().get();

        // The missing media id makes the download fail. Once the error message shows, the play
        // button must be visible again and the spinner gone, so the audio can be tried again.
        ApiServerRule.idleUntil(() -> SignIn.shows(detail, SignIn.string(R.string.error_msg_audio_download)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_play_pause).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pb_loading).getVisibility());
    }

    /**
     * Copies the nine values of the view's current image matrix, indexed by constants such as
     * Matrix.MSCALE_X and Matrix.MTRANS_Y.
     */
    private static float[] matrix(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }
}
