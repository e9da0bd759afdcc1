/*
 * Tests CompleteProfileDialogActivity with an account signed in on the test API server. Each test
 * builds a fresh screen after signing in, so a saved profile lands on that account. The tests fill
 * in name, gender and birthday through the screen's dialogs, send a picture back from the gallery,
 * and press done with no name. They then check what the server stored and what AppConstants holds,
 * or that the screen stays open.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CompleteProfileDialogActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account account;
    private CompleteProfileDialogActivity screen;

    @Before
    public void open() {
        // Signs in on the test server before the screen is built; the account is kept to read what
        // the server saved.
        account = SignIn.signedIn(api, "919876543210");
        screen = Robolectric.buildActivity(CompleteProfileDialogActivity.class).setup().get();
    }

    @Test
    public void profileIsSavedToTheServerAndTheApp() {
        ((EditText) screen.findViewById(R.id.et_display_name)).setText("Asha");
        screen.findViewById(R.id.rl_gender).performClick();
        // Gender list item 1 is saved as "F", as the check below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        screen.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 1 is February.
        picker.updateDate(1990, 1, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date dialog's pending callbacks before done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_done).performClick();
        // The screen finishes once the save has come back, so the test waits for that instead of
        // for a fixed time.
        ApiServerRule.idleUntil(screen::isFinishing);
        assertEquals("Asha", account.profile.get("screen_name").getAsString());
        assertEquals("F", account.profile.get("gender").getAsString());
        assertEquals("Asha", AppConstants.getDisplayName());
        assertTrue(AppConstants.isProfileComplete());
    }

    @Test
    public void pictureFromTheGalleryIsUploaded() throws Exception {
        screen.findViewById(R.id.civ_profile_pic).performClick();
        // Item 0 of the picture dialog opens the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(SignIn.opened(gallery, GalleryActivity.class));
        File picture = new File(screen.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 blank PNG is enough to be read and uploaded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer goes back under REQUEST_IMAGE_CAPTURE, with the file path in EXTRA_FILE_PATH.
        shadowOf(screen).receiveResult(gallery, AppConstants.REQUEST_IMAGE_CAPTURE,
                new Intent().putExtra(AppConstants.EXTRA_FILE_PATH, picture.getPath()));
        // The URL is set only once the upload is done.
        ApiServerRule.idleUntil(() -> AppConstants.getProfilePicUrl() != null);
        String url = account.profile.get("profile_pic_uri").getAsString();
        assertEquals(url, AppConstants.getProfilePicUrl());
        // The server must hold the file's exact bytes.
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                api.server.store.media(url.substring(url.lastIndexOf('/') + 1)).data);
    }

    @Test
    public void emptyNameIsRefused() {
        // Done with no name typed shows the mandatory-name message and leaves the screen open.
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(SignIn.shows(screen, SignIn.string(R.string.display_name_is_mandatory)));
        assertFalse(screen.isFinishing());
    }
}
