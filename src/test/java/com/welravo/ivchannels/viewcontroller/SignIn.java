package com.welravo.ivchannels.viewcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the sign-in tests share: accounts in the stand-in, and what a screen shows and opens. */
final class SignIn {

    private SignIn() {
    }

    /** An account of the number in the stand-in, with the password (or none), stored as the app's number. */
    static Store.Account account(ApiServerRule api, String number, String password) {
        Store.Account account = api.server.store.createAccount(number);
        account.password = password;
        AppConstants.setMobileNumber(number);
        return account;
    }

    /** The account signed in as the app keeps it after a PIN or password. */
    static Store.Account signedIn(ApiServerRule api, String number) {
        Store.Account account = account(api, number, null);
        AppConstants.setUserId(account.id);
        AppConstants.setSessionId(api.server.store.openSession(account));
        AppConstants.setLoggedIn(true);
        return account;
    }

    /** The screen that the activity opened next, once the stand-in answered. */
    static Intent next(Activity activity) {
        ApiServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean opened(Intent intent, Class<?> screen) {
        return intent.getComponent().getClassName().equals(screen.getName());
    }

    /** Whether a visible text of the screen (a snackbar's too) reads text. */
    static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return shows(activity.getWindow().getDecorView(), text) || text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
