/*
 * Lets the user capture a photo or a video and returns the resulting file to the caller as the
 * activity result. With no "mediaType" extra it shows photo and video tabs in a ViewPager, and the
 * static mediaType tracks the active tab. With "p" or "v" it shows a single fragment instead. The
 * floating button starts a camera capture: an image goes through ImageCropActivity before it is
 * returned, while a video is first checked for duration and size. Both finish() and back release
 * the lists and the pending post before closing.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapters.MediaPagerAdapter;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.fragments.MediaFragment;
import com.welravo.ivchannels.fragments.PhotoFragment;
import com.welravo.ivchannels.fragments.VideoFragment;
import com.welravo.ivchannels.gallery.GalleryItem;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.pojo.UserPostRequest;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioFileHelper;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageHelper;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {

	private VideoFragment videoFragment;
	private PhotoFragment photoFragment;
	private ViewPager pager = null;
	private TabLayout tabLayout = null;
	private MediaPagerAdapter pagerAdapter = null;
	/**
	 * Set to null by releaseResources, so anything reading them after finish() or back sees null.
	 */
	public ArrayList<GalleryItem> imageList = new ArrayList<GalleryItem>();
	public ArrayList<GalleryItem> videoList = new ArrayList<GalleryItem>();

	private LinearLayout headerBar;
	private FloatingActionButton mediaFab;
	private Drawable photoIcon, videoIcon;
	/**
	 * Static, so it is shared by every instance and outlives this one. "p" means photos and "v"
	 * means videos, and a null value from the intent selects the tabbed layout and is then
	 * replaced with "p". captureMedia uses "i" and "v" instead.
	 */
	public static String mediaType;
	/**
	 * Source and destination of the current crop. inputUri's file is deleted when the crop
	 * returns, and outputUri's file is deleted when the next crop starts.
	 */
	private Uri inputUri = null;
	private Uri outputUri = null;
	public static boolean mediaProfile;
    /**
     * Pending post read from the extra keyed by R.string.userpoststring. It is returned along with
     * a captured video, and RemoveAudioListener may clear its audio.
     */
    public UserPostRequest userPost;

	@Override
	public final void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.gallery_layout);
		photoIcon = AppUtils.getDrawable(this, R.drawable.ic_photo_camera_grey_24px);
		videoIcon = AppUtils.getDrawable(this, R.drawable.ic_videocam_grey_24px);
		mediaType = this.getIntent().getStringExtra("mediaType");
		mediaProfile = this.getIntent().getBooleanExtra("mediaProfile", false);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addOnTabSelectedListener(tabSelectedListener);
		headerBar = (LinearLayout) findViewById(R.id.header_bar);
		mediaFab = (FloatingActionButton) findViewById(R.id.media_fab);
		mediaFab.setColorFilter(ContextCompat.getColor(this, R.color.white));
		mediaFab.setOnClickListener(this);
		// No mediaType means tabbed mode. The header bar holding the tabs is made to wrap its
		// content, and a NullPointerException from missing layout params is ignored so setup
		// continues.
		if (mediaType == null) {
			try {
				headerBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
				headerBar.requestLayout();
			} catch (NullPointerException ne) {
			}
			mediaType = "p";
			setupToolbar(false, true, true, true, 0,
					getString(R.string.gallery));
			pager = (ViewPager) findViewById(R.id.pager);
			String[] TITLES = new String[] {
					getResources().getString(R.string.photo),
					getResources().getString(R.string.video) };
			videoFragment = new VideoFragment();
			videoFragment.setRetainInstance(true);
			photoFragment = new PhotoFragment();
			photoFragment.setRetainInstance(true);
			pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
			// The photo fragment is added first and the video fragment second, matching positions
			// 0 and 1 in tabSelectedListener.
			pagerAdapter.addFragment(photoFragment, TITLES[0]);
			pagerAdapter.addFragment(videoFragment, TITLES[1]);
			pager.setAdapter(pagerAdapter);
			tabLayout.setupWithViewPager(pager);
			mediaFab.setImageDrawable(photoIcon);
		} else if (mediaType.equals("p")) {
			showFragment(getString(R.string.photos), new PhotoFragment());
			mediaFab.setImageDrawable(photoIcon);
		} else if (mediaType.equals("v")) {
			showFragment(getString(R.string.videos), new VideoFragment());
			mediaFab.setImageDrawable(videoIcon);
		}
        userPost = getIntent().getParcelableExtra(getString(R.string.userpoststring));
	}

    /**
     * Drops the lists and the pending post, then asks AppUtils and the VM to free memory. It is
     * called from both finish() and onBackPressed().
     */
    private void releaseResources() {
        imageList = null;
        videoList = null;
        userPost = null;
        AppUtils.releaseMemory(getApplicationContext());
        System.gc();
    }

    /**
     * Single-media mode: sets the toolbar title, hides the tab bar if there is one, and replaces
     * whatever is in mainFrame with the given fragment.
     */
    private void showFragment(String title, MediaFragment fragment) {
        setupToolbar(false, true, true, true, title);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.mainFrame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String message = null;
            if (requestCode == AppConstants.REQUEST_VIDEO_CAPTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri videoUri = data.getData();
                    if (videoUri != null && videoUri.getPath() != null) {
                        long videoDuration = AppUtils.getVideoDuration(videoUri.getPath());
                        // A video whose getVideoDuration value is under 1000 is rejected with a
                        // message, and the screen stays open.
                        if (videoDuration < 1000)
                            showMessage(getString(R.string.video_min_duration_message));
                        else {
                                File videoFile = new File(videoUri.getPath());
                                // The limit is 20 * 1024 * 1024 = 20,971,520 bytes. A 25 MB file
                                // (26,214,400 bytes) shows the size message and returns without
                                // setting a result.
                                if (videoFile.length() > (20 * 1024 * 1024)) {
                                    String videoSizeMessage = getString(R.string.video_capture_size_more_then_20mb);
                                    showMessage(videoSizeMessage);
                                    return;
                                }
                                String name = AppUtils.getFileName(videoUri.getPath());
                                String videoThumbPath = AppUtils.getThumbnailPath("i", name);
                                Intent intent = new Intent();
                                intent.putExtra(getString(R.string.userpoststring), userPost);
                                intent.putExtra(AppConstants.EXTRA_VIDEO_PATH, videoUri.getPath());
                                intent.putExtra(AppConstants.EXTRA_VIDEO_THUMB_PATH, videoThumbPath);
                                // The request code doubles as the result code, so the caller tells
                                // a video result from an image result by resultCode. The pending
                                // post is returned together with the video and thumbnail paths.
                                setResult(AppConstants.REQUEST_VIDEO_CAPTURE, intent);
                                finish();
                        }
                    } else
                        message = getString(R.string.video_capture_failed);
                } else if (resultCode == Activity.RESULT_CANCELED)
                    message = getString(R.string.cancel_video_capture);
                else
                    message = getString(R.string.video_capture_failed);
            } else if (requestCode == AppConstants.REQUEST_IMAGE_CAPTURE) {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // A captured image is not returned directly: it goes to ImageCropActivity and
                    // comes back here as REQUEST_IMAGE_CROP.
                    startImageCrop(uri);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    message = getString(R.string.cancel_image_capture);
                } else {
                    message = getString(R.string.image_capture_failed);
                }
            } else if (requestCode == AppConstants.REQUEST_IMAGE_CROP) {
                // The captured source image is deleted as soon as the crop screen returns,
                // whatever its result, because only the cropped output is handed back.
                if (inputUri != null) {
                    AppUtils.deleteFile(inputUri.getPath());
                }
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = data.getData();
                    String imagePath = resultUri.getPath();
                    // The crop screen puts its crop URI in data. The path is passed back only if a
                    // file exists there, and it goes out under result code REQUEST_IMAGE_CAPTURE.
                    if (AppUtils.fileExists(imagePath)) {
                        Intent intent = new Intent();
                        intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imagePath);
                        setResult(AppConstants.REQUEST_IMAGE_CAPTURE, intent);
                        finish();
                    } else {
                        message = getString(R.string.file_not_found);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    message = getString(R.string.cancel_image_crop);
                } else {
                    message = getString(R.string.image_crop_failed);
                }
            }
            if (message != null) {
                MessageHelper.showMessage(this, message);
            }
        } catch (OutOfMemoryError e) {
            AppUtils.handleOutOfMemory(this, false);
        }
    }

    @Override
    public void finish() {
        releaseResources();
        super.finish();
    }

    /**
     * Takes "i" for an image or "v" for a video, and any other value does nothing. A capture that
     * throws reports an unsupported camera through showMessageIfResumed. Otherwise the result
     * arrives later in onActivityResult.
     */
    final void captureMedia(String mediaType) {
        try {
            switch (mediaType) {
                case "i": {
                    try {
                        AppUtils.captureImage(this, mediaProfile);
                    } catch (Exception ex) {
                        showMessageIfResumed(getString(R.string.error_message_camera_unsupported));
                    }
                    break;
                }
                case "v": {
                    try {
                        AppUtils.captureVideo(this);
                    } catch (Exception ex) {
                        showMessageIfResumed(getString(R.string.error_message_camera_video_unsupported));
                    }
                    break;
                }
            }
        } catch (OutOfMemoryError e) {
            AppUtils.handleOutOfMemory(this, false);
        }
    }

    /**
     * Deletes any earlier crop output file, derives a new output path from the input path with
     * createMediaPath, and starts ImageCropActivity. The three extra keys must match the ones that
     * activity reads. Both URIs are stored so onActivityResult can delete the input afterwards.
     */
    public final void startImageCrop(Uri inputUri) {
        try {
            if (outputUri != null) {
                AppUtils.deleteFile(outputUri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.inputUri = inputUri;
        outputUri = Uri.fromFile(new File(AppUtils.createMediaPath("i", inputUri.getPath())));
        Intent intent = new Intent(GalleryActivity.this, ImageCropActivity.class);
        intent.putExtra("KeyImageInputUri", inputUri);
        intent.putExtra("KeyImageOutputUri", outputUri);
        intent.putExtra("KeyImageIsProfile", mediaProfile);
        startActivityForResult(intent, AppConstants.REQUEST_IMAGE_CROP);
    }

    /**
     * Keeps the pager, the static mediaType and the button icon in step with the selected tab:
     * position 0 is photos ("p") and position 1 is videos ("v").
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            pager.setCurrentItem(tab.getPosition());
            if (tab.getPosition() == 0) {
                mediaType = "p";
                mediaFab.setImageDrawable(photoIcon);

            } else if (tab.getPosition() == 1) {
                mediaType = "v";
                mediaFab.setImageDrawable(videoIcon);
            }
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
        }

    };

    @Override
    public void onBackPressed() {
        releaseResources();
        super.onBackPressed();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes straight to finish(), which releases resources. Returning true
		// consumes the key, so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.media_fab) {
			// On the photos tab the button captures an image. Otherwise, if the pending post has a
			// recorded audio path, a confirm dialog appears before any video capture. With no post
			// or no audio path, video capture starts directly.
			if (mediaType.equals("p"))
				captureMedia("i");
			else if (userPost != null && !AppUtils.isEmpty(userPost.getAudio_local_path()))
				// A video replaces the post's recorded audio: ask before removing it.
				DialogUtils.showConfirmDialog(this, getString(R.string.do_you_want_remove_audio),
						getString(R.string.yes), getString(R.string.cancel), new RemoveAudioListener(this));
			else
				captureMedia("v");
		}
	}

    /**
     * On confirm, removes the audio files recorded for the pending post.
     */
    private static final class RemoveAudioListener implements ConfirmDialogListener {

        final GalleryActivity activity;
        final boolean recaptureVideo;

        RemoveAudioListener(GalleryActivity activity) {
            this.activity = activity;
            this.recaptureVideo = false;
        }

        @Override
        public final void onConfirm(DialogInterface dialog) {
            // Works out the converted path from the audio path, deletes each of the two files only
            // if it exists, then clears the post's audio path and duration so the post no longer
            // carries audio.
            if (activity.userPost != null) {
                String audioPath = activity.userPost.getAudio_local_path();
                String transPath = AudioFileHelper.getConvertedPath(audioPath);
                if (AppUtils.fileExists(audioPath)) {
                    AppUtils.deleteFile(audioPath);
                }
                if (AppUtils.fileExists(transPath)) {
                    AppUtils.deleteFile(transPath);
                }
                activity.userPost.setAudio_local_path(null);
                activity.userPost.setAudio_vidio_duration(null);
            }
            if (recaptureVideo) {
                activity.captureMedia("v");
            }
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Cancel only closes the dialog: the audio and the post stay as they were, and no
            // capture starts.
            dialog.dismiss();
        }
    }
}
