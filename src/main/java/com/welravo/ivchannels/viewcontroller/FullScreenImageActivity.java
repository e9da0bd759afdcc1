/*
 * Shows one remote image across the whole screen, taking its URL, toolbar title and profile flag
 * from the launching intent's extras "image_url", "image_title" and "image_type". If the URL is
 * missing or empty, it shows a message and calls finish(). Otherwise it prepares the view and
 * loads the image at high priority through AppUtils, using a placeholder chosen by the flag. The
 * toolbar's home button goes back.
 */
package com.welravo.ivchannels.viewcontroller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.utils.AdjustableImageView;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

/**
 * This class is to show full screen image
 */

public class FullScreenImageActivity extends BaseActivity {

    private boolean imageType;
    private String imageTitle;
    private String imageUrl;
    private AdjustableImageView imageView;

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_view);

        if (getIntent().hasExtra("image_title")) {
            imageTitle = getIntent().getStringExtra("image_title");
        }

        if (getIntent().hasExtra("image_url")) {
            imageUrl = getIntent().getStringExtra("image_url");
        }

        if (getIntent().hasExtra("image_type")) {
            imageType = getIntent().getBooleanExtra("image_type", false);
        }

        if (TextUtils.isEmpty(imageUrl)) {
            showMessageResource(R.string.empty_image_url);
            finish();
        }
        setupToolbar(true, true, true, true, imageTitle);

        imageView = (AdjustableImageView) findViewById(R.id.full_image_view);
        AppUtils.prepareImageView(this, imageView);
        // A true image_type uses the default profile picture as both the loading and the error
        // placeholder, and false uses the empty background image.
        int placeholderImage = imageType ? R.drawable.default_profile_pic : R.drawable.ic_empty_bg_image;
        AppUtils.loadImage(imageUrl, imageView, Picasso.Priority.HIGH, placeholderImage, placeholderImage, imageType, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
}
