/*
 * Shows a dialog-styled screen that cannot be dismissed by touching outside or by the back key,
 * and that collects a display name, gender, birthday and profile picture, pre-filled from
 * AppConstants. A picture comes from the gallery, or from the camera followed by a crop step,
 * through onActivityResult, and the chosen file is uploaded straight away through ProfileUpdater.
 * Done validates the fields and sends one profile update request, guarded by the updater's
 * requestInProgress flag. ProfileUpdater reports back through the Observer update method: request
 * code 1 is the picture upload, and request code 2 saves the profile locally, starts FCM
 * registration and closes the screen.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.model.ProfileUpdater;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.service.FcmRegistrationIntentService;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.DialogBaseActivity;
import com.welravo.lib.ui.MessageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class CompleteProfileDialogActivity extends DialogBaseActivity implements View.OnClickListener, Observer {

    private CircleImageView profileImage;
    private RelativeLayout displayNameLayout, genderLayout, birthdayLayout;
    private EditText displayNameInput;
    TextView genderText;
    private TextView birthdayText;
    private Button doneButton;
    /**
     * Observed by this activity; its listeners deliver the CommonResponse that update() acts on.
     */
    private ProfileUpdater profileUpdater = new ProfileUpdater();
    /**
     * One pattern serves both the birthday label and the parsing of that label in onClick, so any
     * change must also keep onDateSet's output in the same dd/MM/yyyy shape.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private Context context;
    /**
     * Local path of the last picked or cropped picture; it is shown, uploaded, and deleted in
     * finish().
     */
    private String imagePath;
    private ArrayAdapter<String> pictureSourceAdapter;

    /**
     * Camera result kept so its file can be deleted once the crop step returns.
     */
    private Uri imageUri = null;
    /**
     * Crop destination; a new capture deletes the previous one before making another.
     */
    private Uri cropOutputUri = null;

    @Override
    public void setupContent(Bundle savedInstanceState) {

        try {

            // Registers before the views are bound, so update() can receive results for this
            // screen.
            profileUpdater.addObserver(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        context = this;
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_complete_profile);
        profileImage = (CircleImageView) findViewById(R.id.civ_profile_pic);
        displayNameLayout = (RelativeLayout) findViewById(R.id.rl_display_name);
        displayNameInput = (EditText) findViewById(R.id.et_display_name);
        genderLayout = (RelativeLayout) findViewById(R.id.rl_gender);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        doneButton = (Button) findViewById(R.id.btn_done);
        AppUtils.setInputFilters(displayNameInput, getResources().getInteger(R.integer.max_length_user_name),
                new int[]{AppUtils.InputFilterType.ALPHABETIC, AppUtils.InputFilterType.NUMERIC});
        AppUtils.loadImage(null, AppConstants.getProfileImageUrl(), profileImage, R.drawable.camera_bg, R.drawable.camera_bg, true);
        // A stored name made only of digits is shown as empty so the user must type one; Done
        // rejects digit-only names for the same reason.
        displayNameInput.setText(TextUtils.isDigitsOnly(AppConstants.getDisplayName()) ? "" : AppConstants.getDisplayName());
        displayNameInput.setSelection(displayNameInput.getText().toString().length());
        // Stored gender codes M, F and O (any case) become their labels; any other non-empty code
        // clears the label, and an empty code leaves the layout's text.
        if (!TextUtils.isEmpty(AppConstants.getGender()))
            switch (AppConstants.getGender().toUpperCase()) {
                case "M":
                    genderText.setText(R.string.male);
                    break;

                case "F":
                    genderText.setText(R.string.female);
                    break;

                case "O":
                    genderText.setText(R.string.Other);
                    break;

                default:
                    genderText.setText("");
            }
        // The stored birthday is epoch milliseconds as text; a non-numeric value clears the label
        // instead of failing.
        if (!TextUtils.isEmpty(AppConstants.getDob()))
            try {
                Date date = new Date(Long.parseLong(AppConstants.getDob()));
                birthdayText.setText(dateFormat.format(date));
            } catch (NumberFormatException e) {
                birthdayText.setText("");
            }
        else birthdayText.setText("");
        profileImage.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Order matters: index 0 is the gallery and index 1 the camera, matching the cases in
        // PictureSourceListener.
        pictureSourceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        pictureSourceAdapter.add(getString(R.string.gallery));
        pictureSourceAdapter.add(getString(R.string.camera));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_profile_pic:
                AppUtils.hideKeyboard(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatDoubleAlertDialogStyle);
                builder.setTitle(getString(R.string.upload_pic_from));
                builder.setAdapter(pictureSourceAdapter, new PictureSourceListener(this));
                builder.show();
                break;

            case R.id.rl_birthday:
                AppUtils.hideKeyboard(this);
                try {
                    // An empty or unparseable label throws ParseException, so the picker then
                    // opens at the current time.
                    Date date = dateFormat.parse(birthdayText.getText().toString());
                    showDatePicker(date.getTime());
                } catch (ParseException e) {
                    showDatePicker(System.currentTimeMillis());
                }

                break;

            case R.id.rl_gender:
                AppUtils.hideKeyboard(this);
                // Maps the current label back to a list index so the choice dialog pre-checks it;
                // -1 means nothing is checked.
                int checkedItem = -1;
                switch (genderText.getText().toString().trim().toUpperCase()) {
                    case "MALE":
                        checkedItem = 0;
                        break;

                    case "FEMALE":
                        checkedItem = 1;
                        break;

                    case "OTHERS":
                        checkedItem = 2;
                        break;
                }
                // The chosen label itself, not a one-letter code, is later read from genderText
                // and sent as the gender.
                final CharSequence[] sequences = new CharSequence[]{getString(R.string.male),
                        getString(R.string.female), (getString(R.string.others_with_caps))};

                AlertDialog.Builder builder2 = new AlertDialog.Builder(this, R.style.AppCompatDoubleAlertDialogStyle);
                builder2.setTitle(getString(R.string.select_gender));
                builder2.setSingleChoiceItems(sequences, checkedItem, new GenderChoiceListener(this, sequences));
                builder2.show();

                break;

            case R.id.btn_done:
                if (AppUtils.isNetworkAvailable()) {
                    // Keeps the screen on while the request runs; update() turns it off when a
                    // response arrives.
                    profileImage.setKeepScreenOn(true);
                    String dob = birthdayText.getText().toString().trim();
                    String gender = genderText.getText().toString().trim();
                    String displayName = displayNameInput.getText().toString().trim();

                    // Checks run in order and stop at the first failure: name present, name not
                    // only digits, gender chosen, birthday chosen.
                    if (TextUtils.isEmpty(displayName)) {
                        showMessageIfResumed(getString(R.string.display_name_is_mandatory));
                        return;
                    }

                    if (TextUtils.isDigitsOnly(displayName)) {
                        showMessageIfResumed(getString(R.string.username_should_alphanumeric));
                        return;
                    }

                    if (TextUtils.isEmpty(gender)) {
                        showMessageIfResumed(getString(R.string.gender_is_mandatory));
                        return;
                    }

                    if (TextUtils.isEmpty(dob)) {
                        showMessageIfResumed(getString(R.string.dob_mandatory));
                        return;
                    }

                    BloggerItemData profileData = new BloggerItemData();
                    profileData.setScreenName(displayName);
                    profileData.setGender(gender);
                    // The birthday goes out in the dd/MM/yyyy form shown on screen.
                    profileData.setFormattedDob(dob);
                    MessageUtils.showProgress(this, getString(R.string.updating_profile));
                    // only one profile update request at a time
                    if (!profileUpdater.requestInProgress) {
                        // Set before sending so a second tap cannot start another request while
                        // this one is pending.
                        profileUpdater.requestInProgress = true;
                        AppUtils.sendRequest("https://channels.service.example/vb", null, "request_tag_profile_update",
                                RequestFactory.createProfileUpdateBody(profileData),
                                new ProfileUpdater.UpdateListener(profileUpdater, context),
                                new ProfileUpdater.UpdateErrorListener(profileUpdater));
                    }

                } else showMessageIfResumed(getString(R.string.string_check_internet_connection));


                break;
        }
    }

    /**
     * Opens a date picker starting at datePicked, with the latest selectable date set to thirteen
     * years before now.
     */
    private void showDatePicker(long datePicked) {
        Calendar c = Calendar.getInstance();
        c.getTime();
        // The maximum is taken before the calendar is moved to datePicked, so it is based on the
        // current time.
        c.add(Calendar.YEAR, -13);
        final Date maxDate = c.getTime();
        c.setTimeInMillis(datePicked);

        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                R.style.AppCompatDoubleAlertDialogStyle, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Day and month are zero-padded to two digits; the month index is zero-based, so
                // day 5 with month index 2 gives "05/03/" followed by the year.
                String dayLocal = String.valueOf(day);
                if (day <= 9) dayLocal = "0".concat(String.valueOf(dayLocal));
                month = month + 1;
                String monthLocal = "" + month;
                if (month <= 9) monthLocal = "0".concat(String.valueOf(monthLocal));
                birthdayText.setText(dayLocal + "/" + monthLocal + "/" + year);
            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        datePickerDialog.show();
    }

    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the library's
     * resolution dialog if the error can be resolved and returns false, and any exception also
     * gives false.
     */
    private boolean isPlayServicesAvailable() {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result,
                            9000).show();
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        // Notifications with other payloads are ignored and leave the progress dialog showing.
        if (data == null || !(data instanceof CommonResponse)) return;
        MessageUtils.hideProgress();
        profileImage.setKeepScreenOn(false);
        CommonResponse commonResponse = (CommonResponse) data;
        if (commonResponse == null || commonResponse.isError()) {
            if (commonResponse != null) {
                showMessageIfResumed(commonResponse.getMessage());
                // A failed picture upload (code 1) forgets the selected path and restores the
                // default picture.
                if (commonResponse.getRequestCode() == 1) {
                    imagePath = null;
                    profileImage.setImageResource(R.drawable.default_profile_pic);
                }
            } else showMessageIfResumed(getString(R.string.something_went_wrong));
            return;
        }
        // On success the server message is shown before acting on the request code.
        showMessageIfResumed(commonResponse.getMessage());
        switch (commonResponse.getRequestCode()) {
            case 1:
                // Code 1 is the picture upload started from onActivityResult; the local file is
                // displayed again.
                profileImage.setImageURI(Uri.parse(imagePath));
                break;

            case 2:
                // Code 2 stores the trimmed name, saves the profile and marks it complete before
                // closing the screen.
                AppConstants.setDisplayName(displayNameInput.getText().toString().trim());
                AppConstants.saveProfile();
                AppConstants.setProfileComplete(true);
                // FCM registration starts only when Play services are usable.
                if (isPlayServicesAvailable())
                    startService(new Intent(this, FcmRegistrationIntentService.class));
                finish();
                break;
        }
    }


    /**
     * Every finish path deletes the local picture file that was selected or cropped.
     */
    @Override
    public void finish() {
        AppUtils.deleteFile(imagePath);
        super.finish();
    }

    /**
     * Left empty so the back key cannot close the screen before the profile is complete.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Handles three results: a camera capture goes on to cropping, a gallery pick gives a file
     * path, and a crop gives the final image. Each successful pick ends in the upload at the
     * bottom, and each failure shows one error message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = null;
        boolean imageSelected = false;

        if (requestCode == AppConstants.REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {

                // The captured image becomes the crop input, and a new temporary file becomes the
                // crop output.
                Uri returnUri = data.getData();
                try {
                    if (cropOutputUri != null) {
                        AppUtils.deleteFile(cropOutputUri.getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                imageUri = returnUri;
                cropOutputUri = Uri.fromFile(new File(AppUtils.createTempFilePath("i", returnUri.getPath())));

                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("KeyImageInputUri", returnUri);
                intent.putExtra("KeyImageOutputUri", cropOutputUri);
                intent.putExtra("KeyImageIsProfile", true);
                // Returns early because the upload waits for the crop result.
                startActivityForResult(intent, AppConstants.REQUEST_IMAGE_CROP);
                return;
            } else
                message = getString(resultCode == RESULT_CANCELED ? R.string.cancel_image_capture : R.string.image_capture_failed);
        } else if (requestCode == AppConstants.REQUEST_GALLERY && resultCode == AppConstants.REQUEST_IMAGE_CAPTURE && data != null) {
            // The gallery returns a file path in an extra, which is used only if the file exists.
            String path = data.getStringExtra(AppConstants.EXTRA_FILE_PATH);
            if (AppUtils.fileExists(path)) {
                imagePath = path;
                imageSelected = true;
            } else
                message = getString(R.string.file_not_found);
        } else if (requestCode == AppConstants.REQUEST_IMAGE_CROP) {

            // The camera source file is deleted whether or not the crop succeeded.
            AppUtils.deleteFile(imageUri.getPath());

            if (resultCode == RESULT_OK) {
                // The cropped image's path comes from the result data and must exist on disk.
                String path = data.getData().getPath();
                if (AppUtils.fileExists(path)) {
                    imagePath = path;
                    imageSelected = true;
                } else
                    message = getString(R.string.file_not_found);
            } else
                message = getString(resultCode == RESULT_CANCELED ? R.string.cancel_image_crop : R.string.image_crop_failed);
        }

        if (imageSelected) {
            profileImage.setImageURI(Uri.parse(imagePath));
            MessageUtils.showProgress(context, getString(R.string.uploding_profile_pic));
            // Request code 1 here is what update() uses to tell a picture upload apart from the
            // profile save.
            profileUpdater.createProfileUpdateRequest(true, 1, null, imagePath, context);
        } else if (message != null) MessageUtils.showErrorMessage(this, message);

    }

    /**
     * Writes the tapped label into the activity's gender text, then closes the choice dialog.
     */
    private static final class GenderChoiceListener implements DialogInterface.OnClickListener {

        final CharSequence[] genders;
        final CompleteProfileDialogActivity activity;

        GenderChoiceListener(CompleteProfileDialogActivity activity, CharSequence[] genders) {
            this.activity = activity;
            this.genders = genders;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            this.activity.genderText.setText(this.genders[which]);
            dialogInterface.dismiss();
        }
    }

    /**
     * Starts the gallery (index 0) or the camera (index 1) for a profile picture; results come
     * back to onActivityResult.
     */
    private static final class PictureSourceListener implements DialogInterface.OnClickListener {

        final CompleteProfileDialogActivity activity;

        PictureSourceListener(CompleteProfileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    Intent intent = new Intent(this.activity, GalleryActivity.class);
                    // Asks the gallery for pictures in profile mode; its result uses the
                    // REQUEST_GALLERY code.
                    intent.putExtra("mediaType", "p");
                    intent.putExtra("mediaProfile", true);
                    this.activity.startActivityForResult(intent, AppConstants.REQUEST_GALLERY);
                    break;
                case 1:
                    try {
                        // A camera that cannot be opened shows a message instead of crashing; the
                        // dialog is dismissed either way.
                        AppUtils.openCamera(this.activity, true);
                        break;
                    } catch (Exception ex) {
                        this.activity.showMessageIfResumed(this.activity.getString(R.string.error_message_camera_unsupported));
                        break;
                    }
                default:
                    break;
            }
            dialog.dismiss();
        }
    }

}
