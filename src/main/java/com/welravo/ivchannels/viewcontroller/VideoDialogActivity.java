/*
 * Plays the video of a BlogsItemData passed as the "blog_data" extra in a JCVideoPlayerStandard,
 * with a preview thumbnail and a shared-element transition. setupContent reads the data, finishes
 * if it is missing, loads the thumbnail, sets the video URL and starts playback. pausePlayer is
 * shared by onPause and the phone-call listener, and onDestroy releases all players.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoDialogActivity extends BaseActivity {

    private JCVideoPlayerStandard videoPlayer;

    private BlogsItemData blogData;
    /**
     * Pauses by simulating a tap on the start button, which toggles playback. It acts only in the
     * playing state, so a second call cannot resume the video. show restores the thumbnail, which
     * is used when the activity pauses but not during calls.
     */
    private void pausePlayer(boolean show) {
        // state 2: playing
        if(videoPlayer != null
                && videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            videoPlayer.startButton.performClick();
            if(show) {
                videoPlayer.thumbImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void setupContent(Bundle savedInstanceState) {

        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.video_background)));
        setContentView(R.layout.layout_video_dialog);
        // A wrong or missing extra leads to finish, but execution carries on, so the null check
        // below returns before any view is touched.
        try { Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra("blog_data")) {
                    blogData = (BlogsItemData) intent.getExtras().getSerializable("blog_data");
                }
            }
        } catch(ClassCastException | NullPointerException e) {
            e.printStackTrace();
            finish();
        }

        if(blogData == null) {
            finish();
            return;
        }

         videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.video_view);
        // On Lollipop and later the thumbnail gets the shared transition name and the window uses
        // the inflated transition for entering and leaving.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(videoPlayer != null) {
                videoPlayer.thumbImageView.setTransitionName(AppConstants.VIDEO_TRANSITION_NAME);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transation);
                getWindow().setSharedElementEnterTransition(transition);
                getWindow().setSharedElementExitTransition(transition);
            }
        }

        final String url;
        ImageView imageView;
        Picasso.Priority priority = Picasso.Priority.HIGH;
        int width;
        int height;

        // The thumbnail prefers the web preview URL and its size, and falls back to the server
        // image. If both are empty, no thumbnail is loaded.
        if(!AppUtils.isNullOrEmpty(blogData.getImageWebPreviewUrl())) {
            url = blogData.getImageWebPreviewUrl();
            imageView = videoPlayer.thumbImageView;
            width = blogData.getImageWebPreviewWidth();
            height = blogData.getImageWebPreviewHeight();
            AppUtils.loadImage(url,imageView,priority,
                    R.drawable.ic_empty_bg_image,R.drawable.ic_empty_bg_image,false,width,height);
        } else {
            if(!AppUtils.isNullOrEmpty(blogData.getImageServerUrl())) {
                url = blogData.getImageServerUrl();
                imageView = videoPlayer.thumbImageView;
                width = blogData.getImageWidth();
                height = blogData.getImageHeight();
                AppUtils.loadImage(url,imageView,priority,
                        R.drawable.ic_empty_bg_image,R.drawable.ic_empty_bg_image,false,width,height);
            }
        }

        videoPlayer.titleTextView.setVisibility(View.GONE);
        // Hands the player the video URL with an empty title; the title view was hidden just
        // above.
        videoPlayer.setUp(blogData.getVideoServerUrl(),0,"");

        // states: 1 preparing, 0 normal, 7 error
        if(videoPlayer != null && videoPlayer.currentState != JCVideoPlayer.CURRENT_STATE_PREPARING
                && (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL
                || videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_ERROR)) {
            // Starts playback automatically by simulating a start tap, but only when the player is
            // idle or in error, not while it is already preparing.
            videoPlayer.startButton.performClick();
        }

    }

    @Override
    public void onBackPressed() {
        if(videoPlayer != null) {
            videoPlayer.thumbImageView.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Static call that releases all players, not only this one, before the activity goes away.
        JCVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The thumbnail is shown again so the paused screen displays the preview rather than a
        // frozen frame.
        pausePlayer(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered on each resume. A ringing or answered call pauses the video without
            // showing the thumbnail, and unplugging a headset does nothing.
            setCallListener(new CallListener() {
                @Override
                public final void onHeadsetUnplugged() {
                }

                @Override
                public final void onCallRinging(String calledFrom) {
                    pausePlayer(false);
                }

                @Override
                public final void onCallStarted(String callerNum) {
                    pausePlayer(false);
                }
            },false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
