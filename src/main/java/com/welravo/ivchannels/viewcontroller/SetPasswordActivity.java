/*
 * Lets the user set a password for the stored mobile number: two entries are checked locally, a
 * set-password request is sent, and an "ok" reply immediately triggers a login request. Both
 * requests go through one RequestManager that this activity observes, so every reply lands in
 * update and is routed by the request code it carries. The shared AppConstants password-set flag
 * is cleared when the screen is built, raised on "ok", and read after login to pick the next
 * screen. A progress dialog is shown before each request and dismissed at the start of every
 * reply.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;

import java.util.Observable;
import java.util.Observer;

public class SetPasswordActivity extends BaseActivity implements
        View.OnClickListener, Observer {

    private Toolbar toolbar;

    private Button continueButton;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    /**
     * One instance carries both the set-password and login requests, and this activity observes
     * it, so replies to either request arrive in update.
     */
    private RequestManager requestManager = new RequestManager();
    private Context context;
    private TextView mobileNumberText;
    // Shows validation errors for the entered passwords
    private TextView passwordErrorText;
    private CoordinatorLayout coordinatorLayout;
    private ScrollView scrollView;

    /**
     * These codes come back in CommonResponse.getRequestCode; being final and initialised with
     * constants, they can serve as case labels in update.
     */
    private final int loginRequestCode = 10;
    private final int setPasswordRequestCode = 20;

    // Upper limit of the password length
    int maxPasswordLength = 0;

    @Override
    public void setupContent(Bundle savedInstanceState) {

        try {
            // Registration happens before any request can be sent, so no reply is missed; a
            // failure here is only printed and setup continues.
            requestManager.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_set_pwd);
        context = this;
        toolbar = setupToolbar(false, true, true, true, null);

        // Restrict password length to the upper limit
        maxPasswordLength = getResources().getInteger(R.integer.max_length_password);

        continueButton = (Button) findViewById(R.id.btn_continue);
        mobileNumberText = (TextView) findViewById(R.id.tv_mobile_number);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
        mobileNumberText.setText(AppConstants.getMobileNumber());

        passwordErrorText = (TextView) findViewById(R.id.passwordError);

        // Both fields get the same length cap and restriction, so the two entries have matching
        // limits.
        AppUtils.applyInputRestrictions(newPasswordInput, maxPasswordLength,
                new int[]{AppUtils.InputRestriction.DEFAULT});

        AppUtils.applyInputRestrictions(confirmPasswordInput, maxPasswordLength,
                new int[]{AppUtils.InputRestriction.DEFAULT});

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout_main);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        continueButton.setOnClickListener(this);
        // Cleared here so the login branch in update sees true only after this screen's
        // set-password request returned "ok".
        AppConstants.setPasswordSet(false);
    }

    @Override
    public void onClick(View view) {

        AppUtils.hideKeyboard(this);
        switch (view.getId()) {

            case R.id.btn_continue:
                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText()
                        .toString();

                // The checks run in order (empty, spaces only, under 6 after trimming, over the
                // maximum, mismatch), and the first failure shows its message and returns, so only
                // one error appears. Example: "  abc  " passes the first two checks, trims to 3
                // characters and stops at the 6-character check.
                if (TextUtils.isEmpty(newPassword)
                        || TextUtils.isEmpty(confirmPassword)) {
                    passwordErrorText.setText(R.string.string_pwd_empty);
                    return;
                }

                if (newPassword.trim().length() <= 0
                        || confirmPassword.trim().length() <= 0) {
                    passwordErrorText.setText(R.string.pwd_contains_only_spaces);
                    return;
                }

                if (newPassword.trim().length() < 6) {
                    passwordErrorText
                            .setText(R.string.string_pwd_less_than_6_chars);
                    return;
                }

                if (newPassword.trim().length() > maxPasswordLength) {
                    passwordErrorText.setText(getString(R.string.
                            string_pwd_greater_than_25_chars, String.valueOf(maxPasswordLength)));
                    return;
                }

                // The comparison uses the untrimmed text, so "secret1 " and "secret1" count as a
                // mismatch even though their trimmed lengths agree; only the trimmed new password
                // is sent.
                if (!confirmPassword.equals(newPassword)) {
                    passwordErrorText.setText(R.string.string_pwds_mismatch);
                    return;
                }

                // Any earlier error is cleared before the request is sent.
                passwordErrorText.setText("");
                MessageUtils.showProgressDialog(this,
                        getString(R.string.string_please_wait));
                requestManager.setPassword(setPasswordRequestCode,
                        newPassword.trim());

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The home button calls onBackPressed and still falls through to super, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inputs and the error text are cleared on every resume, so returning to this screen
        // always starts blank.
        AppUtils.clearViews(new View[]{newPasswordInput, confirmPasswordInput,
                passwordErrorText});
        if (newPasswordInput != null) {
            newPasswordInput.requestFocus();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Dismissed before the type check, so the dialog also closes for data that is not a
        // CommonResponse.
        MessageUtils.dismissProgressDialog();
        if (!(data instanceof CommonResponse))
            return;
        CommonResponse response = (CommonResponse) data;

        switch (response.getRequestCode()) {
            case loginRequestCode:
                if (response.isError()) {
                    showMessageIfResumed(response.getMessage());
                    return;
                } else if (AppConstants.isPasswordSet()) {
                    AppConstants.setPasswordSet(Boolean.TRUE);
                    Intent intent = new Intent(context,
                            MainActivity.class);
                    // These flags start the target in a fresh task and clear the existing task,
                    // removing this activity from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(context,FollowSuggestionsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                break;

            case setPasswordRequestCode:
                // A message of exactly "ok" means success; any other message is shown as the
                // password error.
                switch (response.getMessage()) {
                    case "ok":
                        AppConstants.setPasswordSet(true);
                        Long mobileNumber = AppConstants.getMobileNumberValue();
                        MessageUtils.showProgressDialog(context,
                                getString(R.string.string_loading));
                        // Login uses the numeric mobile number value, not the display text shown
                        // in setupContent.
                        requestManager.signIn(loginRequestCode,
                                mobileNumber);
                        break;
                    default:
                        passwordErrorText.setText(response.getMessage());

                        break;
                }
        }
    }
}
