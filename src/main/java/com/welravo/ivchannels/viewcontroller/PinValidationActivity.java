/*
 * Verifies a four-digit code entered one digit per field, on either a normal path or a
 * forgot-password path chosen by the "Key_Forgot_Password" extra. The fields are chained so a
 * digit moves focus forward and delete moves it back. Validate sends the joined code through
 * AuthController, and results come back to update as a CommonResponse for the profile fetch or a
 * String that is "ok" or an error text. After an "ok", the normal path fetches the profile and
 * then opens the main or follow-suggestions screen, while the forgot-password path opens the
 * set-password screen. A countdown locks the resend link, and push registration is started
 * whenever no FCM token is stored yet.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.controller.AuthController;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.service.FcmRegistrationIntentService;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivityController;
import com.welravo.lib.controller.BaseController;
import com.welravo.lib.ui.MessageUtils;

import java.util.Observable;

public class PinValidationActivity extends BaseActivityController implements View.OnClickListener,
        View.OnKeyListener {

    /**
     * Created in the constructor and handed to the base class through getController; it runs the
     * verify, resend and profile requests.
     */
    private AuthController otpController;

    /**
     * Passed to fetchUserProfile and matched in update, so only the profile response leads to the
     * next screen.
     */
    private final int requestCodeOtp = 10;
    private EditText codeInput1, codeInput2, codeInput3, codeInput4;
    private Button validateButton;
    private Context context;
    private CoordinatorLayout coordinatorLayout;
    private ScrollView scrollView;
    private TextView resendText, errorText, mobileNumberText, timerText;
    private Toolbar toolbar;
    /**
     * Set when resend is tapped, so update treats the next String result as the answer to the
     * resend and not to a verification.
     */
    private boolean smsRequested;
    private boolean fromForgotPassword;

    public PinValidationActivity() {
        otpController = new AuthController();
    }

    @Override
    public void initView() {

        setContentView(R.layout.activity_pin_validation);

        context = this;

        // Absent extra means false, the normal path.
        fromForgotPassword = getIntent().getBooleanExtra("Key_Forgot_Password", false);

        toolbar = setupToolbar(true, true, true, null);

        timerText = (TextView) findViewById(R.id.tv_resend_otp_timer);
        resendText = (TextView) findViewById(R.id.tv_resend_otp);
        mobileNumberText = (TextView) findViewById(R.id.tv_mobile_number);
        errorText = (TextView) findViewById(R.id.passwordError);

        codeInput1 = (EditText) findViewById(R.id.et_code1);
        codeInput2 = (EditText) findViewById(R.id.et_code2);
        codeInput3 = (EditText) findViewById(R.id.et_code3);
        codeInput4 = (EditText) findViewById(R.id.et_code4);
        validateButton = (Button) findViewById(R.id.btn_validate);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout_main);

        // Each field moves focus to the next on a digit; the fourth links to itself, so focus
        // stays there and the keyboard is hidden.
        linkCodeFields(R.id.et_code1, R.id.et_code2);
        linkCodeFields(R.id.et_code2, R.id.et_code3);
        linkCodeFields(R.id.et_code3, R.id.et_code4);
        linkCodeFields(R.id.et_code4, R.id.et_code4);

        codeInput1.setOnKeyListener(this);
        codeInput2.setOnKeyListener(this);
        codeInput3.setOnKeyListener(this);
        codeInput4.setOnKeyListener(this);

        scrollView.fullScroll(View.FOCUS_UP);
        validateButton.setOnClickListener(this);

        // Started immediately, so resend stays unavailable until the configured delay has passed.
        startResendTimer();

        // The forgot-password path starts registration only after its code is accepted.
        if (!fromForgotPassword){
            startGcmRegistration();
        }
    }


    @Override
    public BaseController getController() {
        return otpController;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_validate:

                // Cleared on every tap so an earlier error does not linger beside a new attempt.
                errorText.setText("");

                String code1 = codeInput1.getText().toString().trim();
                String code2 = codeInput2.getText().toString().trim();
                String code3 = codeInput3.getText().toString().trim();
                String code4 = codeInput4.getText().toString().trim();

                // Any empty field stops the request and shows a prompt to enter the code.
                if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2)
                        || TextUtils.isEmpty(code3) || TextUtils.isEmpty(code4)) {

                    errorText.setText(R.string.string_please_enter_otp);
                } else {

                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                        if (fromForgotPassword) {

                            // Uses the stored login id and the joined digits, for example fields
                            // 1, 2, 3, 4 give "1234".
                            otpController.verifyForgotPasswordPin(AppConstants.getUserLoginId(), code1 + code2 + code3 + code4);
                            MessageUtils.showProgressDialog(this, getString(R.string.string_validating_pin));

                        } else {

                            // The normal path needs an FCM token; without one it starts
                            // registration and shows an error, so the user must tap validate again
                            // later.
                            if (!TextUtils.isEmpty(AppConstants.getFcmToken())) {

                                otpController.verifyUser(code1 + code2 + code3 + code4);
                                MessageUtils.showProgressDialog(this, getString(R.string.string_validating_pin));

                            } else {
                                startGcmRegistration();
                                errorText.setText(R.string.string_unable_to_get_gcm_key);
                            }
                        }

                    } else {
                        errorText.setText(R.string.string_check_internet_connection);
                    }
                }
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Every result first dismisses the progress dialog opened by the request that produced it.
        MessageUtils.dismissProgressDialog();
        if (data instanceof CommonResponse) {

            CommonResponse response = ((CommonResponse) data);
            switch (response.getRequestCode()) {

                // An error message is shown if present, and the screen then moves on in both
                // cases.
                case requestCodeOtp:

                    if (response.isError() && response.getMessage() != null) {
                        showMessageIfResumed(response.getMessage());
                    }

                    // Onboarded users are marked logged in and sent to the main screen, others to
                    // follow suggestions; the flags clear the task so back does not return to this
                    // screen.
                    if (AppConstants.isOnboardingComplete()) {

                        AppConstants.setLoggedIn(true);
                        Intent intent = new Intent(PinValidationActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(PinValidationActivity.this,
                                FollowSuggestionsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    break;
            }

        } else if (data instanceof String) {

            String action = (String) data;
            switch (action) {

                // "ok" answers either a resend or a verification; smsRequested tells them apart.
                case "ok":

                    if (smsRequested){
                        MessageUtils.showToast(this, getString(R.string.string_sms_in_few_secs));
                        smsRequested = false;
                        startResendTimer();
                    } else {

                        if (fromForgotPassword) {

                            // Registration starts now because initView skipped it on this path;
                            // finish removes this screen from the back stack.
                            startGcmRegistration();
                            Intent intent = new Intent(PinValidationActivity.this, SetPasswordActivity.class);
                            intent.putExtra("Key_Forgot_Password", true);
                            startActivity(intent);
                            finish();
                        } else {

                            Long userId = AppConstants.getUserId();
                            MessageUtils.showProgressDialog(context, getString(R.string.string_loading));
                            // The result returns to update as a CommonResponse with request code
                            // 10.
                            otpController.fetchUserProfile(requestCodeOtp, userId);
                        }
                    }
                    break;

                // Any other string is shown as the error text, and a pending resend gets its timer
                // restarted so the link locks again.
                default:
                    errorText.setText(action);
                    if (smsRequested) {
                        smsRequested = false;
                        startResendTimer();
                    }
                    break;

            }
        }
    }

    /**
     * Returns false, so the field still deletes its own text. Focus moves to the field before the
     * first empty one from the second on; for example, with digits only in fields 1 and 2, field 3
     * is the first empty one, so focus moves to field 2. Nothing moves when all four fields hold
     * text.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        //We need to monitor backspace key in pin validation screen separately as "onTextChanged()" does not provide
        // support for keys that are not associated to any character.

        if (keyCode == KeyEvent.KEYCODE_DEL) {

            if (TextUtils.isEmpty(codeInput2.getText().toString())) {
                codeInput1.requestFocus();

            } else if (TextUtils.isEmpty(codeInput3.getText().toString())) {
                codeInput2.requestFocus();

            } else if (TextUtils.isEmpty(codeInput4.getText().toString())) {
                codeInput3.requestFocus();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back key, then the base class handles the item
        // as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fonts are reapplied and focus returns to the first field on every resume.
        AppUtils.applyFont(new View[]{codeInput1, codeInput2, codeInput3, codeInput4, errorText});

        if (codeInput1 != null) {
            codeInput1.requestFocus();
        }
    }

    /**
     * Watches field id1 and keeps only its first character, so typing or pasting "56" leaves "5".
     * Setting that text fires the watcher again with length 1, and a digit then moves focus to
     * id2.
     */
    private void linkCodeFields(final int id1, final int id2) {

        EditText text1 = (EditText) findViewById(id1);

        text1.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // lets restrict entry to a single character in edit text
                if (s.length() > 1) {

                    String chr = s.charAt(0) + "";
                    ((EditText) findViewById(id1)).setText(chr);
                    Selection.setSelection(((EditText) findViewById(id1)).getText(), (((EditText) findViewById(id1))
                            .getText()).toString().length());
                }
            }

            public void afterTextChanged(Editable edit) {

                if (edit.length() > 0) {

                    char ch = edit.charAt(0);
                    if (Character.isDigit(ch)) {

                        ((EditText) findViewById(id2)).requestFocus();

                        // One digit in the last field completes the code, so the keyboard is
                        // hidden.
                        if ((id1 == R.id.et_code4) && (edit.length() == 1)) {
                            AppUtils.hideKeyboard(PinValidationActivity.this);
                        }
                    }
                }
            }
        });

    }

    /**
     * Starts the registration service only when Play Services is usable and no token is stored
     * yet.
     */
    private void startGcmRegistration() {
        if (isPlayServicesAvailable() && TextUtils.isEmpty(AppConstants.getFcmToken())) {
            Intent intent = new Intent(this, FcmRegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Any result other than SUCCESS returns false, after showing Google's resolution dialog when
     * the user can fix it; an exception also returns false.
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

        }
        return false;
    }


    /**
     * Greys out and locks the resend link, then counts down one second longer than the configured
     * delay. Each tick shows minutes and seconds, for example 90 seconds left shows 01:30.
     */
    private void startResendTimer() {

        resendText.setTextColor(ContextCompat.getColor(this, R.color.white));
        resendText.setClickable(false);

        new CountDownTimer(AppConstants.getResendOtpDelay() + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                timerText.setText(String.format("%02d:%02d", (seconds % 3600) / 60, (seconds % 60)));
            }

            // At the end the link is coloured with the accent, made clickable and given its click
            // handler.
            public void onFinish() {
                timerText.setText(R.string.time_default_formatted);
                resendText.setClickable(true);
                resendText.setTextColor(ContextCompat.getColor(PinValidationActivity.this, R.color.colorAccent));
                resendText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Marks the coming String result in update as the answer to this resend.
                        smsRequested = true;

                        codeInput1.setText(null);
                        codeInput2.setText(null);
                        codeInput3.setText(null);
                        codeInput4.setText(null);

                        codeInput1.requestFocus();
                        AppUtils.hideKeyboard(PinValidationActivity.this);

                        // Asks for an OTP when not logging in with a user id and OTP is enabled,
                        // and for an SMS otherwise.
                        if(!AppConstants.isLoginWithUserId() && AppConstants.isOtpEnabled())
                            otpController.requestOtp();
                        else
                            otpController.requestSms();

                        MessageUtils.showProgressDialog(PinValidationActivity.this, getString(R.string.string_requesting_sms));
                    }
                });
            }
        }.start();
    }


    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

        }
    };
}
