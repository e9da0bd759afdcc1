/*
 * Shows the account settings as a list and lets the user edit name, nickname and email, set or
 * change a password, sign out, or open related screens. setupContent registers the activity as an
 * observer of its RequestManager, builds the rows with populateSettings and remembers the first
 * device account name that looks like an email. A row tap goes through onClick, which picks an
 * action by the row's title and either opens another activity or builds a dialog whose OK button
 * validates the input, shows progress and sends a request. When the RequestManager notifies its
 * observers, update dismisses the progress, matches the request code and either writes the error
 * into the last built dialog or closes the dialog and rebuilds the list. The static dialogMode and
 * the shared errorView link each dialog to the handling of its result.
 */
package com.welravo.ivchannels.viewcontroller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.SettingsAdapter;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.manager.SignOutErrorListener;
import com.welravo.ivchannels.manager.SignOutResponseListener;
import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.SettingItem;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

/**
 * Serves as the click listener handed to SettingsAdapter in populateSettings and as the Observer
 * of apiRequestManager, so row taps and request results both arrive here.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, Observer
{
    RecyclerView recyclerView;
    Context activityContext;
    /**
     * Selects which dialog showEditDialog builds and which validation its OK button runs; -1 means
     * no edit dialog. Being static, it is shared by every instance of this activity in the process
     * and keeps its value across recreation.
     */
    private static int dialogMode = -1;
    private SettingsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<SettingItem> settingItems = null;
    /**
     * Set by populateSettings from the stored password; it picks the set or change layout, decides
     * whether the old password is read and checked, and chooses the success toast in update.
     */
    boolean hasPassword = false;
    RequestManager apiRequestManager = new RequestManager();
    /**
     * Kept so a second tap on the password row while this dialog is showing does not stack another
     * one.
     */
    AlertDialog passwordDialog = null;
    private BloggerItemData bloggerData;
    /**
     * Points at the error TextView of whichever dialog was built last, password or edit, so update
     * writes server errors into that dialog.
     */
    private TextView errorView;
    private AlertDialog settingsDialog = null;
    /**
     * Values for dialogMode; as final ints with constant initialisers they are compile-time
     * constants, which lets them label switch cases.
     */
    private final int modeName = 0;
    private final int modeNickname = 1;
    private final int modeEmail = 2;
    private final int modePassword = 3;
    private final int modeSignOut = 4;
    private final int modeSocialSharing = 5;
    /**
     * First device account name matching emailPattern, or null; it only pre-fills the email dialog
     * when the profile has no email of its own.
     */
    private String accountEmail = null;
    private Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    /**
     * Request codes passed to the RequestManager and read back through
     * CommonResponse.getRequestCode in update to tell the replies apart.
     */
    private final int requestUpdateProfile = 10;
    private final int requestSignOut = 20;
    private final int requestUpdatePassword = 30;
    private TextView versionView;

    @Override
    public void setupContent(Bundle savedInstanceState)
        {
        try
        {
            // Registering before any dialog can send a request means every later reply reaches
            // update, the only place here that dismisses the progress indicator; a failure is only
            // printed and setup continues.
            apiRequestManager.addObserver(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_settings);
        activityContext = this;
        setupToolbar(false, true, true, true, getString(R.string.string_settings));
        recyclerView = findViewById(R.id.setting_listview);
        versionView = findViewById(R.id.tv_version);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after the layout manager is set because it attaches the adapter to recyclerView on
        // its first call.
        populateSettings();

        //get user email ID
        AccountManager manager = AccountManager.get(MyApplication.getAppContext());
        Account[] accounts = manager.getAccounts();
        // Stops at the first match, so an account whose name isn't an email address is skipped and
        // later matching accounts are ignored.
        for (Account account : accounts)
        {
            if (emailPattern.matcher(account.name).matches())
            {
                accountEmail = account.name;
                break;
            }
        }
        versionView.setText(getString(R.string.version_prefix) + AppUtils.getAppVersion(this));
    }

    @Override
    public void onClick(View view)
    {
        // The tag holds the row's position in settingItems; a negative position leaves item null
        // and the tap is ignored.
        int position = (Integer) view.getTag();
        SettingItem item = null;
        if (position >= 0)
            item = settingItems.get(position);

        if (item == null)
            return;
        // Header and sub-item rows are handled alike, and the action comes from comparing the row
        // title with the same localised strings populateSettings used to build it, so the two must
        // stay in step.
        switch (view.getId())
        {
            case R.id.sub_item_root_view:
            case R.id.header_root_view:

                String title = item.title;
                if (getString(R.string.string_name).equals(title))
                {
                    dialogMode = modeName;
                    showEditDialog();
                }
                else if (getString(R.string.nickName).equals(title))
                {
                    dialogMode = modeNickname;
                    showEditDialog();
                }
                else if (getString(R.string.string_email).equals(title))
                {
                    dialogMode = modeEmail;
                    showEditDialog();
                }
                else if (getString(R.string.string_reminders).equals(title))
                {
                    dialogMode = -1;
                }

                else if (getString(R.string.password_change).equals(title) || getString(R.string.password_set).equals(title))
                {
                    // The password dialog is built inline rather than by showEditDialog because it
                    // has two or three fields and its own validation.
                    dialogMode = modePassword;
                    if (passwordDialog == null || !passwordDialog.isShowing())
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        LayoutInflater inflater = getLayoutInflater();
                        // Only the change layout has an old-password field, so when no password
                        // exists oldPasswordET stays null and the old password is never read.
                        View dialogView = inflater.inflate(!hasPassword ? R.layout.setpassword_layout : R.layout.change_password_dialog_layout, null);
                        builder.setView(dialogView);

                        final EditText oldPasswordET = hasPassword ? (EditText) dialogView.findViewById(R.id.et_old_password) : null;
                        final EditText newPasswordET = (EditText) dialogView.findViewById(R.id.et_new_password);
                        final EditText confirmPasswordET = (EditText) dialogView.findViewById(R.id.et_confirm_password);
                        final TextView errorTv = (TextView) dialogView.findViewById(R.id.errorTv);
                        errorTv.setVisibility(View.GONE);
                        // Later server errors for the password request are written here by update.
                        this.errorView = errorTv;
                        builder.setTitle(!hasPassword ? getString(R.string.password_set) : getString(R.string.password_change))
                                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        //Handled by the listener set on the positive button after show()
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        passwordDialog.dismiss();
                                    }
                                });
                        passwordDialog = builder.create();
                        passwordDialog.setCancelable(true);
                        passwordDialog.setCanceledOnTouchOutside(true);
                        // The dialog must be shown before getButton is called, since the positive
                        // button does not exist until then.
                        passwordDialog.show();

                        //open keyboard
                        if (hasPassword)
                            showKeyboardDelayed(oldPasswordET);
                        else
                            showKeyboardDelayed(newPasswordET);
                        // The same limit caps typing through the input filters and is checked
                        // again in validation.
                        final int maxLength = getResources().getInteger(R.integer.max_length_password);
                        AppUtils.restrictInput(oldPasswordET, maxLength, new int[]{AppUtils.InputRestriction.NO_SPACE});
                        AppUtils.restrictInput(newPasswordET, maxLength, new int[]{AppUtils.InputRestriction.NO_SPACE});
                        AppUtils.restrictInput(confirmPasswordET, maxLength, new int[]{AppUtils.InputRestriction.NO_SPACE});
                        //Call update password API call
                        Button okButton = passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        okButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Checks run in order and the first failure wins; for example,
                                // with a current password, old "abc123" and new "abc123" stop at
                                // the same-password check before length is looked at.
                                String newPassword = newPasswordET.getText().toString();
                                String confirmPassword = confirmPasswordET.getText().toString();
                                String oldPassword = null;
                                String stringError = null;
                                if (hasPassword)
                                    oldPassword = oldPasswordET.getText().toString();

                                // An old password made only of spaces passes isEmpty but fails the
                                // trimmed-length test that follows.
                                if (hasPassword && TextUtils.isEmpty(oldPassword))
                                {
                                    stringError = getString(R.string.string_pwd_empty);
                                }
                                else if (hasPassword && oldPassword.trim().length() <= 0)
                                {
                                    stringError = getString(R.string.pwd_contains_only_spaces);
                                }
                                else if (TextUtils.isEmpty(newPassword))
                                {
                                    stringError = getString(R.string.string_pwd_empty);
                                }
                                else if (newPassword.trim().length() <= 0)
                                {
                                    stringError = getString(R.string.pwd_contains_only_spaces);
                                }
                                else if (hasPassword && newPassword.equals(oldPassword))
                                {
                                    stringError = getString(R.string.old_new_pwd_not_same);
                                }
                                else if (newPassword.trim().length() < 6)
                                {
                                    stringError = getString(R.string.string_pwd_less_than_6_chars);
                                }
                                else if (newPassword.trim().length() > maxLength)
                                {
                                    stringError = getString(R.string.string_pwd_greater_than_25_chars, String.valueOf(maxLength));
                                }
                                else if (TextUtils.isEmpty(confirmPassword))
                                {
                                    stringError = getString(R.string.string_pwd_empty);
                                }
                                else if (confirmPassword.trim().length() <= 0)
                                {
                                    stringError = getString(R.string.pwd_contains_only_spaces);
                                }
                                else if (!newPassword.equals(confirmPassword))
                                {
                                    stringError = getString(R.string.string_new_confirm_pwds_mismatch);
                                }
                                // The error stays inside the open dialog so the user can correct
                                // it without retyping the other fields.
                                if (stringError != null)
                                {
                                    //Show error
                                    errorTv.setVisibility(View.VISIBLE);
                                    errorTv.setText(stringError);
                                    return;
                                }

                                // Offline, only a toast appears; no progress is shown and the
                                // dialog stays open.
                                if (!AppUtils.isNetworkAvailable())
                                {
                                    MessageUtils.showToast(activityContext, getString(R.string.string_check_internet_connection));
                                    return;
                                }
                                // The screen is kept on while the request runs and released in
                                // update when any CommonResponse arrives.
                                recyclerView.setKeepScreenOn(true);
                                AppUtils.hideKeyboard(SettingsActivity.this);
                                MessageUtils.showProgress(activityContext, getString(R.string.updating_password));
                                // The old password is null when setting a first password; both
                                // values are trimmed to match the length checks above.
                                SettingsActivity.this.apiRequestManager.updatePassword(requestUpdatePassword, newPassword.trim(),
                                        oldPassword == null ? null : oldPassword.trim());
                            }
                        });
                    }
                }
                else if (getString(R.string.string_sign_out).equals(title))
                {
                    // Sign-out reuses the edit dialog as a confirmation with its input hidden.
                    dialogMode = modeSignOut;
                    showEditDialog();
                }
                else if (getString(R.string.social_sharing).equals(title))
                {
                    dialogMode = modeSocialSharing;
                    // Social sharing and push notification rows open their own screens; no dialog
                    // or request is made here.
                    Intent intent = new Intent(this, SocialSharingActivity.class);
                    startActivity(intent);
                }
                else if (getString(R.string.push_notification).equals(title))
                {
                    Intent intent = new Intent(this, PushNotificationActivity.class);
                    startActivity(intent);
                }
                else if (getString(R.string.about_instavoice).equals(title))
                {
                    try
                    {
                        // ACTION_VIEW needs an app that can open the page; with none,
                        // startActivity throws ActivityNotFoundException and a toast explains it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.resolveUrl("https://channels.app.example/vb/about")));
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        MessageUtils.showToast(activityContext, getString(R.string.no_browser_found));
                    }
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar's home arrow behaves like back, and the result still comes from the
        // superclass.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the rows from stored profile values in a fixed order: account header, name,
     * nickname, email, social sharing, set or change password, push notification, sign out and an
     * about header. The boolean marks header rows and the third argument is the row's value text,
     * with the string_add text standing in when a field is blank.
     */
    private void populateSettings()
    {
        // The same list object is reused and cleared, since the adapter already holds it after the
        // first call.
        if (settingItems != null)
            settingItems.clear();
        else
            settingItems = new ArrayList<SettingItem>();
        settingItems.add(new SettingItem(getString(R.string.account_setting), true, null));
        settingItems.add(new SettingItem(getString(R.string.string_name), false, AppConstants.getScreenName()));
        // A stored handle is shown with the handle symbol in front; the stored value itself
        // carries no symbol.
        if (!TextUtils.isEmpty(AppConstants.getHandle()))
            settingItems.add(new SettingItem(getString(R.string.nickName), false, (getString(R.string.handle_symbol) + AppConstants.getHandle())));
        else
            settingItems.add(new SettingItem(getString(R.string.nickName), false, getString(R.string.string_add)));
        if (!TextUtils.isEmpty(AppConstants.getEmailId()))
            settingItems.add(new SettingItem(getString(R.string.string_email), false, AppConstants.getEmailId()));
        else
            settingItems.add(new SettingItem(getString(R.string.string_email), false, getString(R.string.string_add)));

        settingItems.add(new SettingItem(getString(R.string.social_sharing), false, null));
        // This is the only place hasPassword is set, so after setting a first password the list
        // must be rebuilt before the row and dialog switch to change mode.
        if (!TextUtils.isEmpty(AppConstants.getPassword()))
        {
            hasPassword = true;
            settingItems.add(new SettingItem(getString(R.string.password_change), false, null));
        }
        else
        {
            hasPassword = false;
            settingItems.add(new SettingItem(getString(R.string.password_set), false, null));
        }
        settingItems.add(new SettingItem(getString(R.string.push_notification), false, null));
        settingItems.add(new SettingItem(getString(R.string.string_sign_out), false, null));

        settingItems.add(new SettingItem(getString(R.string.about_instavoice), true, null));

        // The first call creates the adapter with this activity as its click listener; later calls
        // hand over the list and redraw it.
        if (adapter == null)
        {
            adapter = new SettingsAdapter(getApplicationContext(), settingItems, this);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.settingItems = settingItems;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one dialog for name, nickname, email or sign-out according to dialogMode, which the
     * caller sets first; it returns early while a previous one is still showing.
     */
    private void showEditDialog()
    {
        if (settingsDialog != null && settingsDialog.isShowing())
            return;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        // Nickname uses its own layout, which adds a view for the handle symbol; every other mode
        // uses the single-field layout.
        View dialogLayout = getLayoutInflater().inflate((dialogMode == modeNickname ? R.layout.setting_nickname_dialog : R.layout.setting_single_edittext_dialog), null);
        alertDialog.setView(dialogLayout);

        final EditText editText = (EditText) dialogLayout.findViewById(R.id.edit_text_dialog);
        final TextView errorTv = (TextView) dialogLayout.findViewById(R.id.error_tv_dialog);
        final TextInputLayout textInputLayout = (TextInputLayout) dialogLayout.findViewById(R.id.til_edit_text_dialog);
        TextView descrTv = (TextView) dialogLayout.findViewById(R.id.description_tv_dialog);
        // update writes profile-update errors into this view while the dialog stays open.
        this.errorView = errorTv;
        
        switch (dialogMode)
        {
            case modeName:
                alertDialog.setTitle(getString(R.string.string_name));
                editText.setHint(getString(R.string.string_name));
                // Capitalises each word and hints the keyboard that a person's name is expected.
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                if (!TextUtils.isEmpty(AppConstants.getScreenName()))
                {
                    editText.setText(AppConstants.getScreenName());
                    // Puts the cursor after the pre-filled text so the user can append or delete
                    // from the end.
                    editText.setSelection(editText.getText().toString().length());
                }
                int maxLengthName = getResources().getInteger(R.integer.max_length_user_name);
                AppUtils.restrictInput(editText, maxLengthName, new int[]{AppUtils.InputRestriction.NO_SPACE, AppUtils.InputRestriction.NAME_CHARS});
                textInputLayout.setCounterEnabled(true);
                textInputLayout.setCounterMaxLength(maxLengthName);
                descrTv.setText(getString(R.string.name_description));
                break;
            case modeNickname:
                alertDialog.setTitle(getString(R.string.nickName));
                editText.setHint(getString(R.string.nickName));
                // The visible-password variation combined with no-suggestions keeps keyboards from
                // auto-correcting the handle.
                editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                if (!TextUtils.isEmpty(AppConstants.getHandle()))
                {
                    editText.setText(AppConstants.getHandle());
                    editText.setSelection(editText.getText().toString().length());
                }
                int maxLengthHndle = getResources().getInteger(R.integer.max_length_handle);
                AppUtils.restrictInput(editText, maxLengthHndle, new int[]{AppUtils.InputRestriction.NO_SPACE, AppUtils.InputRestriction.HANDLE_CHARS});
                textInputLayout.setCounterEnabled(true);
                textInputLayout.setCounterMaxLength(maxLengthHndle);
                descrTv.setText(getString(R.string.nick_name_description));
                TextView hndlSymbolTV = (TextView) dialogLayout.findViewById(R.id.headle_tv);
                // The symbol sits beside the field, so the user types only the handle and the
                // stored value has no symbol.
                hndlSymbolTV.setText("@");
                break;
            case modeEmail:
                alertDialog.setTitle(getString(R.string.update_email));
                editText.setHint(getString(R.string.string_email));
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                if (!TextUtils.isEmpty(AppConstants.getEmailId()))
                {
                    editText.setText(AppConstants.getEmailId());
                }
                else if (!TextUtils.isEmpty(accountEmail))
                {
                    editText.setText(accountEmail);
                }
                int maxLengthEmail = getResources().getInteger(R.integer.max_length_email_id);
                AppUtils.restrictInput(editText, maxLengthEmail, new int[]{AppUtils.InputRestriction.NO_SPACE});
                // Placed after both pre-fill branches so the cursor ends up at the end whether or
                // not text was filled in.
                editText.setSelection(editText.getText().toString().length());
                descrTv.setText(getString(R.string.update_email_description));
                break;
            // Sign-out hides the input block, leaving only a description and the two buttons as a
            // confirmation.
            case modeSignOut:
                alertDialog.setTitle(getString(R.string.string_sign_out));
                errorTv.setVisibility(View.GONE);
                LinearLayout editTextLLout = (LinearLayout) dialogLayout.findViewById(R.id.edit_text_dialog_setting_ll);
                editTextLLout.setVisibility(View.GONE);
                descrTv.setText(getString(R.string.sign_out_description));
                break;
        }

        // Left empty because the real handler is attached to the button after show.
        alertDialog.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                //Handled by the listener set on the positive button after show()
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                settingsDialog.dismiss();
            }
        });
        settingsDialog = alertDialog.create();
        settingsDialog.setCancelable(true);
        settingsDialog.setCanceledOnTouchOutside(true);
        settingsDialog.show();
        // showKeyboardDelayed returns at once in sign-out mode, where the field is hidden.
        showKeyboardDelayed(editText);


        // Overriding the button after show keeps the dialog open when validation fails, the same
        // way as in the password dialog.
        Button button = settingsDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (dialogMode != modeSignOut)
                {
                    String newName = editText.getText().toString();
                    // Zero means no error was found, since Android resource IDs are never zero.
                    int mErrStringId = 0;
                    switch (dialogMode)
                    {
                        case modeName:
                            // The three modes share one pattern: empty, then spaces only, then
                            // mode-specific checks, then unchanged from the stored value.
                            if (TextUtils.isEmpty(newName))
                            {
                                mErrStringId = R.string.enter_name;
                            }
                            else if (newName.trim().length() == 0)
                            {
                                mErrStringId = R.string.name_should_not_contain_space;
                            }
                            else if (newName.trim().equals(AppConstants.getScreenName()))
                            {
                                mErrStringId = R.string.old_new_name_same;
                            }
                            break;
                        case modeNickname:
                            if (TextUtils.isEmpty(newName))
                            {
                                mErrStringId = R.string.enter_nickname;
                            }
                            else if (newName.trim().length() == 0)
                            {
                                mErrStringId = R.string.nickname_should_not_contain_space;
                            }
                            else if ((newName.trim().charAt(0) >= '0' && newName.trim().charAt(0) <= '9'))
                            {
                                mErrStringId = R.string.nickname_should_not_start_with_number;
                            }
                            else if (newName.trim().equals(AppConstants.getHandle()))
                            {
                                mErrStringId = R.string.old_new_nickname_same;
                            }
                            break;
                        case modeEmail:
                            if (TextUtils.isEmpty(newName))
                            {
                                mErrStringId = R.string.enter_emailid;
                            }
                            else if (newName.trim().length() == 0)
                            {
                                mErrStringId = R.string.emailId_should_not_contain_space;
                            }
                            else if (!emailPattern.matcher(newName.trim()).matches())
                            {
                                mErrStringId = R.string.invalid_email_id;
                            }
                            else if (newName.trim().equals(AppConstants.getEmailId()))
                            {
                                mErrStringId = R.string.old_new_emilid_same;
                            }
                            break;
                    }
                    String errString = null;
                    if (mErrStringId != 0)
                        errString = getString(mErrStringId);
                    if (errString != null)
                    {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(errString);
                    }
                    else
                    {
                        // The value is trimmed before sending, matching the trimmed comparisons
                        // above.
                        final String newvalue = editText.getText().toString().trim();
                        if (!AppUtils.isNetworkAvailable())
                        {
                            MessageUtils.showToast(activityContext, getString(R.string.string_check_internet_connection));
                            return;
                        }
                        // A fresh object is made on each submit with only the field for the
                        // current mode set.
                        bloggerData = new BloggerItemData();
                        switch (dialogMode)
                        {
                            case modeName:
                                bloggerData.setScreenName(newvalue);
                                break;
                            case modeNickname:
                                bloggerData.setHandle(newvalue);
                                break;
                            case modeEmail:
                                bloggerData.setEmailId(newvalue);
                                break;
                        }
                        recyclerView.setKeepScreenOn(true);
                        AppUtils.hideKeyboard(SettingsActivity.this);
                        MessageUtils.showProgress(activityContext, getString(R.string.updating_profile));

                        // The dialog stays open here; update dismisses it on success or shows the
                        // server error inside it.
                        apiRequestManager.updateProfile(requestUpdateProfile, bloggerData, false, null, activityContext);
                    }
                }
                else
                {
                    //Call logout API
                    if (!AppUtils.isNetworkAvailable())
                    {
                        // Here the offline message goes through showMessageIfResumed rather than a
                        // toast, and the confirmation stays open.
                        showMessageIfResumed(getString(R.string.string_check_internet_connection));
                        return;
                    }
                    recyclerView.setKeepScreenOn(true);
                    // The confirmation is dismissed before sending because it has no field where
                    // an error could be shown.
                    settingsDialog.dismiss();
                    AppUtils.hideKeyboard(SettingsActivity.this);
                    MessageUtils.showProgress(activityContext, getString(R.string.string_signing_out));
                    // The sign-out reply goes to the two listeners, which are given
                    // apiRequestManager.
                    AppUtils.sendRequest("https://channels.app.example/vb", Request.Priority.HIGH, "request_tag_sign_out",
                            RequestFactory.createSignOutRequest(), new SignOutResponseListener(apiRequestManager, activityContext),
                            new SignOutErrorListener(apiRequestManager));
                }
            }
        });
    }

    /**
     * Shows the keyboard for a field after a delay; it does nothing in sign-out mode because that
     * dialog has no visible field.
     */
    private void showKeyboardDelayed(final EditText editText)
    {
        if (dialogMode == modeSignOut)
            return;
        // The Handler is tied to the calling thread's looper, the UI thread here; the 200 ms delay
        // lets the just-shown dialog take focus before the keyboard is asked for.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AppUtils.showKeyboard(SettingsActivity.this, editText);
            }
        }, 200);
    }

    @Override
    public void update(Observable observable, Object data)
    {
        MessageUtils.dismissProgress();
        if (data instanceof CommonResponse && data != null)
        {
            // Only a CommonResponse releases the keep-screen-on flag set before each request.
            recyclerView.setKeepScreenOn(false);

            CommonResponse response = (CommonResponse) data;
            if (response.getRequestCode() == requestUpdateProfile)
            {
                // On failure the dialog is left open and the server message appears in errorView,
                // the error view of the last built dialog.
                if (response.isError())
                {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(response.getMessage());
                }
                else
                {
                    // On success the dialog closes and the list is rebuilt so the row shows the
                    // new value.
                    settingsDialog.dismiss();
                    populateSettings();
                    MessageUtils.showToast(activityContext, response.getMessage());
                }
            }
            else if (response.getRequestCode() == requestSignOut)
            {
                if (response.isError())
                {
                    // A failed sign-out leaves the user on this screen with a toast.
                    MessageUtils.showToast(activityContext, response.getMessage());
                }
                else
                {
                    Intent intent = new Intent(activityContext, LoginActivity.class);
                    // These flags clear the existing task so the login screen becomes its only
                    // activity and back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
            else if (response.getRequestCode() == requestUpdatePassword)
            {
                if (response.isError())
                {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(response.getMessage());
                    return;
                }
                // Error returns above before this point, so the password dialog closes only on
                // success.
                passwordDialog.dismiss();
                // hasPassword still holds its value from before the request, so the toast matches
                // the action the user took.
                if (hasPassword)
                {
                    MessageUtils.showToast(activityContext, getString(R.string.password_change_successfully));
                }
                else
                {
                    MessageUtils.showToast(activityContext, getString(R.string.password_set_successfully));
                    // Rebuilding after a first password sets hasPassword and turns the row into
                    // the change-password entry.
                    populateSettings();
                }
            }
        }
    }

}
