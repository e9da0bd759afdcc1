package com.welravo.ivchannels.viewcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the people tests share: bloggers in the stand-in, the rows of a list, the unfollow question,
 * the network going off and on.
 */
final class People {

    private People() {
    }

    /** A blogger with a profile name in the stand-in. */
    static Store.Account blogger(ApiServerRule api, String number, String name) {
        Store.Account blogger = api.server.store.createAccount(number);
        blogger.profile.addProperty("screen_name", name);
        return blogger;
    }

    /** The signed-in user. */
    static Store.Account me(ApiServerRule api) {
        Store.Account me = SignIn.signedIn(api, "919000000000");
        me.profile.addProperty("screen_name", "Me");
        AppConstants.setLoggedIn(true);
        return me;
    }

    /** The row at position of the screen's list, scrolled into view once the list has it. */
    static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        ApiServerRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the unfollow question with the button (AlertDialog.BUTTON_POSITIVE or _NEGATIVE). */
    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device off the network (false) or puts it back on (true). */
    static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
