/*
 * Serves as the launch screen: requests a fixed set of runtime permissions with request code 14
 * from onStart(), and moves on only from the permission callbacks. Once the permissions are held,
 * a nonzero "blogger_id" extra starts ProfileDetailsActivity with all the launch extras and calls
 * finish(). The logo animation is then set up, and one second after it ends the screen opens
 * FollowSuggestionsActivity, MainActivity or LoginActivity, chosen by the login and
 * follow-suggestions flags. If the permissions are still missing, the request is retried; if they
 * are permanently denied, AppUtils opens the permission settings. System permission results are
 * passed to the Permissions helper, which calls back into permissionCallback.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.permission.runtime.core.Permissions;
import com.permission.runtime.core.PermissionChecker;
import com.permission.runtime.core.callback.PermissionCallbacks;
import com.permission.runtime.core.callback.PermissionRequest;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

import java.util.Set;

/**
 * Class Purpose:
 * 1. Show animated logo.
 * 2. Check if the user is logged-in or not, and route him/her to different screen accordingly.
 */
public class SplashScreenActivity extends BaseActivity {

  /*Variables related to Animation*/

    private Animation logoAnimation;
    /**
     * Bound and animated only inside the permission callbacks, never in setupContent().
     */
    private ImageView logoView;

    /**
     * Parsed from the "blogger_id" extra. A value of 0 means there is no profile to open.
     */
    private long bloggerId;
    /**
     * Pause in milliseconds between the end of the logo animation and routing to the next screen.
     */
    private final int splashDelayMillis = 1000;
    /**
     * Built in the constructor so it exists when onStart() hands it to Permissions. Its methods
     * call getIntent() and findViewById() only when invoked later, once the activity is running.
     */
    PermissionCallbacks permissionCallback;

    public SplashScreenActivity() {
        super();
        permissionCallback = new PermissionCallbacks() {
            @Override
            public void onPermissionsDenied(PermissionRequest permissionRequest, int requestcode, String[] perms) {
                // Only request code 14, the one sent from onStart(), is handled. Any other code is
                // ignored.
                if (requestcode == 14) {
                    // Denial still moves on when these five permissions are held. The phone
                    // permission asked for in onStart() is not in this list, so refusing only that
                    // one does not block the screen.
                    if (PermissionChecker.hasPermissions(getApplicationContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                            "android.permission.MODIFY_AUDIO_SETTINGS"})) {

                        // Only the "blogger_id" key triggers anything. Its value is read as a
                        // String and parsed, so "123" gives 123 and opens the profile. A
                        // non-numeric or missing String value makes Long.parseLong throw
                        // NumberFormatException.
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            Set<String> keys = extras.keySet();
                            for (String key : keys) {
                                if (key.equals("blogger_id")) {
                                    bloggerId = Long.parseLong(extras.getString(key));
                                    if (bloggerId != 0) {
                                        Intent starterIntent = getIntent();
                                        Bundle launchExtras = getIntent().getExtras();
                                        if (starterIntent != null && launchExtras != null) {
                                            Class<?> clazz = null;
                                            try {
                                                // The target class is looked up by name, and every
                                                // launch extra is copied to it, not only
                                                // "blogger_id".
                                                clazz = Class.forName("com.welravo.ivchannels.viewcontroller.ProfileDetailsActivity");
                                            } catch (ClassNotFoundException e) {
                                            }
                                            Intent i = new Intent(getApplicationContext(), clazz);
                                            i.putExtras(launchExtras);
                                            startActivity(i);
                                        }
                                        // The profile is the next screen: no logo animation and
                                        // no routing follow it.
                                        SplashScreenActivity.this.finish();
                                        return;
                                    }
                                }
                            }
                        }
                        logoView = (ImageView) findViewById(R.id.iv_logo);
                        logoAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.icon_animation);
                        // Routing waits for the animation to end, so the logo plays in full before
                        // any next screen opens.
                        logoAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The Runnable runs on the main thread splashDelayMillis (1000 ms)
                                // after the animation ends. It starts one screen and finishes this
                                // one, so back does not return to the splash.
                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {

                                                Intent loginIntent;
                                                // Logged in with follow suggestions not done opens
                                                // FollowSuggestionsActivity. Logged in with them
                                                // done opens MainActivity. Anything else opens
                                                // LoginActivity.
                                                if(AppConstants.isLoggedIn() && !AppConstants.isFollowSuggestionsDone()){
                                                    loginIntent = new Intent(SplashScreenActivity.this, FollowSuggestionsActivity.class);
                                                }else if(AppConstants.isLoggedIn() && AppConstants.isFollowSuggestionsDone()){
                                                    loginIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                                }else{
                                                    loginIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                                }
                                                startActivity(loginIntent);
                                                finish();
                                            }
                                        }, splashDelayMillis);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        logoView.startAnimation(logoAnimation);
                    } else {
                        // Asks again for the same permissions under code 14, so the screen stays
                        // here until they are granted or permanently denied.
                        permissionRequest.retry(SplashScreenActivity.this, requestcode, perms);
                    }
                }
            }

            @Override
            public void onShowRationale(PermissionRequest permissionRequest, int requestCode, String[] perms) {
                // Behaves like onPermissionsDenied(): it moves on if the five core permissions are
                // already held, and retries otherwise.
                if (requestCode == 14) {
                    if (PermissionChecker.hasPermissions(getApplicationContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                            "android.permission.MODIFY_AUDIO_SETTINGS"})) {

                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            Set<String> keys = extras.keySet();
                            for (String key : keys) {
                                if (key.equals("blogger_id")) {
                                    bloggerId = Long.parseLong(extras.getString(key));
                                    if (bloggerId != 0) {
                                        Intent starterIntent = getIntent();
                                        Bundle launchExtras = getIntent().getExtras();
                                        if (starterIntent != null && launchExtras != null) {
                                            Class<?> clazz = null;
                                            try {
                                                clazz = Class.forName("com.welravo.ivchannels.viewcontroller.ProfileDetailsActivity");
                                            } catch (ClassNotFoundException e) {
                                            }
                                            Intent i = new Intent(getApplicationContext(), clazz);
                                            i.putExtras(launchExtras);
                                            startActivity(i);
                                        }
                                        SplashScreenActivity.this.finish();
                                        return;
                                    }
                                }
                            }
                        }
                        logoView = (ImageView) findViewById(R.id.iv_logo);
                        logoAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.icon_animation);
                       logoAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent loginIntent;
                                                if(AppConstants.isLoggedIn() && !AppConstants.isFollowSuggestionsDone()){
                                                    loginIntent = new Intent(SplashScreenActivity.this, FollowSuggestionsActivity.class);
                                                }else if(AppConstants.isLoggedIn() && AppConstants.isFollowSuggestionsDone()){
                                                    loginIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                                }else{
                                                    loginIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                                }
                                                startActivity(loginIntent);
                                                finish();
                                            }
                                        }, splashDelayMillis);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        logoView.startAnimation(logoAnimation);
                    } else {
                        // Retry in place of showing a rationale, again under code 14.
                        permissionRequest.retry(SplashScreenActivity.this, requestCode, perms);
                    }
                }
            }

            @Override
            public void onPermissionsPermanentlyDenied(int requestCode, String[] perms) {
                if (requestCode == 14) {
                    // Opens the settings flow for the permanently denied permissions. Nothing else
                    // is started, so the screen stays here until onStart() runs again.
                    AppUtils.openPermissionSettings(perms, SplashScreenActivity.this);
                }
            }

            @Override
            public void onPermissionsGranted(int requestCode) {
                // Full grant: the same profile check, animation and routing as the denied path,
                // without checking the permissions again.
                if (requestCode == 14) {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        Set<String> keys = extras.keySet();
                        for (String key : keys) {
                            if (key.equals("blogger_id")) {
                                bloggerId = Long.parseLong(extras.getString(key));
                                if (bloggerId != 0) {
                                    Intent starterIntent = getIntent();
                                    Bundle launchExtras = getIntent().getExtras();
                                    if (starterIntent != null && launchExtras != null) {
                                        Class<?> clazz = null;
                                        try {
                                            clazz = Class.forName("com.welravo.ivchannels.viewcontroller.ProfileDetailsActivity");
                                        } catch (ClassNotFoundException e) {
                                        }
                                        Intent i = new Intent(getApplicationContext(), clazz);
                                        i.putExtras(launchExtras);
                                        startActivity(i);
                                    }
                                    SplashScreenActivity.this.finish();
                                    return;
                                }
                            }
                        }
                    }

                    logoView = (ImageView) findViewById(R.id.iv_logo);
                    logoAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.icon_animation);

                    logoAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent loginIntent;
                                            if(AppConstants.isLoggedIn() && !AppConstants.isFollowSuggestionsDone()){
                                                loginIntent = new Intent(SplashScreenActivity.this, FollowSuggestionsActivity.class);
                                            }else if(AppConstants.isLoggedIn() && AppConstants.isFollowSuggestionsDone()){
                                                loginIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                            }else{
                                                loginIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                            }
                                            startActivity(loginIntent);
                                            finish();
                                        }
                                    }, splashDelayMillis);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    logoView.startAnimation(logoAnimation);
                }
            }
        };

    }

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        // Only inflates the layout. All navigation waits for the permission callbacks started in
        // onStart().
        setContentView(R.layout.activity_spashscreen);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to the Permissions helper, which picks the matching
        // permissionCallback method for request code 14.
        Permissions.onRequestPermissionsResult(SplashScreenActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        // onStart() runs each time the activity becomes visible, so coming back from the settings
        // screen asks for the permissions again.
        super.onStart();

        // On Android 10 (Q) and lower the phone permission asked for is READ_PHONE_STATE; on later
        // versions it is READ_PHONE_NUMBERS. The other five permissions are the same in both
        // lists.
        Permissions.requestPermissions(14, SplashScreenActivity.this, permissionCallback,
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
                        ? PermissionChecker.combine(new String[][]{{"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                                "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                                "android.permission.MODIFY_AUDIO_SETTINGS"}})
                        : PermissionChecker.combine(new String[][]{{"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_NUMBERS",
                                "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                                "android.permission.MODIFY_AUDIO_SETTINGS"}}));
    }
}
