/*
 * Robolectric tests for the image crop screen. The `wide()` helper writes a blank 300x150 PNG into
 * the app's cache directory and returns an intent naming that file as input, a `square.jpg` file
 * as output, and the profile flag. One test recreates the screen and checks that cropping is still
 * in progress. The other gives the crop view a size, presses the done button, then checks the
 * result code, the result data and the size of the decoded JPEG.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.fragments.CropFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Native graphics mode makes `Bitmap.compress` and `BitmapFactory.decodeFile` work on real image
 * data, and the width and height checks on the written file depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    /** The crop of a wide picture into square.jpg, as a profile picture. */
    private static Intent wide() throws IOException {
        // Both files sit in the application's cache directory; the output file is only named here,
        // and the crop screen is expected to write it.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File input = new File(dir, "wide.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            // The picture is twice as wide as it is tall, so a square crop has to drop width. For
            // PNG the quality argument of 100 is ignored, since PNG is lossless.
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These extra keys are the strings the crop screen reads from its intent; the profile flag
        // set to true is what asks for a square crop.
        return new Intent().putExtra("KeyImageInputUri", Uri.fromFile(input))
                .putExtra("KeyImageOutputUri", Uri.fromFile(new File(dir, "square.jpg"))).putExtra("KeyImageIsProfile", true);
    }

    @Test
    public void aRecreatedScreenKeepsCropping() throws IOException {
        // `setup()` takes the activity through create, start and resume. `recreate()` then tears
        // it down and rebuilds it with the same intent, as a configuration change would.
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, wide()).setup();
        controller.recreate();
        // Pending main-thread work, such as fragment transactions queued during recreation, has to
        // run before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof CropFragment);
    }

    @Test
    public void aProfilePictureIsCroppedSquare() throws IOException {
        Intent intent = wide();
        // The output URI is read back from the intent so it can later be compared with the result
        // data and used to find the written file.
        Uri output = intent.getParcelableExtra("KeyImageOutputUri");
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup screen = crop.findViewById(R.id.container);
        // The view tree is walked by position: the container's first child holds the crop view at
        // index 0 and the button row at index 1. The text check on the done button guards against
        // picking the wrong child.
        View cropView = ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
        // A raw value of 600 as a measure spec means mode UNSPECIFIED with size 600. The `layout`
        // call then fixes the view at 600x600, so the crop has a real area to work from before
        // done is pressed.
        cropView.measure(600, 600);
        cropView.layout(0, 0, 600, 600);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.getChildAt(0)).getChildAt(1);
        Button done = (Button) buttons.getChildAt(1);
        assertEquals(crop.getString(R.string.done), done.getText().toString());

        done.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(output, shadowOf(crop).getResultIntent().getData());
        // The largest square inside a 300x150 picture is 150x150, so both sides of the decoded
        // output are expected to be 150.
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        assertEquals(150, cropped.getWidth());
        assertEquals(150, cropped.getHeight());
    }
}
