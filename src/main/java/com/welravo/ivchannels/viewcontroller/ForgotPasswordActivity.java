/*
 * Sends a password request for the mobile number stored in AppConstants; when started with
 * set_primary_pwd true it only retitles itself as set password. Continue calls
 * authController.sendPasswordRequest and shows a progress dialog, and update then hides it. An
 * argument equal to "ok" opens PinValidationActivity in forgot-password mode and closes this
 * screen; any other non-null argument is shown as the error text.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.controller.AuthController;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivityController;
import com.welravo.lib.controller.BaseController;
import com.welravo.lib.ui.MessageUtils;

import java.util.Observable;

public class ForgotPasswordActivity extends BaseActivityController implements View.OnClickListener {

    private TextView titleText;
    private TextView countryNameText;
    private TextView mobileNumberText;
    private TextView receivedCodeText;
    private Button continueButton;
    private boolean setPasswordMode;
    private AuthController authController = new AuthController();
    private TextView passwordErrorText;
    private Toolbar toolbar;

    @Override
    public final void initView() {
        setContentView(R.layout.activity_forgot_pwd);
        // Defaults to false when the extra is absent.
        setPasswordMode = getIntent().getBooleanExtra("set_primary_pwd", false);
        toolbar = setupToolbar(true, true, true, null);
        titleText = (TextView) findViewById(R.id.tv_forgot_pwd);
        countryNameText = (TextView) findViewById(R.id.tv_country_name);
        mobileNumberText = (TextView) findViewById(R.id.tv_mobile_number);
        receivedCodeText = (TextView) findViewById(R.id.tv_received_code);
        passwordErrorText = (TextView) findViewById(R.id.passwordError);

        // Country and number are only displayed; sendPasswordRequest takes no arguments.
        countryNameText.setText(AppConstants.getCountryName());
        mobileNumberText.setText(AppConstants.getMobileNumber());

        continueButton = (Button) findViewById(R.id.btn_continue);
        if (setPasswordMode)
            titleText.setText(getString(R.string.set_password));

        continueButton.setOnClickListener(this);
        receivedCodeText.setOnClickListener(this);
    }



    /**
     * The controller handed to the base class is the same AuthController that the continue button
     * calls.
     */
    @Override
    public final BaseController getController() {
        return authController;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(this);

        switch (v.getId()) {
            case R.id.btn_continue:
                // Offline nothing is sent; otherwise the previous error is cleared before the new
                // attempt.
                if (AppUtils.isNetworkAvailable()) {
                    authController.sendPasswordRequest();
                    passwordErrorText.setText("");
                    MessageUtils.showProgress(this, getString(R.string.string_please_wait));
                } else showMessageIfResumed(getString(R.string.string_check_internet_connection));
                break;

            // Lets a user who already has a code go straight to PIN entry; this screen is not
            // finished, so back returns to it.
            case R.id.tv_received_code:
                Intent intent = new Intent(getApplicationContext(), PinValidationActivity.class);
                intent.putExtra("Key_Forgot_Password", true);
                startActivity(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void update(Observable o, Object arg) {
        // Progress is hidden for every notification, including a null argument, which otherwise
        // changes nothing.
        MessageUtils.hideProgress();
        if (arg != null) {
            // On "ok" this screen is finished after starting PIN validation, so back skips it; any
            // other value is cast to String for the error text.
            if (arg.equals("ok")) {
                Intent intent = new Intent(getApplicationContext(), PinValidationActivity.class);
                intent.putExtra("Key_Forgot_Password", true);
                startActivity(intent);
                finish();
            }
            else{
                passwordErrorText.setText((String)arg);
            }
        }
    }
}
