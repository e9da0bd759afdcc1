/*
 * Hosts the main screen: a navigation drawer whose header shows the stored user's name, mobile
 * number and profile picture, and whose menu either swaps a feeds fragment into the content area
 * or opens other screens and web pages. setupContent wires the toolbar, drawer toggle and header,
 * selects the feeds entry by default and opens the profile-completion screen when the profile is
 * incomplete. Leaving by back needs two presses within two seconds. Audio and video playback is
 * released on pause and on the call events registered in onResume. Storage permissions are
 * requested on every start and requested again while either one is still missing.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.permission.runtime.core.PermissionChecker;
import com.permission.runtime.core.Permissions;
import com.permission.runtime.core.callback.PermissionCallbacks;
import com.permission.runtime.core.callback.PermissionRequest;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.controller.SearchBar;
import com.welravo.ivchannels.fragment.FeedsFragment;
import com.welravo.ivchannels.transition.TransitionHelper;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.NewAudioWithHorizontalProgress;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Acts as its own listener both for drawer menu selections and for clicks on the drawer header.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private DrawerLayout drawerLayout;
    private LinearLayout headerContainer;
    private NavigationView navigationView;
    private TextView userNameView, mobileNumberView;
    private ImageView profilePicView;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    /**
     * Shared between navigateTo and its delayed commit; the runnable reads this field when it
     * runs, not when it is posted, so it commits whichever transaction navigateTo created last.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity; it
     * runs the delayed drawer close and fragment commit.
     */
    private Handler handler = new Handler();
    /**
     * Window in milliseconds for the second back press that really leaves the screen.
     */
    private final int backPressDelay = 2000;
    /**
     * Set by the first back press and cleared by a delayed runnable once backPressDelay has
     * passed.
     */
    private boolean backPressed = false;
    private SearchBar searchController;
    private View headerView;


    @Override
    public void setupContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);

        toolbar = setupToolbar(false, true, true, true, null);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Lets a multi-touch gesture be split among child views instead of going only to the first
        // one touched.
        drawerLayout.setMotionEventSplittingEnabled(true);
        // Ties the toolbar's navigation button to opening and closing the drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Refreshing on every open picks up profile values saved elsewhere since the
                // header was last filled.
                AppUtils.hideKeyboard(MainActivity.this);
                updateDrawerHeader();
            }

        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Brings the toolbar icon in line with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header is the first child of the navigation view's header layout
        headerView = navigationView.getHeaderView(0);
        // The header is inflated inside the NavigationView, so its children must be looked up
        // through headerView and not through the activity.
        headerContainer = (LinearLayout) headerView.findViewById(R.id.linearLayout_drawer_header_container);
        userNameView = (TextView) headerView.findViewById(R.id.tv_drawer_user_name);
        mobileNumberView = (TextView) headerView.findViewById(R.id.tv_drawer_mobile_number);
        profilePicView = (ImageView) headerView.findViewById(R.id.civ_drawer_profile_pic);

        headerContainer.setBackgroundResource(R.drawable.img_bg_header);
        // Header taps go to onClick, which opens the user's profile details.
        headerContainer.setOnClickListener(this);

        updateDrawerHeader();

        /**
         * lets consider feeds as default
         */
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_feeds).setChecked(true);
        // Shows the feeds fragment at once; navigateTo commits it 200 ms later.
        navigateTo(R.id.nav_feeds);

        if (!AppConstants.isProfileComplete()) {
            // Started on top of this screen, so the feeds stay underneath while the profile is
            // completed.
            startActivity(new Intent(this, CompleteProfileDialogActivity.class));
        }

    }

    /**
     * Reads the current values from AppConstants on each call; called once during setup and again
     * each time the drawer opens.
     */
    void updateDrawerHeader() {
        userNameView.setText(AppConstants.getUserName());
        mobileNumberView.setText(AppConstants.getMobileNumber());
        AppUtils.loadProfileImage(AppConstants.getProfilePicUrl(), AppConstants.getProfilePicThumbUrl(), profilePicView);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning true as well keeps the tapped entry shown as selected.
        menuItem.setChecked(true);
        drawerLayout.closeDrawers();
        navigateTo(menuItem.getItemId());
        return true;
    }

    /**
     * An open drawer takes the press first. Otherwise, for example, a press at 0 ms sets
     * backPressed and shows a hint, a second press before 2000 ms finishes the screen through
     * super, and after 2000 ms the runnable clears the flag so the next press starts over.
     */
    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(this);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else {
            if (backPressed) {
                super.onBackPressed();
            } else {
                backPressed = true;
                showMessageIfResumed(getString(R.string.message_back_to_close));
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, backPressDelay);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer closes 200 ms after any click, whichever view was clicked.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                drawerLayout.closeDrawers();
            }
        }, 200);
        switch (v.getId()) {
            case R.id.linearLayout_drawer_header_container:
                Intent intent = new Intent(MainActivity.this, ProfileDetailsActivity.class);
                // The profile screen gets the current user's id under the "blogger_id" key.
                intent.putExtra("blogger_id", AppConstants.getUserId());
                // On Lollipop and above, picture and name are paired with their transition names
                // for a shared-element animation; any exception falls back to a plain start, and
                // the return stops the start below from running a second time.
                if (AppUtils.isLollipopOrAbove()) {
                    if (profilePicView != null && userNameView != null) {

                        try {
                            Pair<View, String> pair1 = new Pair<>(profilePicView, profilePicView.getTransitionName());
                            Pair<View, String> pair2 = new Pair<>(userNameView, userNameView.getTransitionName());
                            AppUtils.startActivityWithOptions(this, intent,
                                    TransitionHelper.createTransitionOptions(MainActivity.this, pair1, pair2));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            startActivity(intent);
                        }
                        return;
                    }

                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // setupSearch may return null, so the query hint is set only when a controller came back.
        searchController = AppUtils.setupSearch(this, menu.findItem(R.id.search), toolbar);
        if (searchController != null) {
            searchController.searchView.setQueryHint(getString(R.string.search_text_hint));
        }
        return true;
    }

    /**
     * Only nav_feeds yields a fragment; the other ids open an activity, the rating flow or a
     * browser and leave the current fragment in place with the new transaction never committed.
     * Ids not listed only close the drawer.
     */
    private void navigateTo(int id) {

        drawerLayout.closeDrawers();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        String title = null;
        FeedsFragment fragment = null;

        switch (id) {
            case R.id.nav_feeds:
                fragment = new FeedsFragment();
                title = getString(R.string.feeds);
                break;

            case R.id.nav_discover:
                startActivity(new Intent(this, DiscoverActivity.class));
                break;

            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.nav_rate_us:
                AppUtils.rateApp(this);
                break;

            case R.id.nav_patents:
                // ActivityNotFoundException means no app can handle the view intent, so a toast is
                // shown instead of the page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appvendor.example/resources-and-more/patents")));
                } catch (ActivityNotFoundException e) {
                    MessageUtils.showToast(this, getString(R.string.no_browser_found));
                }
                break;

            case R.id.nav_terms_and_conditions:
                try {
                    // This address and the privacy one go through AppConstants.resolveUrl before
                    // parsing, while the patents address is used as written.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.resolveUrl("https://channels.appvendor.example/termsofuse"))));
                } catch (ActivityNotFoundException e) {
                    MessageUtils.showToast(this, getString(R.string.no_browser_found));
                }
                break;

            case R.id.nav_privacy_policy:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.resolveUrl("https://channels.appvendor.example/privacy"))));
                } catch (ActivityNotFoundException e) {
                    MessageUtils.showToast(this, getString(R.string.no_browser_found));
                }
                break;
        }
        if (fragment != null) {
            showTitle(title);
            fragmentTransaction.replace(R.id.container_body, fragment);
            // The commit waits 200 ms; commitAllowingStateLoss does not throw if the activity's
            // state was saved in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }, 200);
        }

    }

    /**
     * Static so the call listener's headset callback can reach it.
     */
    static void stopMediaPlayback() {
        NewAudioWithHorizontalProgress.stopPlayback();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the audio helper and all video players whenever the screen leaves the
        // foreground.
        NewAudioWithHorizontalProgress.release();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to the permission library so permissionCallback receives granted,
        // denied or rationale events.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered again on every resume; a ringing or started call releases all playback,
            // while an unplugged headset only stops the audio helper. Exceptions from registration
            // are printed and not rethrown.
            this.setCallListener(new CallListener() {
                @Override
                public void onCallRinging(String mobileNumber) {
                    NewAudioWithHorizontalProgress.release();
                    JCVideoPlayer.releaseAllVideos();
                }

                @Override
                public void onHeadsetUnplugged() {
                    MainActivity.stopMediaPlayback();
                }

                @Override
                public void onCallStarted(String mobileNumber) {
                    NewAudioWithHorizontalProgress.release();
                    JCVideoPlayer.releaseAllVideos();
                }

            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (navigationView != null) {
            // Entries other than feeds open separate screens, so feeds is marked selected again on
            // return.
            navigationView.getMenu().findItem(R.id.nav_feeds).setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Request code 14 is the one every callback below checks for.
        Permissions.requestPermissions(14, this, this.permissionCallback,
                PermissionChecker.combine(new String[][]{{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"}}));
    }


    /**
     * Grants need no action. Permanent denial opens a dialog pointing to settings. A plain denial
     * or a rationale request asks again for as long as either storage permission is still missing,
     * so the prompt repeats until both are granted or permanently denied.
     */
    PermissionCallbacks permissionCallback = new PermissionCallbacks() {

        @Override
        public final void onPermissionsGranted(int requestCode) {
        }

        @Override
        public final void onPermissionsPermanentlyDenied(int requestCode, String[] permissions) {
            if (requestCode == 14) {
                AppUtils.showPermissionSettingsDialog(permissions, MainActivity.this);
            }
        }

        @Override
        public final void onPermissionsDenied(PermissionRequest request, int requestCode, String[] permissions) {
            if (requestCode == 14) {
                if (!PermissionChecker.hasPermissions(getApplicationContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
                    request.retry(MainActivity.this, requestCode, permissions);
                }
            }
        }

        @Override
        public final void onShowRationale(PermissionRequest request, int requestCode, String[] permissions) {
            if (requestCode == 14) {
                if (!PermissionChecker.hasPermissions(getApplicationContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
                    request.retry(MainActivity.this, 14, permissions);
                }
            }
        }
    };

}
