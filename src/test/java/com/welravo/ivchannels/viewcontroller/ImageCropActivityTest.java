package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    @Test
    public void aProfilePictureIsCroppedSquare() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File input = new File(dir, "wide.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri output = Uri.fromFile(new File(dir, "square.jpg"));
        Intent intent = new Intent().putExtra("KeyImageInputUri", Uri.fromFile(input))
                .putExtra("KeyImageOutputUri", output).putExtra("KeyImageIsProfile", true);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup screen = crop.findViewById(R.id.container);
        View cropView = ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
        cropView.measure(600, 600);
        cropView.layout(0, 0, 600, 600);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.getChildAt(0)).getChildAt(1);
        Button done = (Button) buttons.getChildAt(1);
        assertEquals(crop.getString(R.string.done), done.getText().toString());

        done.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(output, shadowOf(crop).getResultIntent().getData());
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        assertEquals(150, cropped.getWidth());
        assertEquals(150, cropped.getHeight());
    }
}
