/*
 * Drives the gallery screen's pick flow on a Robolectric device. place() writes files into public
 * folders, png() and clip() build small media, and open() builds the gallery for a media type,
 * lets it load, lays out its grid and taps the first item. A picture goes through
 * ImageCropActivity and comes back as the cropped path. A video comes back as a copy under
 * AppUtils.VIDEO_DIR, together with the post request that was passed in. A captured video over 20
 * MB is refused with a message. png() and clip() are package-visible for other tests.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.UserPostRequest;
import com.welravo.ivchannels.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** A file the run places in a shared folder of the device. */
    static File place(String folder, String name, byte[] data) throws IOException {
        // mkdirs() creates the public folder when it is missing, and an existing file of that name
        // is overwritten.
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A small PNG picture. */
    static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Builds a 4×4 ARGB bitmap and compresses it as PNG. PNG is lossless, so the quality of
        // 100 has no effect.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A clip of the length in seconds (8 kHz 8-bit mono PCM, whose length its header tells). */
    static byte[] clip(int seconds) {
        // The buffer is 44 header bytes plus 8000 data bytes per second, so clip(2) is 16044
        // bytes. The RIFF size is the file length minus 8. The fmt chunk sets size 16, PCM format
        // 1, one channel, 8000 Hz, a byte rate of 8000, block align 1 and 8 bits per sample. The
        // data size is 8000 × seconds, and the sample bytes stay zero.
        ByteBuffer b = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(8000 * seconds);
        return b.array();
    }

    private static GalleryActivity open(String mediaType, UserPostRequest post) {
        Intent intent = new Intent().putExtra("mediaType", mediaType).putExtra("user_post_request", post);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is the first child of mainFrame. It is measured and laid out at 1080×1920 so
        // that findViewHolderForAdapterPosition(0) finds a bound holder to click.
        RecyclerView grid = (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.mainFrame)).getChildAt(0);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling again runs the work the click posted, such as starting the crop or returning the
        // video.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void aPictureOnTheDeviceIsCroppedAndReturned() throws IOException {
        File picture = place(Environment.DIRECTORY_PICTURES, "beach.jpg", new byte[]{1, 2, 3});
        GalleryActivity gallery = open("p", null);

        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri input = crop.intent.getParcelableExtra("KeyImageInputUri");
        Uri output = crop.intent.getParcelableExtra("KeyImageOutputUri");
        // The crop receives a copy, not the device file, so its input path differs from the
        // picture's.
        assertNotEquals(picture.getPath(), input.getPath());
        // A one-byte file is moved to the output Uri to act as the crop's result before RESULT_OK
        // is returned.
        place(Environment.DIRECTORY_PICTURES, "cropped.jpg", new byte[]{4}).renameTo(new File(output.getPath()));
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));

        assertTrue(gallery.isFinishing());
        // The gallery must finish with REQUEST_IMAGE_CAPTURE as its result code and the output
        // path in EXTRA_IMAGE_PATH. It must also delete the copy it gave the crop and leave the
        // device's picture in place.
        assertEquals(AppConstants.REQUEST_IMAGE_CAPTURE, shadowOf(gallery).getResultCode());
        assertEquals(output.getPath(), shadowOf(gallery).getResultIntent().getStringExtra(AppConstants.EXTRA_IMAGE_PATH));
        assertFalse("the crop's copy is gone", new File(input.getPath()).exists());
        assertTrue("the device's picture stays", picture.exists());
    }

    @Test
    public void aVideoOnTheDeviceIsReturnedAsACopyWithThePost() throws IOException {
        File video = place(Environment.DIRECTORY_MOVIES, "party.mp4", clip(2));
        UserPostRequest post = new UserPostRequest();
        post.setText_annotation("look");
        GalleryActivity gallery = open("v", post);

        assertTrue(gallery.isFinishing());
        assertEquals(AppConstants.REQUEST_VIDEO_CAPTURE, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        String copy = result.getStringExtra(AppConstants.EXTRA_VIDEO_PATH);
        // The copy must lie under VIDEO_DIR with the same length as the device file. The post
        // request passed in must come back with its text.
        assertTrue(copy.startsWith(AppUtils.VIDEO_DIR) && new File(copy).length() == video.length());
        assertEquals("look", ((UserPostRequest) result.getParcelableExtra("user_post_request")).getText_annotation());
    }

    @Test
    public void aRecordedVideoOverTwentyMegabytesIsNotReturned() throws IOException {
        File video = place(Environment.DIRECTORY_MOVIES, "long.mp4", clip(2));
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // Growing the file to 21 × 1024 × 1024 = 22020096 bytes puts it over the 20 MB limit.
            file.setLength(21 * 1024 * 1024);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("mediaType", "v")).setup().get();
        // onActivityResult is called directly, as a camera capture would deliver it. The gallery
        // must show the size message and stay open.
        gallery.onActivityResult(AppConstants.REQUEST_VIDEO_CAPTURE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        assertTrue(SignIn.shows(gallery, gallery.getString(R.string.video_capture_size_more_then_20mb)));
        assertFalse(gallery.isFinishing());
    }
}
