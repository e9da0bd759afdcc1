/*
 * Hosts the crop screen. It reads the input URI, output URI and profile flag sent by
 * GalleryActivity.startImageCrop and adds a CropFragment built from them. Without an input URI it
 * returns RESULT_CANCELED straight away. finishWithResult is the way out, carrying the crop URI as
 * the result intent's data.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.fragments.CropFragment;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

/**
 *  This class handles image crop.
 */

public class ImageCropActivity extends BaseActivity {
    private static final String TAG = "ImageCropActivity";
    private Uri inputUri = null;
    private Uri outputUri = null;
    private boolean isProfile;

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_crop);
        AppUtils.setWindowBackgroundColor(ImageCropActivity.this,
                ContextCompat.getColor(ImageCropActivity.this, R.color.cropWindowBackground));
        Intent intent = getIntent();

        if (intent.hasExtra("KeyImageInputUri")) {
            inputUri = intent.getParcelableExtra("KeyImageInputUri");
            outputUri = intent.getParcelableExtra("KeyImageOutputUri");
            isProfile = intent.getBooleanExtra("KeyImageIsProfile", false);
            if (inputUri != null) {
                // A recreated screen gets its crop fragment back from the saved state
                if (savedInstanceState == null)
                    getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, CropFragment.newInstance(inputUri, outputUri, isProfile)).commit();
                return;
            }
        }
        // Reached only when the input extra is absent or null, so the caller receives a cancel
        // with null data.
        finishWithResult(false, inputUri);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult(false, inputUri);
    }

    public final void finishWithResult(boolean isSuccessful, Uri crop) {
        // Sends RESULT_OK or RESULT_CANCELED with the given URI as data. GalleryActivity reads
        // that data only on RESULT_OK.
        setResult(isSuccessful ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(crop));
        finish();
    }
}
