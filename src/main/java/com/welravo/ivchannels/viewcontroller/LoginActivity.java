/*
 * Runs the sign-in screen where the user picks a country and enters a mobile number. initView
 * wires the views and, when the phone permission is granted, preselects a country or prefills the
 * SIM number. The country dialog and selectCountryByCode both store the chosen index in
 * AppConstants and replace the PhoneFormatWatcher on the input. On sign-in, isValidPhoneNumber
 * leaves its parse in lastParsedNumber, and the derived values are stored in AppConstants before
 * AuthController.joinUser runs once the user confirms. update takes the string delivered through
 * the Observer callback and opens the password, PIN or multiple-login flow.
 */
package com.welravo.ivchannels.viewcontroller;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.controller.AuthController;
import com.welravo.ivchannels.country.CountryDataSource;
import com.welravo.ivchannels.country.CountryListAdapter;
import com.welravo.ivchannels.listener.DialogButtonListener;
import com.welravo.ivchannels.pojo.Country;
import com.welravo.ivchannels.pojo.IndexableListView;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.ivchannels.utils.PhoneFormatWatcher;
import com.welravo.ivchannels.utils.PhoneUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivityController;
import com.welravo.lib.controller.BaseController;
import com.welravo.lib.ui.MessageUtils;
import com.permissions.lib.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Observable;

/**
 * <p>
 * Controller class responsible for login process of the user. User's mobile
 * number is validated in this class followed by user confirmation.
 * </p>
 */
public class LoginActivity extends BaseActivityController implements
		View.OnClickListener {

	private LinearLayout rootView;
	private ImageView logoView;
	private TextView countryNameView;
	private TextView countryCodeView;
	EditText mobileNumberInput;
	private ImageView dropdownView;
	private Button signInButton;
	private TextView termsView;
	private Dialog countryDialog;
	private CountryListAdapter countryAdapter;
	/**
	 * The position clicked in the country dialog is used directly as an index into this list, as
	 * is the index found by selectCountryByCode.
	 */
	private ArrayList<Country> countries;
	private IndexableListView countryListView;
	private ImageButton closeButton;
	private TextView dialogTitleView;
	private CountryDataSource countryProvider;
	/**
	 * Returned by getController; the results of its requests arrive in update.
	 */
	AuthController authController = new AuthController();
	/**
	 * Written by isValidPhoneNumber and null after a failed parse; the sign-in branch and
	 * prefillPhoneNumber read it only right after a successful validation.
	 */
	Phonenumber.PhoneNumber lastParsedNumber;
	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	/**
	 * Kept so applyPhoneFormatter can detach the previous watcher before it attaches one for a new
	 * country.
	 */
	private PhoneFormatWatcher phoneFormatWatcher;
	private Toolbar toolbar;
	ScrollView scrollView;
	private CoordinatorLayout coordinatorLayout;

	/**
	 * Setup the view for layout of the Login screen.
	 */
	@Override
	public final void initView() {
		setContentView(R.layout.activity_login);
		toolbar = setupToolbar(false, false,false,null);
		rootView = findViewById(R.id.login_rootview);
		logoView = findViewById(R.id.iv_logo);
		countryNameView = findViewById(R.id.tv_country_name);
		countryCodeView = findViewById(R.id.tv_country_code);
		mobileNumberInput = findViewById(R.id.et_mobile_number);
		dropdownView = findViewById(R.id.iv_dropdown);
		signInButton = findViewById(R.id.btn_sign_in);
		termsView = findViewById(R.id.tv_sign_in_terms);
		AppUtils.applyInputFilters(mobileNumberInput, getResources().getInteger(
				R.integer.max_phone_num_length), new int[] {
				AppUtils.InputFilterType.DEFAULT, AppUtils.InputFilterType.PHONE_NUMBER
		});
		scrollView = findViewById(R.id.scrollView);
		coordinatorLayout = findViewById(R.id.coordinator_layout_main);
		// The view scrolls to the top once. After that, each global layout pass of the
		// coordinator, such as a resize, scrolls it fully down. The listener is never removed.
		scrollView.fullScroll(View.FOCUS_UP);
		coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
		// The same terms address is inserted into the label text here and opened in
		// WebDialogActivity when the label is clicked.
		termsView.setText(getString(R.string.sign_in_terms,
				"https://app.example/termsofuse"));
		countryNameView.setOnClickListener(this);
		dropdownView.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		termsView.setOnClickListener(this);
		countryProvider = new CountryDataSource();
		countries = countryProvider.getCountries();
		/* Detect the country only when the phone permission is granted */
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) // Android Q Api 29
		{
			String[] permissions = { Manifest.permission.READ_PHONE_NUMBERS };
			if (PermissionUtils.hasPermissions(this.getApplicationContext(), permissions)) {
				autoDetectCountry();
			}
		} else {
			String[] permissions = { Manifest.permission.READ_PHONE_STATE };
			if (PermissionUtils.hasPermissions(this.getApplicationContext(), permissions)) {
				autoDetectCountry();
			}
		}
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
		switch (v.getId()) {
		case R.id.tv_country_name:
		case R.id.iv_dropdown:
			// A new dialog and adapter are built on each open, and they replace the fields'
			// earlier references.
			countryDialog = new Dialog(this);
			countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			countryDialog.setContentView(R.layout.countrylistview);
			countryListView = countryDialog
					.findViewById(R.id.countrylist);
			dialogTitleView = countryDialog
					.findViewById(R.id.dialogtitle);
			closeButton = countryDialog.findViewById(R.id.ib_close);
			dialogTitleView
					.setText(getResources().getString(R.string.login_country));
			Resources res = getResources();
			countryAdapter = new CountryListAdapter(
					LoginActivity.this, res);
			countryListView.setFastScrollEnabled(true);
			countryListView.setAdapter(countryAdapter);
			countryListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The index is stored first so the sign-in check on
							// getSelectedCountryIndex passes. The field is cleared before the new
							// watcher is attached, so formatting for the new country starts from
							// empty text.
							AppConstants.setSelectedCountryIndex(position);
							countryCodeView.setText(countries.get(position)
									.getCountryCode());
							countryNameView.setText(countries.get(position)
									.getCountryName());
							mobileNumberInput.setText(null);
							applyPhoneFormatter(countries.get(position)
									.getIvCountryCode(), countries
									.get(position).getCountryCode());
							countryDialog.dismiss();
						}
					});
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countryDialog.dismiss();
				}
			});
			if (countryDialog != null)
				countryDialog.show();
			break;
		case R.id.btn_sign_in:
			// The checks run in order: network, then a chosen country (index -1 means none), then
			// a non-blank number. The first one that fails shows its message and stops the click.
			if (!AppUtils.isNetworkAvailable(this)) {
				showMessageIfResumed(getString(R.string.string_check_internet_connection));
				return;
			}
			if (AppConstants.getSelectedCountryIndex() < 0) {
				showMessageIfResumed(getString(R.string.string_select_country));
				return;
			}
			if (TextUtils.isEmpty(mobileNumberInput.getText().toString().trim())) {
				showMessageIfResumed(getString(R.string.string_mobile_number_required));
				return;
			}
			// The region code is looked up from the displayed dialling code label. When several
			// countries share a label such as "+1", the first one in list order is used.
			String ivCountryCode = getIvCountryCodeByCountryCode(countryCodeView
					.getText().toString());
			// TO check is the PhoneNumber is valid or not
			boolean isValidNumber = isValidPhoneNumber(mobileNumberInput
					.getText().toString(), ivCountryCode, true);
			if (isValidNumber) {
				// E164 output starts with a plus, which is stripped before storing, so
				// +15551234567 is stored as 15551234567.
				String value = phoneUtil.format(lastParsedNumber,
						PhoneNumberUtil.PhoneNumberFormat.E164);
				if (value != null && value.contains("+")) {
					value = value.replace("+", "");
				}
				AppConstants.setMobileNumber(value);
				// The calling code is stored with a plus prefix, so 1 becomes "+1". The
				// INTERNATIONAL form is what the confirmation dialog shows.
				AppConstants.setCountryCode(new StringBuilder("+").append(
						String.valueOf(lastParsedNumber.getCountryCode()))
						.toString());
				AppConstants.setFormattedMobileNumber(phoneUtil.format(lastParsedNumber,
						PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
				AppConstants.setCountryName(countryNameView.getText().toString().trim());
				AppUtils.hideKeyboard(this);
				DialogUtils
						.showConfirmationDialog(this,
								getString(R.string.string_confirm_mobile_number),
								true,
								new StringBuilder()
										.append(AppConstants.getFormattedMobileNumber())
										.append("\n\n")
										.append(getString(R.string.mobile_validation_message))
										.toString(),
								true,
								getString(R.string.string_confirm),
								getString(R.string.string_change), new DialogButtonListener() {
									@Override
									public void onPositiveClick(DialogInterface dialog) {
										// Connectivity is checked again at confirm time, because
										// it can change while the dialog is open.
										if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
											showMessageIfResumed(getString(R.string.string_check_internet_connection));
											return;
										}
										MessageUtils
												.showProgress(LoginActivity.this,
														getString(R.string.string_signing_in));
										// The progress indicator shown above is hidden in update
										// when the controller replies.
										authController
												.joinUser(AppConstants.getMobileNumber(), String.valueOf(lastParsedNumber.getCountryCode()));
									}

									@Override
									public void onNegativeClick(DialogInterface dialog) {
										// "Change" returns the user to editing: the dialog closes,
										// the keyboard reopens and the cursor moves to the end of
										// the number.
										dialog.dismiss();
										AppUtils
												.showKeyboard(LoginActivity.this,
														mobileNumberInput);
										mobileNumberInput
												.setSelection(mobileNumberInput
														.getText().toString()
														.length());
									}
								});
			} else {
				showMessageIfResumed(getString(R.string.string_enter_valid_mobile_number));
			}
			break;
		case R.id.tv_sign_in_terms:
			Intent intent = new Intent(this, WebDialogActivity.class);
			intent.putExtra("ARG_URL", "https://app.example/termsofuse");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void update(Observable o, Object data) {
		// Progress is hidden for any delivered data. Data that is not a String is then ignored.
		MessageUtils.hideProgress();
		if (!(data instanceof String))
			return;
		String message = (String) data;
		switch (message) {
		// The OK button opens LoginPasswordActivity with the set_primary_pwd flag, which that
		// screen uses to relabel its link and passes on.
		case "set_primary_pwd":
			AlertDialog.Builder alertDialogBuilder;
			alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
			TextView titleTextView = new TextView(LoginActivity.this);
			titleTextView.setText(R.string.string_multiple_login);
			titleTextView.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.multilogin_background));
			titleTextView.setPadding(8, 32 , 8, 8);
			titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setTextColor(Color.BLACK);
			titleTextView.setTextSize(20);
			alertDialogBuilder.setCustomTitle(titleTextView);
			View view = ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_multiple_login, null);
			alertDialogBuilder.setView(view);
			alertDialogBuilder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Intent intent = new Intent(LoginActivity.this, LoginPasswordActivity.class);
					intent.putExtra("set_primary_pwd",true);
					startActivity(intent);
				}
			});
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.show();
			break;
		case "pwd_set": // Password already set, show the password screen
			Intent intent = new Intent(this, LoginPasswordActivity.class);
			startActivity(intent);
			break;
		// otp_sent opens PIN entry flagged as sign-up. Any unrecognised string falls to default
		// and is shown to the user as a message.
		case "otp_sent":
			Intent otpIntent = new Intent(this, PinValidationActivity.class);
			otpIntent.putExtra("sign_up", true);
			startActivity(otpIntent);
			break;
		default:
			showMessageIfResumed(message);
			break;
		}

	}

	/**
	 * Apply phone number format to the mobile number EditText. This function
	 * will take the Iv Code and the country code
	 * 
	 * @param ivCode
	 *            Iv country code of the given country
	 * @param countryCode
	 *            country code of the given country including '+' symbol
	 */
	private void applyPhoneFormatter(final String ivCode,
			final String countryCode) {
		// If either code is empty, the current watcher stays in place. Otherwise the old watcher
		// is removed before the new one is added, so this method keeps at most one attached.
		if (TextUtils.isEmpty(ivCode) || TextUtils.isEmpty(countryCode))
			return;

		String countryIvCodeWithOutPlus = PhoneUtils
				.removePlusSign(countryCode);

		if (phoneFormatWatcher != null) {
			mobileNumberInput.removeTextChangedListener(phoneFormatWatcher);
			phoneFormatWatcher = null;
		}

		phoneFormatWatcher = AppUtils.createPhoneFormatWatcher(
				ivCode, countryIvCodeWithOutPlus);

		mobileNumberInput.addTextChangedListener(phoneFormatWatcher);
	}

	/**
	 * Checks whether the given number and corresponding region code is valid
	 * 
	 * @param phoneNumber
	 *            phone number
	 * @param ivCode
	 *            Iv country code of the given country
	 * @param isUserInputNumber
	 *            boolean to check weather the given phoneNumber is actual user
	 *            input or auto load
	 * @return true if the number is valid otherwise false
	 */
	private boolean isValidPhoneNumber(final String phoneNumber,
			final String ivCode, boolean isUserInputNumber) {

		// For user input the phoneNumber argument is not parsed. The text parsed is the displayed
		// code label joined to the field text, for example "+1" + "5551234567". The leading plus
		// makes the library take the calling code from the text, not from the region. For
		// auto-loaded numbers the argument is first normalized with the region's calling code.
		if (TextUtils.isEmpty(phoneNumber)
				|| TextUtils.isEmpty(ivCode)) {
			return false;
		}

		int countryCode = phoneUtil.getCountryCodeForRegion(ivCode);
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}

		boolean isValidNumber = false;
		lastParsedNumber = null;

		try {
			String normalizedNumber = PhoneUtils
					.normalizeNumber(phoneNumber, countryCode);
			lastParsedNumber = isUserInputNumber ? phoneUtil.parse(
					countryCodeView.getText().toString()
							+ mobileNumberInput
									.getText()
									.toString(),
					ivCode) : phoneUtil.parse(normalizedNumber, ivCode);

			isValidNumber = phoneUtil.isValidNumberForRegion(lastParsedNumber,
					ivCode);
		} catch (NumberParseException ex) {
			// Do nothing
		}

		// A number that fails isValidNumberForRegion is still accepted when isPossibleNumber, a
		// length-based check, holds. A NumberParseException leaves lastParsedNumber null, so the
		// method returns false.
		return lastParsedNumber != null
				&& (isValidNumber || phoneUtil.isPossibleNumber(lastParsedNumber));
	}

	/**
	 * Selects country based on the given country code and updates the ui
	 * accordingly.
	 * 
	 * @param countryCode
	 *            country code of the country including '+' symbol
	 */
	private void selectCountryByCode(String countryCode) {
		// The first exact match in list order wins and updates the formatter, labels and stored
		// index. An empty or unmatched code resets the labels to "+" and the country prompt and
		// stores -1, which the sign-in check reports as no country selected.
		if (!TextUtils.isEmpty(countryCode)) {
			for (int i = 0; i < countries.size(); i++) {

				if (countryCode.equals(countries.get(i)
						.getCountryCode())) {

					applyPhoneFormatter(countries.get(i)
							.getIvCountryCode(),
							PhoneUtils.removePlusSign(countries
									.get(i).getCountryCode()));
					countryCodeView.setText(countries.get(i)
							.getCountryCode());
					countryNameView.setText(countries.get(i)
							.getCountryName());
					AppConstants.setSelectedCountryIndex(i);
					return;
				}
			}
		}

		countryCodeView.setText("+");
		countryNameView.setText(R.string.login_country);
		AppConstants.setSelectedCountryIndex(-1);
	}

	/**
	 * String value of Iv country code of the given country code
	 * 
	 * @param countryCode
	 *            country code of the given country
	 * @return Iv country code of the country, returns empty string for invalid
	 *         country code
	 */
	private String getIvCountryCodeByCountryCode(String countryCode) {
		// An empty label falls back to the first country's code, so it resolves to that country. A
		// code with no match returns "", which makes isValidPhoneNumber return false.
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = countries.get(0).getCountryCode();
		}
		for (int i = 0; i < countries.size(); i++) {
			if (countryCode
					.equals(countries.get(i).getCountryCode())) {
				return countries.get(i).getIvCountryCode();
			}
		}
		return "";
	}

	/**
	 * String value of country code of the given Iv country code
	 * 
	 * @param ivCountryCode
	 *            Iv country code of the given country
	 * @return country code of the country, or an empty string if none matches
	 */
	private String getCountryCodeByIvCode(final String ivCountryCode) {
		// The match is an exact, case-sensitive comparison with getIvCountryCode. An empty or
		// unmatched code returns "", and selectCountryByCode treats that as no selection.
		if (!TextUtils.isEmpty(ivCountryCode)) {
			for (int i = 0; i < countries.size(); i++) {
				if (ivCountryCode.equals(countries.get(i)
						.getIvCountryCode())) {
					return countries.get(i).getCountryCode();
				}
			}
		}

		return "";
	}

	/**
	 * Sets on the country that would be detected using the phone number present
	 * in the SIM carrier.
	 * */
	private void autoDetectCountry() {
		// A SIM phone number takes priority and sets both the country and the number. Otherwise
		// only the country is chosen, from the SIM country ISO.
		if(PhoneUtils.hasSimPhoneNumber())
		{
			prefillPhoneNumber();
			return;
		}
		final String simCountryIso = PhoneUtils.getSimCountryIso();
		final String countryCode = getCountryCodeByIvCode(simCountryIso);
		selectCountryByCode(countryCode);

	}

	private void prefillPhoneNumber() {
		String result = PhoneUtils.getSimPhoneNumber();
		final String simCountryIso = PhoneUtils.getSimCountryIso();
		// getCountryCodeForRegion returns the SIM region's calling code, or 0 for a region the
		// library does not know.
		int CountryCode = phoneUtil.getCountryCodeForRegion(simCountryIso);
		boolean isValidNumber = isValidPhoneNumber(result, simCountryIso,
				false);
		if (isValidNumber) {
			String formattedNumber = phoneUtil.format(lastParsedNumber,
					PhoneNumberUtil.PhoneNumberFormat.E164);
			// The region's calling code, with its plus when present, is cut from the front of the
			// E164 string: +15551234567 with CountryCode 1 drops "+1" and leaves 5551234567. The
			// cut length comes from the SIM region, while the country selected next comes from the
			// parsed number.
			String phoneNumber = formattedNumber.substring((formattedNumber
							.contains("+") ? "+" + String.valueOf(CountryCode) : String
							.valueOf(CountryCode)).length(),
					formattedNumber.length());
			selectCountryByCode("+" + lastParsedNumber.getCountryCode());
			mobileNumberInput.setText(phoneNumber);
			mobileNumberInput.setSelection(mobileNumberInput.getText()
					.toString().length());
		} else {
			// A SIM number that fails validation still selects the country matching the SIM
			// region's calling code, and the input stays empty.
			selectCountryByCode("+" + String.valueOf(CountryCode));
		}
	}
}
