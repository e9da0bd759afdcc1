/*
 * Opens the video dialog with a post carrying a video URL and checks that the player starts
 * preparing, with its VideoView given that same path.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(RobolectricTestRunner.class)
public class VideoDialogActivityTest {

    @Test
    public void theVideoOfThePostStartsInAndroidsPlayer() {
        BlogsItemData blog = new BlogsItemData(7L, 1001L, "v", null);
        blog.setVideoServerUrl("http://127.0.0.1:9/vb/media/3");
        VideoDialogActivity dialog = Robolectric.buildActivity(VideoDialogActivity.class,
                new Intent().putExtra("blog_data", blog)).setup().get();

        JCVideoPlayerStandard player = dialog.findViewById(R.id.video_view);
        // Right after setup the player is already preparing, without any tap.
        assertEquals("preparing", JCVideoPlayerStandard.CURRENT_STATE_PREPARING, player.currentState);
        // The player's VideoView is the first child of its texture container.
        VideoView video = (VideoView) player.textureViewContainer.getChildAt(0);
        assertEquals("http://127.0.0.1:9/vb/media/3", shadowOf(video).getVideoPath());
    }
}
