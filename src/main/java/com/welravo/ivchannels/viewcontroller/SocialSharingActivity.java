/*
 * Lets the user connect or disconnect Facebook and Twitter accounts and switch sharing of posts to
 * each on or off. The activity observes a single RequestManager: status refreshes, disconnects and
 * post-toggle requests all report back through update(), which receives a CommonResponse and
 * redraws the matching button, switch row and switch state by its request code. Connecting opens
 * WebViewActivity for a result, and any returning result starts a fresh status refresh. The first
 * drawing comes from the AppConstants flags before any response arrives, and every network call
 * shows a progress dialog that update() hides.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.manager.FacebookPostErrorListener;
import com.welravo.ivchannels.manager.FacebookPostResponseListener;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.manager.TwitterPostErrorListener;
import com.welravo.ivchannels.manager.TwitterPostResponseListener;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.network.ApiRequest;

import java.util.Observable;
import java.util.Observer;

public class SocialSharingActivity extends BaseActivity implements View.OnClickListener,Observer{



    Button facebookConnectButton,twitterConnectButton;
    RelativeLayout facebookSwitchLayout, twitterSwitchLayout;
    SwitchCompat facebookPostSwitch, twitterPostSwitch;
    /**
     * One RequestManager serves every response and error listener and every disconnect call, so
     * all results come back to this activity's update(). It is created in the constructor so it
     * already exists when setupContent() adds the observer.
     */
    RequestManager socialManager;
    /**
     * Kept as fields so update() can detach and reattach them around setChecked() calls made from
     * code. Left attached, such a call would fire the listener and send a new post request.
     */
    CompoundButton.OnCheckedChangeListener facebookCheckListener, twitterCheckListener;

    public SocialSharingActivity() {
        socialManager = new RequestManager();
    }

    @Override
    public final void setupContent(Bundle savedInstanceState){
        // If adding the observer fails, the stack trace is printed and setup goes on, but update()
        // would then never be called.
        try {
            socialManager.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_social_sharing);
        // Starts a status refresh behind a progress dialog before the views are bound. Its result
        // is handled in update(), which hides the dialog and redraws both rows.
        refreshSocialStatus();
        setupToolbar(false,true,true,true,getString(R.string.social_sharing));

        facebookSwitchLayout = (RelativeLayout)findViewById(R.id.rl_facebook_switch);
        twitterSwitchLayout = (RelativeLayout)findViewById(R.id.rl_twitter_switch);
        facebookConnectButton = (Button)findViewById(R.id.btn_facebook_connect_disconect);
        twitterConnectButton = (Button)findViewById(R.id.btn_twitter_connect_disconnect);
        facebookPostSwitch = (SwitchCompat)findViewById(R.id.fb_post_switch);
        twitterPostSwitch = (SwitchCompat)findViewById(R.id.tw_post_switch);

        //fb initialize
        if (AppConstants.isFacebookConnected()) {
            facebookConnectButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            facebookConnectButton.setText(R.string.connect_cpt);
            facebookConnectButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            facebookSwitchLayout.setVisibility(View.GONE);
        }

        //Twitter initialize
        if (AppConstants.isTwitterConnected()) {
            twitterConnectButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            twitterConnectButton.setText(R.string.connect_cpt);
            twitterConnectButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            twitterSwitchLayout.setVisibility(View.GONE);
        }

        // Both buttons go to onClick(), which tells them apart by view id.
        facebookConnectButton.setOnClickListener(this);
        twitterConnectButton.setOnClickListener(this);
        // The stored preference is restored before the listener is attached, so this first
        // setChecked() sends no request.
        facebookPostSwitch.setChecked(AppConstants.isFacebookPostEnabled());
        facebookCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle sends a Facebook post request carrying the new checked value.
                // The response and error listeners pass the result to socialManager, which
                // notifies update(), and update() hides this progress dialog.
                DialogUtils.showProgress(getSupportFragmentManager());
                ApiRequest request = RequestFactory.buildFacebookPostRequest(isChecked);
                AppUtils.sendRequest("https://channels.app.example/vb", Request.Priority.HIGH, "request_tag_social_media", request,
                        new FacebookPostResponseListener(socialManager), new FacebookPostErrorListener(socialManager));
            }
        };
        facebookPostSwitch.setOnCheckedChangeListener(facebookCheckListener);
        // Same order as for Facebook: restore the stored value first, then attach the listener, so
        // only user toggles send requests.
        twitterPostSwitch.setChecked(AppConstants.isTwitterPostEnabled());
        twitterCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DialogUtils.showProgress(getSupportFragmentManager());
                ApiRequest request = RequestFactory.buildTwitterPostRequest(isChecked);
                AppUtils.sendRequest("https://channels.app.example/vb", Request.Priority.HIGH, "request_tag_social_media", request,
                        new TwitterPostResponseListener(socialManager), new TwitterPostErrorListener(socialManager));
            }
        };
        twitterPostSwitch.setOnCheckedChangeListener(twitterCheckListener);

    }

    /**
     * Shows progress and asks socialManager to refresh the social status. The resulting
     * notification reaches update(), which hides the progress and redraws both rows.
     */
    private void refreshSocialStatus() {
        DialogUtils.showProgress(getSupportFragmentManager());
        socialManager.refreshSocialStatus();
    }

    /**
     * Runs when WebViewActivity returns from request code 1 (Facebook) or 2 (Twitter). The request
     * code, result code and data are not read, so the status is refreshed and the screen redrawn
     * whether or not the login finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshSocialStatus();
    }

    @Override
    public void onClick(View v) {
        // Built before the switch but used only in the not-connected branches, where its extra
        // names the service to log in to.
        Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);

        switch (v.getId()) {
            case R.id.btn_facebook_connect_disconect:
                // If connected, a confirmation dialog leads to a disconnect. If not, the web login
                // opens, but only when the network is available.
                if (AppConstants.isFacebookConnected()) {
                    DialogUtils.showConfirmDialog(SocialSharingActivity.this, getString(R.string.message_disconnect_facebook),getString(R.string.disconnect_cpt), getString(R.string.cancel), new ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                DialogUtils.showProgress(getSupportFragmentManager());
                                // Request code 12 sends the result to the case in update() that
                                // redraws the Facebook row after a logout.
                                socialManager.disconnect(12, "fb");
                            } else {
                                showMessageIfResumed(getString(R.string.string_check_internet_connection));
                            }
                        }
                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        webIntent.putExtra("socialMediaType", "facebook");
                        // Result code 1 brings control back through onActivityResult(), which
                        // refreshes the status.
                        startActivityForResult(webIntent, 1);
                    } else {
                        showMessageIfResumed(getString(R.string.string_check_internet_connection));
                    }

                }
                break;
            case R.id.btn_twitter_connect_disconnect:
                if (AppConstants.isTwitterConnected()) {

                    DialogUtils.showConfirmDialog(SocialSharingActivity.this,
                            getString(R.string.message_disconnect_twitter),getString(R.string.disconnect_cpt), getString(R.string.cancel),
                            new ConfirmDialogListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                        DialogUtils.showProgress(getSupportFragmentManager());
                                        // Request code 13 matches the Twitter logout case in
                                        // update().
                                        socialManager.disconnect(13, "tw");
                                    } else {
                                        showMessageIfResumed(getString(R.string.string_check_internet_connection));
                                    }
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        webIntent.putExtra("socialMediaType", "twitter");
                        // Request code 2 has no case of its own; the returning result refreshes
                        // the status through onActivityResult().
                        startActivityForResult(webIntent, 2);

                    } else {
                        showMessageIfResumed(getString(R.string.string_check_internet_connection));
                    }

                }
                break;
            default:

                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home goes back like the system back key, and the item is still passed on to
                // super.
                onBackPressed();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The progress dialog is hidden for every notification, even when arg is not a
        // CommonResponse and nothing else happens.
        DialogUtils.hideProgress(getSupportFragmentManager());
        if(arg != null && arg instanceof CommonResponse) {
            CommonResponse response = (CommonResponse) arg;
            // A successful response is routed by its request code. An error response shows its
            // message and puts a refused post switch back.
            if(response != null && !response.isError()) {
                switch (response.getRequestCode()) {
                    // Code 11 (connect succeeded) switches the Facebook button to the disconnect
                    // label, grays it and shows the post switch row.
                    case 11:
                        //Facebook connect
                        facebookConnectButton.setText(R.string.disconnect_cpt);
                        facebookConnectButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
                        facebookSwitchLayout.setVisibility(View.VISIBLE);
                        // The listener is detached so that syncing the switch to the stored
                        // preference does not send another post request. It is reattached right
                        // after.
                        facebookPostSwitch.setOnCheckedChangeListener(null);
                        facebookPostSwitch.setChecked(AppConstants.isFacebookPostEnabled());
                        facebookPostSwitch.setOnCheckedChangeListener(facebookCheckListener);
                        facebookConnectButton.invalidate();
                        break;
                    case 12:
                        //FacebookLogout
                        if (AppConstants.isFacebookConnected()) {
                            facebookConnectButton.setText(R.string.disconnect_cpt);
                            facebookConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.gray));
                            facebookSwitchLayout.setVisibility(View.VISIBLE);
                            facebookConnectButton.invalidate();
                        } else {
                            facebookConnectButton.setText(R.string.connect_cpt);
                            facebookConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.colorAccent));
                            facebookSwitchLayout.setVisibility(View.GONE);
                            facebookConnectButton.invalidate();
                            showMessageIfResumed(getResources().getString(R.string.facebook_disconnect_success_msg));
                        }
                        break;
                    case 13:
                        //TwitterLogout
                        if (AppConstants.isTwitterConnected()) {
                            twitterConnectButton.setText(R.string.disconnect_cpt);
                            twitterConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.gray));
                            twitterSwitchLayout.setVisibility(View.VISIBLE);
                            twitterConnectButton.invalidate();
                        } else {
                            twitterConnectButton.setText(R.string.connect_cpt);
                            twitterConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.colorAccent));
                            twitterSwitchLayout.setVisibility(View.GONE);
                            twitterConnectButton.invalidate();
                            showMessageIfResumed(getResources().getString(R.string.twitter_disconnect_success_msg));
                        }
                        break;
                    // Code 14 redraws both rows from the stored flags. The switch is resynced even
                    // when its row is hidden, so it already shows the right state when the row
                    // appears again.
                    case 14:
                        //For Facebook State Change
                        if (AppConstants.isFacebookConnected()) {
                            facebookConnectButton.setText(R.string.disconnect_cpt);
                            facebookConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.gray));
                            facebookSwitchLayout.setVisibility(View.VISIBLE);
                            facebookPostSwitch.setOnCheckedChangeListener(null);
                            facebookPostSwitch.setChecked(AppConstants.isFacebookPostEnabled());
                            facebookPostSwitch.setOnCheckedChangeListener(facebookCheckListener);
                        } else {
                            facebookConnectButton.setText(R.string.connect_cpt);
                            facebookConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.colorAccent));
                            facebookPostSwitch.setOnCheckedChangeListener(null);
                            facebookPostSwitch.setChecked(AppConstants.isFacebookPostEnabled());
                            facebookPostSwitch.setOnCheckedChangeListener(facebookCheckListener);
                            facebookSwitchLayout.setVisibility(View.GONE);
                        }
                        facebookPostSwitch.invalidate();
                        facebookConnectButton.invalidate();

                        //ForTwitter State Change
                        if (AppConstants.isTwitterConnected()) {
                            twitterConnectButton.setText(R.string.disconnect_cpt);
                            twitterConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.gray));
                            twitterSwitchLayout.setVisibility(View.VISIBLE);
                            twitterPostSwitch.setOnCheckedChangeListener(null);
                            twitterPostSwitch.setChecked(AppConstants.isTwitterPostEnabled());
                            twitterPostSwitch.setOnCheckedChangeListener(twitterCheckListener);
                        } else {

                            twitterConnectButton.setText(R.string.connect_cpt);
                            twitterConnectButton.setTextColor(ContextCompat.getColor(SocialSharingActivity.this, R.color.colorAccent));
                            twitterSwitchLayout.setVisibility(View.GONE);
                            twitterPostSwitch.setOnCheckedChangeListener(null);
                            twitterPostSwitch.setChecked(AppConstants.isTwitterPostEnabled());
                            twitterPostSwitch.setOnCheckedChangeListener(twitterCheckListener);
                        }
                        twitterPostSwitch.invalidate();
                        twitterConnectButton.invalidate();
                        break;
                    // Code 15 sets the Twitter row to connected without checking the stored
                    // connection flag, unlike codes 13 and 14. The switch is still resynced with
                    // its listener detached.
                    case 15:
                        //ForTwitter State Change
                        {
                            twitterConnectButton.setText(R.string.disconnect_cpt);
                            twitterConnectButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
                            twitterSwitchLayout.setVisibility(View.VISIBLE);
                            twitterPostSwitch.setOnCheckedChangeListener(null);
                            twitterPostSwitch.setChecked(AppConstants.isTwitterPostEnabled());
                            twitterPostSwitch.setOnCheckedChangeListener(twitterCheckListener);
                            twitterConnectButton.invalidate();
                        }
                        break;
                    default:
                        //DO nothing
                        break;

                }
            }else{
                // On an error the server message is shown whatever the request code. A refused post
                // switch (code 11 or 15) goes back to the stored preference; the buttons keep their
                // previous state.
                showMessageIfResumed(response.getMessage());

                switch (response.getRequestCode()) {
                    case 11:
                        facebookPostSwitch.setOnCheckedChangeListener(null);
                        facebookPostSwitch.setChecked(AppConstants.isFacebookPostEnabled());
                        facebookPostSwitch.setOnCheckedChangeListener(facebookCheckListener);
                        break;
                    case 15:
                        twitterPostSwitch.setOnCheckedChangeListener(null);
                        twitterPostSwitch.setChecked(AppConstants.isTwitterPostEnabled());
                        twitterPostSwitch.setOnCheckedChangeListener(twitterCheckListener);
                        break;
                    default:
                        break;

                }

            }

        }
    }
}
