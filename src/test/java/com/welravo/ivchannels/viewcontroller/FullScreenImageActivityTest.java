/*
 * Opens the full-screen image viewer on a PNG stored on the local server. It waits until Picasso
 * has placed its drawable in the image view, then checks that the action bar title comes from the
 * image_title extra.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void thePictureFromTheServerFillsTheScreen() {
        String id = api.server.store.putMedia("image/png", GalleryActivityTest.png());
        FullScreenImageActivity screen = Robolectric.buildActivity(FullScreenImageActivity.class, new Intent()
                .putExtra("image_title", "Ann").putExtra("image_url", "https://channels.example/vb/media/" + id)
                .putExtra("image_type", true)).setup().get();
        ImageView image = screen.findViewById(R.id.full_image_view);

        // Picasso hands its pictures to the screen in batches, a little later: let that time pass
        ApiServerRule.idleUntil(() -> {
            // Each check first advances the main looper by 250 ms. The drawable is matched by its
            // class's simple name rather than by its type.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "PicassoDrawable".equals(image.getDrawable().getClass().getSimpleName());
        });
        assertEquals("Ann", screen.getSupportActionBar().getTitle());
    }
}
