/*
 * Drives the post-composition screen, where the user types text and may attach one picture, one
 * recorded audio clip (optionally paired with the picture) or one video, then uploads them
 * together as a single post. All state lives in the UserPostRequest. Its text, image, audio and
 * video paths are set by the text watcher, the recorder listener, share intents, permission
 * callbacks and activity results. Each change is followed by refreshAll or refreshMediaView, which
 * rebind the ImageAudioHolder and VideoHolder previews, re-apply the length filter and enable or
 * disable the post menu item. Attaching a video clears image and audio, while attaching an image
 * or recording audio drops the video. Submitting hands the request to PostUploader, which this
 * activity observes; its update callback closes the progress UI and either finishes or offers a
 * retry.
 */
package com.welravo.ivchannels.viewcontroller;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.TooltipCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.permission.runtime.core.PermissionChecker;
import com.permission.runtime.core.Permissions;
import com.permission.runtime.core.callback.PermissionCallbacks;
import com.permission.runtime.core.callback.PermissionRequest;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.adapter.DefaultImages;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.network.PostUploader;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.UserPostRequest;
import com.welravo.ivchannels.utils.AdjustableImageView;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioFileHelper;
import com.welravo.ivchannels.utils.ChannelsAudioRecorderPlayer;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.utils.NewAudioWithHorizontalProgress;
import com.welravo.ivchannels.utils.UploadProgressDialog;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;
import com.welravo.opus.codec.OpusConverter;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * Viewcontroller class for the blog writing screen. User can compose a blog post by, <BR>
 * a. Simply only writing text. <BR>
 * b. Annotate any text with captured photo or chosen photo from gallery. Also annotate
 * with audio.<BR>
 * c. Capture photo, video recording or recording audio.
 * */
public class ComposeActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, Observer {
    /**
     * Integer codes naming which attachment a remove confirmation concerns; only IMAGE_AUDIO and
     * VIDEO have a branch in confirmRemoveAttachment, the others reach its empty default.
     */
    static final class AttachmentType {
        public static final int IMAGE = 1, AUDIO = 2, VIDEO = 3, IMAGE_AUDIO = 4;

        /**
         * Pure constant holder; nothing in this file creates an instance.
         */
        protected AttachmentType() {
        }
    }

    /**
     * The {@link EditText} where user will type the blog post
     * */
    EditText composeEditText;
    /** Data model for composing the blog post */
    UserPostRequest userPostRequest = new UserPostRequest();

    /**
     * A custom view which keeps handle for recording and playback of audio for the blog
     * post being composed.
     * */
    ChannelsAudioRecorderPlayer audioRecorderPlayer;

    /**
     * File name under which nextDefaultImage saves the current default picture;
     * annotationImageFile points at the same name inside AppUtils.IMAGE_DIR.
     */
    private static final String annotationImageName = "img_default_image_annotation.jpg";
    /**
     * The default annotation picture, used as the preview and as the uploaded image whenever audio
     * is recorded without a chosen image.
     */
    private File annotationImageFile = new File(AppUtils.IMAGE_DIR,
            annotationImageName);
    /**
     * Row holding the camera, video and gallery buttons; updateMediaControls hides it once audio,
     * video or over-limit text is present, and dims its buttons when only an image is attached.
     */
    LinearLayout bottomToggleLayout;
    private LinearLayout contentViewRoot;
    private Context context;
    CoordinatorLayout coordinatorRoot;
    private ScrollView scrollView;
    private FloatingActionButton mediaHandlerFab;
    /**
     * Banner slid in from the top when the text passes maxTextWithAttachLength; the close button
     * slides it out again.
     */
    private RelativeLayout textLimitLayout;
    /**
     * Null until onCreateOptionsMenu runs, which is why updatePostMenu checks it before enabling.
     */
    private MenuItem postMenuItem;
    /**
     * setupContent registers this activity as the uploader's observer, so update receives the
     * upload outcome.
     */
    private PostUploader postUploader = new PostUploader();
    public View audioLayoutRoot, videoLayoutRoot;

    /**
     * Resource-defined limits: the first applies whenever any media is attached and also drives
     * the banner, the preview hiding and the bottom row; the second applies only to text-only
     * posts, see refreshMediaView.
     */
    private int maxTextWithAttachLength, maxTextOnlyLength;

    private ImageButton closeTextLimitButton, cameraButton, videoButton,
            galleryButton;

    /**
     * Static, so the rotation through DefaultImages.IMAGES continues across activity instances;
     * starting at -1 makes the first nextDefaultImage call pick index 0.
     */
    private static int annotationImageIndex = -1;
    /**
     * textLimitShown is only ever set to true, so the banner animates in from the watcher at most
     * once per activity even if the text shrinks and grows again; audioPrepared marks that the
     * annotation player already has its model and is reset by clearAudio.
     */
    private boolean textLimitShown = false, audioPrepared;
    /**
     * copiedImagePath is the first copy taken straight from a shared Uri; imagePath is the copy of
     * the orientation-corrected MediaStore entry that becomes the post image.
     */
    private String imagePath, copiedImagePath;

    /**
     * Working directory handed to PostUploader.uploadPost on every submit.
     */
    private final String cacheDirPath = AppUtils.getCacheDirPath();
    ImageAudioHolder imageAudioHolder;
    private VideoHolder videoHolder;
    /**
     * Orientation-corrected bitmap of the most recently shared image.
     */
    private Bitmap currentBitmap;

    /**
     * Mirrors every edit into userPostRequest and re-evaluates controls and the post menu, showing
     * the limit banner the first time the length passes maxTextWithAttachLength.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Reads the whole field rather than the changed slice, so the stored annotation always
            // equals the full current text.
            final String text = ComposeActivity.this.composeEditText.getText()
                    .toString();
            ComposeActivity.this.userPostRequest.setText_annotation(text);
            final int reachedSize = text.length();
            // Example with a limit of 300: typing the 301st character shows the banner, sets
            // textLimitShown and defers the refresh by 100 ms through the banner's handler; a
            // 302nd character skips this branch and refreshes at once.
            if ((ComposeActivity.this.textLimitLayout != null)
                    && (reachedSize > maxTextWithAttachLength)
                    && !ComposeActivity.this.textLimitShown) {
                AppUtils.animateVisibility(coordinatorRoot,
                        ComposeActivity.this.textLimitLayout, Gravity.TOP,
                        View.VISIBLE);
                ComposeActivity.this.textLimitShown = true;
                ComposeActivity.this.textLimitLayout.postDelayed(new Runnable() {

                    @Override
                    public final void run() {
                        // false keeps the current input filter; filters are only re-applied from
                        // refreshAll and the other calls that pass true.
                        refreshMediaView(false);
                    }
                }, 100L);
                return;
            }
            refreshMediaView(false);
        }
    };

    /**
     * Builds the screen for a logged-in user: binds views and listeners, prepares the recorder
     * with a fresh .wav target and runs refreshAll. It then imports text, an image or a video from
     * an ACTION_SEND intent into userPostRequest, and finishes with refreshMediaView(true).
     */
    @Override
    public final void setupContent(Bundle state) {

        // Without a login the activity opens LoginActivity in a cleared task and returns before
        // setContentView, so no views or listeners are set up on that path.
        if (!AppConstants.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(),
                    LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_compose);
        // Registered before any upload can start, so the uploader's notification always reaches
        // update.
        postUploader.addObserver(ComposeActivity.this);
        context = ComposeActivity.this;
        maxTextWithAttachLength = getResources().getInteger(
                R.integer.max_post_text_w_attch_length);
        maxTextOnlyLength = getResources().getInteger(
                R.integer.max_post_text_only_length);
        // Saves the next default picture up front so annotationImageFile already exists if the
        // user only records audio.
        nextDefaultImage();
        setupToolbar(false, true, true, true,
                getString(R.string.compose_post_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(
                    AppUtils.getDrawableCompat(this,
                            R.drawable.ic_close_white_24dp));
        }
        coordinatorRoot = (CoordinatorLayout) findViewById(R.id.coordinator_layout_root);
        scrollView = (ScrollView) findViewById(R.id.nsv_compose);
        audioRecorderPlayer = (ChannelsAudioRecorderPlayer) findViewById(R.id.channels_audio_rec_player);
        audioLayoutRoot = findViewById(R.id.audio_layout_root);
        videoLayoutRoot = findViewById(R.id.video_layout_root);
        mediaHandlerFab = (FloatingActionButton) findViewById(R.id.fab_media_handler_audio);
        bottomToggleLayout = (LinearLayout) findViewById(R.id.rl_bottom_toggle);
        contentViewRoot = (LinearLayout) findViewById(R.id.ll_compose_content_view_root);
        textLimitLayout = (RelativeLayout) findViewById(R.id.text_limit_layout);
        // Starts hidden; textWatcher and the share path animate it in.
        textLimitLayout.setVisibility(View.GONE);
        cameraButton = (ImageButton) findViewById(R.id.img_btn_camera);
        cameraButton.setOnClickListener(this);
        videoButton = (ImageButton) findViewById(R.id.img_btn_video);
        videoButton.setOnClickListener(this);
        galleryButton = (ImageButton) findViewById(R.id.img_btn_gallery);
        galleryButton.setOnClickListener(this);
        closeTextLimitButton = (ImageButton) findViewById(R.id.btn_close_text_limit);
        closeTextLimitButton.setOnClickListener(this);
        composeEditText = (EditText) findViewById(R.id.et_compose);

        closeTextLimitButton.setOnClickListener(this);
        // Attached before any setText call, so text filled from a share intent flows through
        // textWatcher into userPostRequest.
        composeEditText.addTextChangedListener(textWatcher);

        imageAudioHolder = new ImageAudioHolder(audioLayoutRoot);
        videoHolder = new VideoHolder(videoLayoutRoot);
        // Each screen creation gets a new .wav file from AppUtils.createFile as the recorder's
        // output; recorderListener is told when a recording finishes.
        final String audioPath = AppUtils.createFile(".wav").getAbsolutePath();
        audioRecorderPlayer.attach(coordinatorRoot, mediaHandlerFab,
                    audioPath, recorderListener);
        AppUtils.setPlaceholder(videoHolder.videoPlayer.thumbImageView,
                R.drawable.ic_empty_bg_image);
        contentViewRoot.setOnClickListener(this);
        // The long-click tooltip on the record button is registered only on API levels up to M.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mediaHandlerFab.setOnLongClickListener(this);
        }
        // First pass with an empty request hides both preview areas and applies the text-only
        // length filter.
        refreshAll();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only ACTION_SEND with a MIME type is handled: image and plain-text shares take the first
        // branch, video shares the second, and anything else just gets the final refresh.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/") || type.equals("text/plain")) {
                String sharedText = intent
                        .getStringExtra(Intent.EXTRA_TEXT);
                // Links in the shared text become clickable and open with ACTION_VIEW; a null URL
                // from the click listener is ignored.
                final SpannableString spannableString = AppUtils.linkifyText(ComposeActivity.this, sharedText, new AppUtils.OnUrlClickListener() {
                    @Override
                    public void onUrlClick(String url) {
                        if (url != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });
                Uri sharedImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (userPostRequest != null && composeEditText != null) {

                    // The annotation is stored at once, so the checks that follow already see the
                    // text, although the field itself is filled only after the 100 ms delay below.
                    if (!TextUtils.isEmpty(spannableString)) {
                        userPostRequest.setText_annotation(spannableString.toString());
                    }
                    if (sharedImage != null) {
                        // The shared stream is first copied into the files directory because
                        // BitmapFactory.decodeFile and ExifInterface here work from a file path.
                        copiedImagePath = copyUriToFile(sharedImage);
                        Bitmap bmp = BitmapFactory.decodeFile(copiedImagePath);
                        ExifInterface exif = null;
                        try {
                            exif = new ExifInterface(copiedImagePath);

                            // EXIF orientation picks the correction; for example a 4000x3000 photo
                            // tagged ROTATE_90 becomes 3000x4000. Untagged images read
                            // ORIENTATION_NORMAL and, like transpose or transverse tags, match no
                            // case and stay as decoded.
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    bmp =  rotateBitmap(bmp, 90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    bmp =  rotateBitmap(bmp, 180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    bmp =  rotateBitmap(bmp, 270);
                                    break;
                                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                                    bmp =  flipBitmap(bmp, true, false);
                                    break;
                                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                    bmp =  flipBitmap(bmp, false, true);
                            }
                            currentBitmap = bmp;
                            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream);
                            // The corrected bitmap is inserted into MediaStore and copied back to
                            // a file, so imagePath holds the upright pixels rather than the
                            // originally rotated file.
                            insertedImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), currentBitmap, "Title" , null));
                            imagePath = copyUriToFile(insertedImageUri);

                        } catch (IOException e) {
                           e.printStackTrace();
                        }
                        userPostRequest.setTypeDecision(true);
                        // Imported under the "i" media type; setting the image path is what makes
                        // hasMediaAttached true for the filter and the controls.
                        userPostRequest.setImage_local_path(AppUtils.importMediaFile(
                                "i", imagePath));
                    }
                }
                // The field is filled 100 ms later; setText then passes through textWatcher, and
                // this block shows the banner directly when the shared text already exceeds
                // maxTextWithAttachLength, without setting textLimitShown.
                composeEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(spannableString)) {
                            composeEditText.setText(spannableString);
                            if (spannableString.length() > maxTextWithAttachLength) {
                                AppUtils.animateVisibility(coordinatorRoot, textLimitLayout, Gravity.TOP, View.VISIBLE);
                            }
                        }
                    }
                }, 100);

            }
            else if (type.startsWith("video/")) {
                // The shared video is copied into the files directory; a null result leads to the
                // capture-failed error after refreshAll.
                String shared = copyUriToFile((Uri) intent
                        .getParcelableExtra(Intent.EXTRA_STREAM));
                String errStr = null;
                if (shared != null) {

                    // A clip whose getMediaDuration is below 1000 is rejected: a message is shown,
                    // the view refreshed, and setupContent returns without attaching it.
                    if (AppUtils.getMediaDuration(shared) < 1000) {
                        showMessage(getString(R.string.video_min_duration_message));
                        refreshMediaView(true);
                        return;
                    } else {
                        File videoFile = new File(shared);
                        long filesize = videoFile.length();
                        // Files over 20971520 bytes only produce a warning; the video is still
                        // attached.
                        if (filesize > 20971520L) {
                            showMessageIfResumed(getString(R.string.video_capture_size_more_then_20mb));
                        }
                    }

                    String vidSnap = AppUtils.createVideoThumbnail(shared);

                    // Video is exclusive, so any image and audio, along with their directories,
                    // are removed before the video fields are set.
                    clearImage();
                    clearAudio();
                    if (userPostRequest != null) {
                        userPostRequest.setVideo_local_path(AppUtils.importMediaFile(
                                "v", shared));
                         userPostRequest.setVideo_thumnail_image(AppUtils
                                .copyMediaFile("i", vidSnap));
                        // Duration is measured on the imported copy rather than on the shared
                        // file.
                        userPostRequest
                                .setAudio_vidio_duration(String
                                        .valueOf(AppUtils
                                                .getMediaDuration(userPostRequest
                                                        .getVideo_local_path())));
                        // Hides the inner container of the video card; refreshAll below still
                        // toggles the outer videoLayoutRoot through updateVideoPreview.
                        videoHolder.videoContainer.setVisibility(View.GONE);
                    }
                    JCVideoPlayer.releaseAllVideos();
                    NewAudioWithHorizontalProgress.release();
                } else {
                    errStr = getString(R.string.video_capture_failed);
                }
                refreshAll();
                if (errStr != null) {
                    MessageUtils.showError(this, errStr);
                }
            }
        }
        // Always runs last, so the length filter matches whether media ended up attached.
        refreshMediaView(true);
    }

    /**
     * Streams the content behind a Uri into getFilesDir, under the name returned by the document
     * wrapper's getName() (the Uri's last segment below API 19) reduced to its last segment by
     * resolveInFilesDir, and returns the absolute path. The result is null when the output file
     * could not be resolved; a failure while copying still returns the path of the partly written
     * file.
     */
    private String copyUriToFile(Uri content) {

        DocumentFile documentFile;

        // The document wrapper is created only from API 19 up.
        if (Build.VERSION.SDK_INT >= 19) {
            documentFile = DocumentFile.fromSingleUri(this, content);
        } else {
            documentFile = null;
        }

        // Description of the shared document; it is built but not used
        String documentInfo = documentFile == null ? null
                : documentFile.getName() + "   " + documentFile.getType() + "   " + documentFile.getUri();

        File output = null;
        try (InputStream in = getContentResolver().openInputStream(content);
             OutputStream out = new FileOutputStream(output = resolveInFilesDir(
                     documentFile != null ? documentFile.getName() : content.getLastPathSegment()))) {

            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream; each pass writes only the len bytes actually read,
            // so the final short buffer is not padded.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        }   catch (Exception e) {
            e.printStackTrace();
        }
        return output != null ? output.getAbsolutePath() : null;
    }

    /**
     * Keeps only the last path segment of name, places it in getFilesDir, and compares canonical
     * paths to confirm the result's parent is that directory. Example: "a/../photo.jpg" yields
     * files/photo.jpg, while ".." keeps the name "..", whose canonical parent lies outside files,
     * so an IOException is thrown and copyUriToFile returns null.
     */
    private File resolveInFilesDir(String name) throws IOException {
        File base = getFilesDir();
        File target = new File(base, new File(name).getName());
        File canonicalBase = base.getCanonicalFile();
        if (!canonicalBase.equals(target.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Returns a new filtered bitmap rotated by angle degrees; createBitmap sizes it to the rotated
     * bounds, so 90 and 270 swap width and height, e.g. 400x300 becomes 300x400.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Mirrors through a negative scale on the chosen axis; horizontal=true gives preScale(-1, 1),
     * reversing each row while keeping the size.
     */
    private static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * MediaStore Uri of the orientation-corrected shared image, kept after setupContent.
     */
    Uri insertedImageUri;

    /**
     * The post action starts disabled, and updatePostMenu enables it from the current request,
     * which setupContent may already have filled from a share.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.compose_menu, menu);
        postMenuItem = menu.findItem(R.id.action_post);
        postMenuItem.setEnabled(false);
        updatePostMenu();
        return true;
    }

    /**
     * Every item is reported handled, including ids that match neither case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_post:
                submitPost();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * While the recorder is open, back either warns that recording is running or asks whether to
     * discard the audio. Otherwise, if the post has content, it asks before discarding everything
     * and finishing; with no content it falls through to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(this);
        if ((audioRecorderPlayer != null)
                && audioRecorderPlayer.isShowing()) {
            if (audioRecorderPlayer.isRecording()) {
                showMessageIfResumed(getString(R.string.msg_recording_in_progress));
                return;
            } else {
                if ((audioRecorderPlayer != null)
                        && audioRecorderPlayer.isShowing()) {
                    // Playback is stopped before the dialog so nothing keeps playing behind it.
                    stopPlayers();
                    DialogUtils.showConfirmDialog(
                            context,
                            getString(R.string.do_you_want_remove_audio),
                            getString(R.string.discard),
                            getString(R.string.cancel),
                            new ConfirmDialogListener() {

                                @Override
                                public final void onConfirm(DialogInterface dialog) {
                                    // dismiss(false) closes the recorder; refreshAll then rebinds
                                    // the previews from whatever the request still holds.
                                    audioRecorderPlayer.dismiss(false);
                                    refreshAll();
                                    dialog.dismiss();
                                }

                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });

                }
                return;
            }
        } else if (updatePostMenu()) {
            stopPlayers();
            if (updatePostMenu()) {
                DialogUtils.showConfirmDialog(context,
                        getString(R.string.do_you_want_discard_post),
                        getString(R.string.discard),
                        getString(R.string.cancel),
                        new ConfirmDialogListener() {

                            @Override
                            public final void onConfirm(DialogInterface dialog) {
                                // resetAll deletes the media directories before finish, and the
                                // overridden finish clears them a second time.
                                resetAll();
                                finish();
                                dialog.dismiss();
                            }

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                return;
            }
            resetAll();
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Asks before removing: on confirm, IMAGE_AUDIO drops both picture and recording and VIDEO
     * drops the video, and both advance the default picture so a later audio-only post gets a
     * different one.
     */
    private void confirmRemoveAttachment(final int attachmentType) {

        DialogUtils.showConfirmDialog(context,
                getString(R.string.message_remove_attachment),
                getString(R.string.remove), getString(R.string.cancel),
                new ConfirmDialogListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        switch (attachmentType) {
                            case AttachmentType.IMAGE_AUDIO: {
                                clearImage();
                                clearAudio();
                                nextDefaultImage();
                                refreshAll();
                                break;
                            }
                            case AttachmentType.VIDEO: {
                                clearVideo();
                                nextDefaultImage();
                                refreshAll();
                                break;
                            }
                            default: {

                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * With setFilters true the edit field's length filter becomes maxTextWithAttachLength when any
     * media is attached and maxTextOnlyLength otherwise; controls and the post menu are refreshed
     * either way.
     */
    private void refreshMediaView(boolean setFilters) {
        if (setFilters) {
            AppUtils.applyInputFilters(composeEditText, hasMediaAttached() ? maxTextWithAttachLength
                    : maxTextOnlyLength, AppUtils.InputRestriction.LENGTH);
        }
        updateMediaControls();
        updatePostMenu();
    }

    /**
     * Advances annotationImageIndex cyclically and saves that drawable under annotationImageName;
     * with three images the index runs -1, 0, 1, 2, 0 across calls.
     */
    private void nextDefaultImage() {

        annotationImageIndex = (annotationImageIndex == DefaultImages.IMAGES.length - 1) ? 0
                : annotationImageIndex + 1;
        AppUtils.saveBitmap(
                BitmapFactory.decodeResource(this.getResources(),
                        DefaultImages.IMAGES[annotationImageIndex]),
                annotationImageName);
    }

    /**
     * Acts only while a recording is running, closing the recorder with dismiss(true) rather than
     * the dismiss(false) used when the user discards audio.
     */
    final void pauseRecording() {
        if (audioRecorderPlayer != null && audioRecorderPlayer.isRecording()) {
            audioRecorderPlayer.dismiss(true);
        }
    }

    /**
     * Request codes: 11 open gallery, 12 capture video, 13 capture image, 14 record audio.
     */
    private void requestPermissions(int requestId) {
        // Code 14 adds RECORD_AUDIO to the two storage permissions; every code uses the same
        // permissionCallbacks, and the system answer arrives through onRequestPermissionsResult.
        String[][] permissions = requestId == 14 ? new String[][]{{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}}
                : new String[][]{{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}};
        Permissions.requestPermissions(requestId, this, permissionCallbacks, PermissionChecker.combine(permissions));
    }

    /**
     * Receives permission outcomes for request codes 11 to 14; every method ignores codes outside
     * that range.
     */
    PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {

        @Override
        public final void onPermissionsPermanentlyDenied(int requestCode, String[] deniedPermissions) {
            switch (requestCode) {
                case 11:
                case 12:
                case 13:

                case 14: {
                    AppUtils.showPermissionSettingsDialog(deniedPermissions, ComposeActivity.this);
                    break;
                }

                default:
                    break;
            }
        }

        @Override
        public final void onPermissionsDenied(PermissionRequest permissionRequest,
                            int requestCode, String[] deniedPermissions) {
            switch (requestCode) {
                case 11:
                case 12:
                case 13:
                case 14:
                    // Hands the request object back with the same code and the denied list.
                    permissionRequest.retry(ComposeActivity.this, requestCode,
                            deniedPermissions);
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onShowRationale(PermissionRequest permissionRequest,
                            int requestCode, String[] permission) {
            switch (requestCode) {
                case 11:
                case 12:
                case 13:
                case 14:
                    permissionRequest.retry(ComposeActivity.this,
                            requestCode, permission);
                    break;

                default:
                    break;
            }
        }

        @Override
        public final void onPermissionsGranted(int requestCode) {

            switch (requestCode) {
                case 11: {
                    startActivityForResult(createGalleryIntent(),
                            AppConstants.GALLERY_REQUEST);
                    break;
                }
                case 12: {

                    try {
                        AppUtils.startVideoCapture(ComposeActivity.this);
                    } catch (Exception e) {
                        showMessageIfResumed(getString(R.string.error_message_camera_video_unsupported));
                    }
                    break;
                }
                case 13: {

                    try {
                        AppUtils.startImageCapture(ComposeActivity.this, false);
                    } catch (Exception e) {
                        showMessageIfResumed(getString(R.string.error_message_camera_unsupported));
                    }
                    break;
                }
                case 14: {
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * cropInputUri is the captured photo sent to ImageCropActivity and deleted when the crop
     * returns; cropOutputUri is the crop target, deleted before the next capture starts a new
     * crop.
     */
    private Uri cropInputUri = null, cropOutputUri = null;
    /**
     * Set only for posts with media; text-only uploads use MessageUtils' indeterminate progress
     * instead.
     */
    private UploadProgressDialog uploadProgressDialog = null;

    /**
     * Starts uploading the composed post, showing the upload progress.
     * */

    private boolean submitPost() {
        // Returns false with no side effects while a request with this tag is pending or the
        // network is down, so repeated taps or retries don't start a second upload.
        final Object tag = "request_tag_create_post";
        if (AppUtils.isRequestPending(tag)) {
            return false;
        }
        if (!AppUtils.isNetworkAvailable()) {
            showMessageIfResumed(getString(R.string.string_check_internet_connection));
            return false;
        }
        AppUtils.hideKeyboard(this);
        // Only posts with content proceed; the screen is kept on and players stopped for the
        // upload, and the true result lets the retry dialog close itself.
        if (updatePostMenu()) {
            stopPlayers();

            if (coordinatorRoot != null) {
                coordinatorRoot.setKeepScreenOn(true);
            }
            showUploadProgress();
            // An audio-only post is sent with the default picture from annotationImageFile as its
            // image, matching the preview bindImageAudio shows.
            if ((!AppUtils.isEmpty(userPostRequest.getAudio_local_path())
                    && AppUtils
                    .isEmpty(userPostRequest.getImage_local_path()))) {
                userPostRequest.setImage_local_path(annotationImageFile
                        .getAbsolutePath());
            }
            postUploader.uploadPost(cacheDirPath,
                    userPostRequest, context,
                    new PostUploader.ProgressListener() {

                        @Override
                        public final void onProgress(final long transferred,
                                            final long contentLength) {

                            // Progress is posted to the UI thread before touching the dialog, and
                            // is dropped when the dialog is gone or was never created, as for
                            // text-only posts.
                            runOnUiThread(new Runnable() {

                                @Override
                                public final void run() {
                                    if (uploadProgressDialog != null
                                            && uploadProgressDialog
                                            .isShowing()) {
                                        uploadProgressDialog.updateProgress(
                                                transferred,
                                                contentLength);
                                    }
                                }
                            });
                        }
                    });
            return true;
        }
        // Reached only when the request has no text and no media.
        showMessageResource(R.string.please_add_content);
        return false;
    }

    /**
     * Total bytes of the image, audio and video files, used as the progress dialog's maximum; 0
     * without a request.
     */
    private long getUploadSize() {
        if (userPostRequest != null) {
            return AppUtils
                    .getTotalFileSize(userPostRequest.getImage_local_path(),
                            userPostRequest.getAudio_local_path(),
                            userPostRequest.getVideo_local_path());
        }
        return 0;
    }

    /**
     * A text-only post gets an indeterminate spinner; anything with media gets a byte-counting
     * dialog sized by getUploadSize.
     */
    private void showUploadProgress() {
        if (isTextOnlyPost()) {
            MessageUtils.showProgress(context,
                    getString(R.string.post_upload_title));
            return;
        }
        long uploadSize = getUploadSize();
        uploadProgressDialog = DialogUtils.showUploadProgressDialog(context,
                getString(R.string.post_upload_title), uploadSize);
    }
    /**
     * Stores finished recordings in the request and checks permissions when the recorder shows;
     * its other events need no action here.
     */
    final ChannelsAudioRecorderPlayer.RecorderStateListener recorderListener = new ChannelsAudioRecorderPlayer.RecorderStateListener() {

        @Override
        public final void onRecordingStarted() {

        }

        @Override
        public final void onHidden() {

        }

        @Override
        public final void onRecordingCompleted(String path, long length) {
            // Both paths are kept: the raw recording feeds the preview player and the duration,
            // while the Opus file written to AudioFileHelper.getEncodedPath becomes
            // audio_local_path, which getUploadSize and the content checks read.
            if (ComposeActivity.this.userPostRequest != null) {
                // Recording drops any video with its files and thumbnail, and saves again the
                // default picture that attaching the video removed with the image directory.
                if (!AppUtils.isEmpty(ComposeActivity.this.userPostRequest.getVideo_local_path())) {
                    clearVideo();
                    nextDefaultImage();
                }
                ComposeActivity.this.userPostRequest
                        .setAudio_local_pcm_path(path);
                String to_path = AudioFileHelper
                        .getEncodedPath(path);
                OpusConverter.encode(path, to_path);
                ComposeActivity.this.userPostRequest
                        .setAudio_local_path(to_path);
                ComposeActivity.this.userPostRequest.setAudio_vidio_duration(String
                        .valueOf(AppUtils.getMediaDuration(path)));
                refreshAll();
            }
        }

        @Override
        public final void onRecordingCancelled() {
        }

        @Override
        public final void onRecordingDiscarded() {

        }

        @Override
        public final void onShown() {
            // When the storage or microphone check fails, the recorder is closed and request 14 is
            // issued instead; otherwise the keyboard is dismissed and recording goes ahead.
            if (!PermissionChecker.hasPermissions(ComposeActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO})) {
                audioRecorderPlayer
                        .dismiss(false);
                requestPermissions(14);
            } else {
                AppUtils.dismissKeyboard(ComposeActivity.this.context);
            }
        }
    };

    /**
     * True when the stored text is longer than maxTextWithAttachLength, whether or not media is
     * attached; exceptions are logged and treated as false.
     */
    private boolean exceedsTextLimit() {
        try {
            if (userPostRequest != null) {
                String text = userPostRequest.getText_annotation();
                if (!AppUtils.isEmpty(text)
                        && (text.length() > maxTextWithAttachLength)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true exactly when there is text and no image, audio or video, i.e. a text-only post;
     * showUploadProgress uses it to skip the byte-progress dialog.
     */
    private boolean isTextOnlyPost() {
        boolean noText = TextUtils.isEmpty(userPostRequest
                .getText_annotation());
        boolean noImage = TextUtils.isEmpty(userPostRequest
                .getImage_local_path());
        boolean noAudio = TextUtils.isEmpty(userPostRequest
                .getAudio_local_path());
        boolean noVideo = TextUtils.isEmpty(userPostRequest
                .getVideo_local_path());

        if (!noText && noImage && noAudio && noVideo) {
            return true;
        }
        return false;
    }

    /**
     * Posting is allowed when the text exceeds the attach limit or any of text, image, audio or
     * video is set; the answer sets the menu item, if created, and is also returned as the
     * has-content test.
     */
    private boolean updatePostMenu() {
        boolean canPost = false;
        if (exceedsTextLimit()) {
            canPost = true;
        } else if ((userPostRequest != null)
                && !(AppUtils.isEmpty(userPostRequest
                .getText_annotation())
                && AppUtils.isEmpty(userPostRequest
                .getImage_local_path())
                && AppUtils.isEmpty(userPostRequest
                .getAudio_local_path()) && AppUtils
                .isEmpty(userPostRequest
                        .getVideo_local_path()))) {
            canPost = true;
        }
        if (postMenuItem != null) {
            postMenuItem.setEnabled(canPost);
        }
        return canPost;
    }

    /**
     * True if any of the image, audio or video paths is set; text is ignored.
     */
    private boolean hasMediaAttached() {
        return userPostRequest != null
                && !(AppUtils
                .isEmpty(userPostRequest
                        .getImage_local_path())
                && AppUtils
                .isEmpty(userPostRequest
                        .getAudio_local_path()) && AppUtils
                .isEmpty(userPostRequest
                        .getVideo_local_path()));
    }

    /**
     * Three states: over-limit text, audio or video hides the attachment row; an image alone
     * disables its buttons and dims them to 0.2 alpha without changing the row's visibility;
     * otherwise the buttons are enabled at full alpha and the row is shown.
     */
    private void updateMediaControls() {
        if (userPostRequest != null) {

            if (!AppUtils.isEmpty(userPostRequest.getText_annotation()) && (userPostRequest.getText_annotation().length() > maxTextWithAttachLength)
             || !AppUtils.isEmpty(userPostRequest.getAudio_local_path()) || !AppUtils.isEmpty(userPostRequest.getVideo_local_path())) {
                AppUtils.animateVisibility(coordinatorRoot, bottomToggleLayout, Gravity.BOTTOM, View.GONE);
            } else {
                if (!AppUtils.isEmpty(userPostRequest.getImage_local_path())) {
                    AppUtils.setViewsEnabled(false, 0.2f, cameraButton, videoButton, galleryButton);
                } else {
                    AppUtils.setViewsEnabled(true, 1.0f, cameraButton, videoButton, galleryButton);
                    AppUtils.animateVisibility(coordinatorRoot, bottomToggleLayout, Gravity.BOTTOM, View.VISIBLE);
                }
            }
        }
    }

    /**
     * When the text is over the attach limit both preview areas are hidden first, though the
     * update calls right after show them again if media binds; filters are then reapplied.
     */
    private void refreshAll() {
        if (exceedsTextLimit()) {
            AppUtils.animateVisibility(coordinatorRoot, audioLayoutRoot, Gravity.BOTTOM, View.GONE);
            AppUtils.animateVisibility(coordinatorRoot, videoLayoutRoot, Gravity.BOTTOM, View.GONE);
        }
        updateImagePreview();
        updateVideoPreview();
        refreshMediaView(true);
    }

    /**
     * Shows videoLayoutRoot only when bindVideo bound a video, and returns whether it did.
     */
    private boolean updateVideoPreview() {
        if (videoLayoutRoot != null) {
            if (videoHolder != null && videoHolder.bindVideo()) {
                AppUtils.animateVisibility(coordinatorRoot, videoLayoutRoot,
                        Gravity.BOTTOM, View.VISIBLE);
                return true;
            }
            AppUtils.animateVisibility(coordinatorRoot, videoLayoutRoot, Gravity.BOTTOM,
                    View.GONE);
        }
        return false;
    }

    /**
     * Shows audioLayoutRoot only when bindImageAudio produced a picture or audio bar, and returns
     * whether it did.
     */
    private boolean updateImagePreview() {
        if (audioLayoutRoot != null) {
            if (imageAudioHolder != null && imageAudioHolder.bindImageAudio()) {
                AppUtils.animateVisibility(coordinatorRoot, audioLayoutRoot,
                        Gravity.BOTTOM, View.VISIBLE);
                return true;
            }
            AppUtils.animateVisibility(coordinatorRoot, audioLayoutRoot, Gravity.BOTTOM,
                    View.GONE);
        }
        return false;
    }

    /**
     * Stops playback, removes all media and resets the filter to the text-only limit; the typed
     * text is left as it is.
     */
    final void resetAll() {
        stopPlayers();
        clearAllMedia();
        refreshMediaView(true);
    }

    /**
     * Deletes the image, audio and video directories in turn and clears their fields.
     */
    private void clearAllMedia() {
        clearImage();
        clearAudio();
        clearVideo();
    }

    /**
     * Stops the video player and the shared audio playback; the video part is skipped before the
     * holder exists.
     */
    final void stopPlayers() {

        if (videoHolder != null && videoHolder.videoPlayer != null) {
            videoHolder.videoPlayer.release();
        }
        NewAudioWithHorizontalProgress.stopPlayback();
    }

    /**
     * Empties all of AppUtils.IMAGE_DIR, not just the attached file, then drops the path.
     */
    private void clearImage() {
        if (userPostRequest != null) {
            AppUtils.clearDirectory(AppUtils.IMAGE_DIR);
            userPostRequest.setImage_local_path(null);
        }
    }

    /**
     * Clears the video directory and the separately stored thumbnail, then resets path, duration
     * and thumbnail; the duration field is shared with audio, so it reflects whichever was set
     * last.
     */
    private void clearVideo() {
        stopPlayers();
        if (userPostRequest != null) {
            AppUtils.clearDirectory(AppUtils.VIDEO_DIR);
            if (userPostRequest.getVideo_thumnail_image() != null) {
                AppUtils.deleteFile(userPostRequest
                        .getVideo_thumnail_image());
            }
            userPostRequest.setVideo_local_path(null);
            userPostRequest.setAudio_vidio_duration(null);
            userPostRequest.setVideo_thumnail_image(null);
        }
    }

    /**
     * Resetting audioPrepared makes bindImageAudio set a fresh model for the next recording; both
     * the raw and encoded paths and the shared duration are cleared.
     */
    private void clearAudio() {
        stopPlayers();
        audioPrepared = false;
        if (userPostRequest != null) {
            AppUtils.clearDirectory(AppUtils.AUDIO_DIR);
            userPostRequest.setAudio_local_pcm_path(null);
            userPostRequest.setAudio_local_path(null);
            userPostRequest.setAudio_vidio_duration(null);
        }
    }

    /**
     * View holder for the picture-plus-audio preview card; its clicks are handled in the
     * activity's onClick.
     */
    public final class ImageAudioHolder {
        public AdjustableImageView annotationImageView;
        public NewAudioWithHorizontalProgress audioPlayer;
        public ViewGroup imageContainer, audioContainer;
        public ImageButton imageAudioRemoveButton;
        public TextView imageAudioChangeButton;

        /**
         * Routes the whole card and its change and remove buttons to the activity's onClick, and
         * sizes the image view through AppUtils.adjustImageViewSize.
         */
        public ImageAudioHolder(View parent) {
            annotationImageView = (AdjustableImageView) parent
                    .findViewById(R.id.iv_image_annotation);
            audioPlayer = (NewAudioWithHorizontalProgress) parent
                    .findViewById(R.id.player_audio_annotation);
            imageContainer = (ViewGroup) parent
                    .findViewById(R.id.rl_top_root_image_audio);
            audioContainer = (ViewGroup) parent
                    .findViewById(R.id.rl_audio_root_image_audio);
            imageAudioRemoveButton = (ImageButton) parent
                    .findViewById(R.id.ib_image_audio_remove);
            imageAudioChangeButton = (TextView) parent
                    .findViewById(R.id.tv_image_audio_change);
            parent.setOnClickListener(ComposeActivity.this);
            imageAudioChangeButton.setOnClickListener(ComposeActivity.this);
            imageAudioRemoveButton.setOnClickListener(ComposeActivity.this);
            AppUtils.adjustImageViewSize(ComposeActivity.this,
                    annotationImageView);
        }

        /**
         * Picks the preview picture: the attached image if set, else the default annotation
         * picture when only audio exists, else none. The audio bar is shown whenever a raw
         * recording path exists, with its model set once per recording under the audioPrepared
         * guard. Returns true if a picture or audio is shown.
         */
        final boolean bindImageAudio() {
            if ((userPostRequest == null) || (imageAudioHolder == null)) {
                return false;
            }
            boolean hasPreview = false;
            AdjustableImageView preview = imageAudioHolder.annotationImageView;
            if (AppUtils.isEmpty(userPostRequest
                    .getImage_local_path())) {
                if (!AppUtils.isEmpty(userPostRequest
                        .getAudio_local_pcm_path())) {
                    // Loading the default picture may throw these two exceptions; they are logged,
                    // and the audio branch below still reports a preview because it checks the
                    // same raw path.
                    try {
                        AppUtils.loadImage(
                                ComposeActivity.this.context,
                                annotationImageFile
                                        .getAbsolutePath(),
                                preview,
                                R.drawable.ic_empty_bg_image,
                                R.drawable.ic_empty_bg_image, true);
                        hasPreview = true;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                AppUtils.loadImage(
                        ComposeActivity.this.context,
                        userPostRequest.getImage_local_path(), preview,
                        R.drawable.ic_empty_bg_image,
                        R.drawable.ic_empty_bg_image, true);
                hasPreview = true;
            }
            if (!AppUtils.isEmpty(userPostRequest
                    .getAudio_local_pcm_path())) {
                imageAudioHolder.audioContainer.setVisibility(View.VISIBLE);
                if (!audioPrepared) {
                    // Model with id 0 and type "a" built from the raw recording rather than the
                    // encoded file.
                    BlogsItemData blogModal = new BlogsItemData(0L,
                            AppConstants.getUserId(), "a", userPostRequest
                            .getAudio_local_pcm_path());

                    imageAudioHolder.audioPlayer.setModel(blogModal);
                    imageAudioHolder.audioPlayer
                            .setPreparedListener(new NewAudioWithHorizontalProgress.PlaybackListener() {
                                @Override
                                public void onPrepared() {
                                    // Once prepared, the player's play-pause button is routed to
                                    // the iv_play_pause case of the activity's onClick.
                                    audioPrepared = true;
                                    audioPlayer.reloadModel();
                                    if (imageAudioHolder != null) {
                                        imageAudioHolder.audioPlayer
                                                .playPauseButton.setOnClickListener(ComposeActivity.this);
                                    }
                                }

                                @Override
                                public void onStarted() {
                                    JCVideoPlayer.releaseAllVideos();
                                }

                                @Override
                                public void onReset() {
                                    if (imageAudioHolder != null) {
                                        imageAudioHolder.audioPlayer
                                                .reloadModel();
                                    }
                                }
                            });
                }
                hasPreview = true;
            } else {
                imageAudioHolder.audioContainer.setVisibility(View.GONE);
            }
            return hasPreview;
        }
    }

    /**
     * View holder for the video preview card; its clicks are handled in the activity's onClick.
     */
    public final class VideoHolder {
        public JCVideoPlayerStandard videoPlayer;
        public ViewGroup videoContainer;
        public ImageButton videoRemoveButton;
        public TextView videoChangeButton;

        public VideoHolder(View videoParent) {
            videoPlayer = (JCVideoPlayerStandard) videoParent
                    .findViewById(R.id.vv_video_annotation);
            videoContainer = (ViewGroup) videoParent
                    .findViewById(R.id.rl_top_root_video);
            videoRemoveButton = (ImageButton) videoParent
                    .findViewById(R.id.ib_video_remove);
            videoChangeButton = (TextView) videoParent
                    .findViewById(R.id.tv_video_change);
            // On non-tablets the player's r view is stretched to MATCH_PARENT height; a null
            // anywhere in that chain is logged and ignored.
            try {
                if (!AppUtils.isTablet()) {
                    videoPlayer.textureViewContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoPlayer.textureViewContainer.requestLayout();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            videoPlayer.titleTextView.setVisibility(View.GONE);
            videoParent.setOnClickListener(ComposeActivity.this);
            videoChangeButton.setOnClickListener(ComposeActivity.this);
            videoRemoveButton.setOnClickListener(ComposeActivity.this);
        }

        /**
         * Binds the stored video path, and its thumbnail when one is set, into the player; returns
         * true only when a video path was set and the player exists.
         */
        final boolean bindVideo() {
            if ((userPostRequest == null) && (videoHolder == null)) {
                return false;
            }
            boolean hasPreview = false;
            if (!AppUtils.isEmpty(userPostRequest
                    .getVideo_local_path())) {
                JCVideoPlayerStandard vp = videoHolder.videoPlayer;
                if ((vp != null)) {
                    if (!AppUtils.isEmpty(userPostRequest
                            .getVideo_thumnail_image())) {
                        AppUtils.loadImage(
                                ComposeActivity.this.context,
                                userPostRequest
                                        .getVideo_thumnail_image(),
                                vp.thumbImageView,
                                R.drawable.ic_empty_bg_image,
                                R.drawable.ic_empty_bg_image, false);
                    }
                    vp.setUp(userPostRequest
                            .getVideo_local_path(), 0);
                    hasPreview = true;
                }
            }
            return hasPreview;
        }
    }

    /**
     * Touches on the two preview roots are consumed; a touch on the scroll view opens the keyboard
     * on the edit field and is consumed; any other view is left unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consume = true;
        switch (view.getId()) {
            case R.id.audio_layout_root:
            case R.id.video_layout_root:
                break;
            case R.id.nsv_compose:
                AppUtils
                        .showKeyboard(
                                ComposeActivity.this,
                                composeEditText);
                break;

            default:
                consume = false;
                break;
        }
        return consume;
    }

    /**
     * Only the record button reacts, by setting its tooltip text; returning false leaves the long
     * press unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.fab_media_handler_audio:
                TooltipCompat.setTooltipText(
                        view,
                        ComposeActivity.this.getApplicationContext()
                                .getString(R.string.plz_tap_to_record));
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Media buttons go through requestPermissions with codes 11 to 13, remove buttons through
     * confirmRemoveAttachment, change buttons open GalleryActivity with mediaType "v" or "p", and
     * the play-pause button toggles the annotation audio.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close_text_limit:
                AppUtils.animateVisibility(coordinatorRoot, textLimitLayout, Gravity.TOP, View.GONE);
                break;
            case R.id.img_btn_gallery: {
                requestPermissions(11);
                break;
            }
            case R.id.img_btn_video: {
                requestPermissions(12);
                break;
            }
            case R.id.img_btn_camera: {
                requestPermissions(13);
                break;
            }
            case R.id.ib_video_remove:
                confirmRemoveAttachment(AttachmentType.VIDEO);
                break;

            case R.id.tv_video_change: {
                Intent intent = createGalleryIntent();
                intent.putExtra("mediaType", "v");
                startActivityForResult(intent,
                        AppConstants.GALLERY_REQUEST);
                break;
            }
            case R.id.ib_image_audio_remove:
                confirmRemoveAttachment(AttachmentType.IMAGE_AUDIO);
                break;
            case R.id.tv_image_audio_change: {
                Intent intent = createGalleryIntent();
                intent.putExtra("mediaType", "p");
                startActivityForResult(intent,
                        AppConstants.GALLERY_REQUEST);
                break;
            }
            case R.id.iv_play_pause: {
                if (imageAudioHolder != null) {
                    // The toggle reads the static playing state rather than asking the holder's
                    // own player.
                    if(!NewAudioWithHorizontalProgress.isPlaying()) {
                        imageAudioHolder.audioPlayer.resume();
                    } else {
                        imageAudioHolder.audioPlayer.pausePlayback();
                    }
                }
                break;
            }
            case R.id.ll_compose_content_view_root:
                AppUtils
                        .showKeyboard(
                                ComposeActivity.this,
                                composeEditText);
        }
    }

    /**
     * Receive result from child activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        // Gallery returns carry the picked kind in resultCode: VIDEO_REQUEST attaches a video,
        // IMAGE_REQUEST attaches an image, and any other code is ignored. A null data falls
        // through to the camera and crop handling below.
        if (requestCode == AppConstants.GALLERY_REQUEST && data != null && userPostRequest != null) {
            if (resultCode == AppConstants.VIDEO_REQUEST) {

                if (data.hasExtra(getString(R.string.userpoststring))) {
                    // The gallery may return an updated request; it replaces the field, so the
                    // clears and setters below act on the new object.
                    userPostRequest = data.getParcelableExtra(getString(R.string.userpoststring));
                }
                clearImage();
                clearAudio();
                if (userPostRequest != null) {

                    userPostRequest.setVideo_local_path(data.getStringExtra(AppConstants.EXTRA_VIDEO_PATH));
                    userPostRequest.setVideo_thumnail_image(data.getStringExtra(AppConstants.EXTRA_VIDEO_THUMBNAIL));
                    userPostRequest.setAudio_vidio_duration(String.valueOf(AppUtils.getMediaDuration(userPostRequest.getVideo_local_path())));
                }
                JCVideoPlayer.releaseAllVideos();
                NewAudioWithHorizontalProgress.release();
            } else {
                if (resultCode != AppConstants.IMAGE_REQUEST) {
                    return;
                }
                // An image replaces any video; audio is kept so the picture can annotate a
                // recording.
                clearVideo();
                if (userPostRequest != null) {
                    userPostRequest.setImage_local_path(data.getStringExtra(AppConstants.EXTRA_IMAGE_PATH));
                }
            }
            refreshAll();
            return;
        }
        // Camera and crop results; only OutOfMemoryError is caught here, passed to
        // AppUtils.handleOutOfMemory.
        try {
            String errStr = null;
            if (requestCode == AppConstants.VIDEO_REQUEST) {
                if (resultCode == RESULT_OK) {
                    Uri vProvidedUri = data.getData();
                    if (vProvidedUri != null
                            && vProvidedUri.getPath() != null) {

                        // Same minimum duration and size warning as for shared videos, but the
                        // captured file is used in place rather than imported.
                        if (AppUtils.getMediaDuration(vProvidedUri.getPath()) < 1000) {
                            showMessage(getString(R.string.video_min_duration_message));
                            return;
                        } else {
                            File videoFile = new File(vProvidedUri.getPath());
                            long filesize = videoFile.length();
                            if (filesize > 20971520L) {
                                showMessageIfResumed(getString(R.string.video_capture_size_more_then_20mb));
                            }
                        }

                        String vidSnap = AppUtils.createVideoThumbnail(vProvidedUri.getPath());

                        clearImage();
                        clearAudio();
                        if (userPostRequest != null) {
                            userPostRequest.setVideo_local_path(vProvidedUri.getPath());
                            userPostRequest.setVideo_thumnail_image(AppUtils
                                    .copyMediaFile("i", vidSnap));
                            userPostRequest
                                    .setAudio_vidio_duration(String
                                            .valueOf(AppUtils
                                                    .getMediaDuration(userPostRequest
                                                            .getVideo_local_path())));
                        }
                        JCVideoPlayer.releaseAllVideos();
                        NewAudioWithHorizontalProgress.release();
                    } else {
                        errStr = getString(R.string.video_capture_failed);
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    errStr = getString(R.string.video_capture_failed);
                }
            } else if (requestCode == AppConstants.IMAGE_REQUEST) {
                // A captured photo is not attached directly but sent through ImageCropActivity:
                // the previous crop output is deleted, a new output path is derived from the
                // photo's path, and the result returns as CROP_REQUEST.
                if (resultCode == RESULT_OK) {
                    Uri photoUri = data.getData();
                    String editImagePath = null;
                    try {
                        if (cropOutputUri != null) {
                            AppUtils.deleteFile(cropOutputUri.getPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cropInputUri = photoUri;
                    editImagePath = AppUtils.createMediaPath("i",
                            photoUri.getPath());
                    cropOutputUri = Uri.fromFile(new File(editImagePath));
                    Intent intent = new Intent(ComposeActivity.this,
                            ImageCropActivity.class);
                    intent.putExtra("KeyImageInputUri",
                            photoUri);
                    intent.putExtra("KeyImageOutputUri",
                            cropOutputUri);
                    intent.putExtra("KeyImageIsProfile",
                            false);
                    startActivityForResult(intent,
                            AppConstants.CROP_REQUEST);

                } else if (resultCode != RESULT_CANCELED) {
                    errStr = getString(R.string.image_capture_failed);
                }
            } else if (requestCode == AppConstants.CROP_REQUEST) {
                // The camera original is deleted whatever the crop result; on RESULT_OK the
                // cropped file becomes the image if it exists, otherwise a file-not-found error is
                // shown.
                if (cropInputUri != null) {
                    AppUtils.deleteFile(cropInputUri.getPath());
                }
                if (resultCode == RESULT_OK) {
                    String path = data.getData().getPath();
                    if (AppUtils.fileExists(path)) {
                        if (userPostRequest != null) {
                            userPostRequest.setImage_local_path(path);
                        }
                    } else {
                        errStr = getString(R.string.file_not_found);
                    }
                }
            }
            // Also reached right after the crop is launched, so the previews refresh before the
            // crop result arrives.
            refreshAll();
            if (errStr != null) {
                MessageUtils.showError(this, errStr);
            }
        } catch (OutOfMemoryError e) {
            AppUtils.handleOutOfMemory(this, false);
        }
    }

    /**
     * Passes the current request to GalleryActivity under the userpoststring key, which
     * onActivityResult reads back.
     */
    private Intent createGalleryIntent() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(getString(R.string.userpoststring), userPostRequest);
        return intent;
    }

    /**
     * Any running recording is closed and playback stopped whenever the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        pauseRecording();
        stopPlayers();
        super.onPause();
    }

    /**
     * Every finish path, including a successful upload and the login redirect, releases the
     * players and deletes all media directories before the activity ends.
     */
    @Override
    public void finish() {
        JCVideoPlayer.releaseAllVideos();
        NewAudioWithHorizontalProgress.release();
        clearAllMedia();
        System.gc();
        super.finish();
    }

    /**
     * Registers a runnable through setCallListener that pauses recording and stops playback,
     * logging any exception; the keyboard is dismissed now and, if the recorder is open, again
     * after 200 ms.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            setCallListener(new Runnable() {
                @Override
                public void run() {
                    pauseRecording();
                    stopPlayers();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((audioRecorderPlayer != null) && audioRecorderPlayer.isShowing()) {
            audioRecorderPlayer.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AppUtils.dismissKeyboard(context);
                }
            }, 200);
        }
        AppUtils.dismissKeyboard(context);
    }

    /**
     * Results are passed on to the same Permissions class that requestPermissions used to make the
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(this,
                requestCode, permissions, grantResults);
    }

    /**
     * Called by PostUploader after an upload: hides whichever progress UI showUploadProgress
     * opened and releases keep-screen-on. Only the string "ok", in any case, counts as success and
     * finishes the screen; anything else offers Retry, whose dialog closes only if submitPost
     * actually started a new upload.
     */
    @Override
    public void update(Observable observable, Object object) {
        MessageUtils.dismissProgress();
        DialogUtils.dismissDialog();
        if (coordinatorRoot != null) {
            coordinatorRoot.setKeepScreenOn(false);
        }
        if (object instanceof String
                && ((String) object)
                .equalsIgnoreCase("ok")) {
            showMessageIfResumed(getString(R.string.success_post));
            finish();
        } else {
            DialogUtils.showConfirmDialogWithTitle(context,
                    getString(R.string.compose_post_error_title),
                    getString(R.string.compose_post_error_message),
                    getString(R.string.retry), getString(R.string.cancel),
                    new ConfirmDialogListener() {

                        @Override
                        public final void onConfirm(DialogInterface dialog) {
                            if (submitPost()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }
}
