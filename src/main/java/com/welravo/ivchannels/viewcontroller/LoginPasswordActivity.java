/*
 * Runs the password step of sign-in for the number LoginActivity stored in AppConstants. Continue
 * checks the password locally and calls AuthController.signIn. update then gets "ok" or an error
 * string. On "ok" it checks Play services, starts FCM registration when no token is stored, and
 * fetches user info under userInfoRequestCode. The CommonResponse to that request chooses
 * MainActivity or FollowSuggestionsActivity, each started on a cleared task. The set_primary_pwd
 * extra changes the link text and is passed on to ForgotPasswordActivity.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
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

/**
 * Controller that is responsible the login password screen.
 */
public class LoginPasswordActivity extends BaseActivityController implements
		View.OnClickListener{ 
	/**
	 * View of the mobile number of the current login
	 */

	private TextView mobileNumberView;
	/**
	 * Input et for password
	 */
	private EditText passwordInput;
	/**
	 * Error view for the password
	 */
	private TextView passwordErrorView;
	Button continueButton;

	/**
	 * It is the link to forgot password
	 */
	TextView forgotPasswordView;

	private AuthController authController = new AuthController();

	/**
	 * Request code of the user info request sent after signing in
	 */
	private final int userInfoRequestCode = 10;

	/**
	 * Toolbar of the screen
	 */

	private Toolbar toolbar;
	/**
	 * Context of this activity
	 */
	private Context context;
	ScrollView scrollView;
	CoordinatorLayout coordinatorLayout;
	/**
	 * Read once from the launching intent in initView. It is true when LoginActivity's
	 * multiple-login dialog opened this screen.
	 */
	private boolean setPrimaryPassword;

	/**
	 * Method must be implemented by concrete controller and this method will be
	 * called as part of the execution of onCreate of base activity
	 */
	@Override
	public final void initView() {
		setPrimaryPassword = getIntent().getBooleanExtra("set_primary_pwd", false);
		setContentView(R.layout.activity_login_pwd);
		context = this;
		toolbar = setupToolbar(true, true,true,null);
		mobileNumberView = findViewById(R.id.tv_mobile_number);
		passwordInput = findViewById(R.id.et_password);
		passwordErrorView = findViewById(R.id.passwordError);
		continueButton = findViewById(R.id.btn_continue);
		forgotPasswordView = findViewById(R.id.tv_forgot_pwd);
		AppUtils.applyInputFilters(passwordInput, getResources().getInteger(
				R.integer.max_length_password), new int[] { AppUtils.InputFilterType.DEFAULT });
		scrollView = findViewById(R.id.scrollView);
		coordinatorLayout = findViewById(R.id.coordinator_layout_main);
		scrollView.fullScroll(View.FOCUS_UP);
		coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
							// From API 21 the gap is the screen height minus the coordinator
							// height; on earlier levels the root view height is used instead. For
							// example, 1920 - 1100 = 820, which is over 100, so the view scrolls
							// to the bottom of the forgot-password link. Otherwise it scrolls
							// fully down.
							int heightDiff = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AppUtils.getScreenHeight(LoginPasswordActivity.this) : coordinatorLayout.getRootView().getHeight()) - coordinatorLayout.getHeight();
							if (heightDiff > 100) { // a large height difference means the keyboard is shown
								scrollView.scrollTo(0, forgotPasswordView.getBottom());
							}else {
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
					}
				});
		mobileNumberView.setText(AppConstants.getFormattedMobileNumber());
		if(setPrimaryPassword)
			forgotPasswordView.setText(Html.fromHtml("<u>Set password<u>"));
		continueButton.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
	}

	/**
	 * Returns controller for this activity
	 */
	@Override
	public final BaseController getController() {
		return authController;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before either branch runs.
		AppUtils.hideKeyboard(this);
		switch (v.getId()) {
		case R.id.btn_continue:
			String pwd = passwordInput.getText().toString();
			boolean isValid = false;
			// An empty password and a whitespace-only password get different messages. A password
			// that passes is trimmed before it is sent, so leading and trailing spaces are not
			// sent.
			if (TextUtils.isEmpty(pwd)) {
				passwordErrorView.setText(getString(R.string.string_pwd_empty));
			} else if(pwd.trim().length() <= 0){
				passwordErrorView.setText(R.string.pwd_contains_only_spaces);
			}else{
				isValid = true;
			}
			if (!isValid) {
				return;
			}
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				passwordErrorView
						.setText(getString(R.string.string_check_internet_connection));
				return;
			}
			MessageUtils.showProgress(this, getString(R.string.string_signing_in));
			// The old error text is cleared when the request starts, so no stale message stays up
			// while the reply is pending.
			passwordErrorView.setText("");
			authController.signIn(AppConstants.getMobileNumber(), pwd.trim());
			break;
		case R.id.tv_forgot_pwd:
			startActivity(new Intent(this, ForgotPasswordActivity.class).putExtra("set_primary_pwd", setPrimaryPassword));
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// The home arrow acts as back, and the superclass handler still runs afterwards.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hide the validation error when user load the activity again
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.resetViews(new View[] { passwordInput, passwordErrorView });
	}

	/**
	 * Handles the responses delivered by the controller
	 */
	@Override
	public void update(Observable observable, Object data) {
		// A CommonResponse with userInfoRequestCode always navigates, even on error, after showing
		// any error message. isFollowSuggestionsDone picks the destination, and only the
		// MainActivity path marks the user as signed in.
		MessageUtils.hideProgress();
		if (data instanceof CommonResponse) {
			CommonResponse response = (CommonResponse) data;
			if (response.getRequestCode() == userInfoRequestCode) {
				if (response.isError() && response.getMessage() != null) {
					showMessageIfResumed(response.getMessage());
				}
				if (AppConstants.isFollowSuggestionsDone()) {
					AppConstants.setSignedIn(true);
					Intent intent = new Intent(this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							FollowSuggestionsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				return;
			}
		}
		// "ok" means sign-in succeeded. Any other value clears the field and is shown as the
		// password error.
		if (data.equals("ok")) {
			boolean verifyPlayServices = false;
			GoogleApiAvailability googleAPI = GoogleApiAvailability
					.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(this);
			// A user-resolvable Play services problem shows the library's error dialog with
			// request code 9000. FCM registration starts only when the services are available, but
			// user info is fetched in every case.
			if (result != ConnectionResult.SUCCESS) {
				if (googleAPI.isUserResolvableError(result)) {
					googleAPI.getErrorDialog(this, result,
							9000).show();
				}
			} else {
				verifyPlayServices = true;
			}

			if (verifyPlayServices) {
				checkFcmAuthKey();
			}
			Long userId = AppConstants.getUserId();
			MessageUtils.showProgress(context, getString(R.string.string_loading));
			authController.fetchUserInfo(userInfoRequestCode, userId);
		} else {
			passwordInput.setText("");
			passwordErrorView.setText((String) data);
		}
	}

	/**
	 * A non-empty stored FCM token is the only sign this method uses to skip registration. Each
	 * call starts the service at most once.
	 */
	private void checkFcmAuthKey() {
		String token = AppConstants.getFcmToken();
		if (!TextUtils.isEmpty(token))
			return;
		// Register for FCM when no token is stored yet
		Intent intent = new Intent(this, FcmRegistrationIntentService.class);
		startService(intent);
	}
}
