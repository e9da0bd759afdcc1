package com.welravo.ivchannels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.viewcontroller.MainActivity;
import com.welravo.standin.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed and post tests' world in the stand-in: the signed-in user ("Me") follows Ann and Bob,
 * not Stranger; and the feed as MainActivity shows it.
 */
public final class Posts {

    public final Store store;
    public final Store.Account me;
    public final Store.Account ann;
    public final Store.Account bob;
    public final Store.Account stranger;

    public Posts(ApiServerRule api) {
        store = api.server.store;
        me = account("9810000001", "Me");
        ann = account("9810000002", "Ann");
        bob = account("9810000003", "Bob");
        stranger = account("9810000004", "Stranger");
        store.setFollow(me.id, ann.id, "A");
        store.setFollow(me.id, bob.id, "A");
        AppConstants.setUserId(me.id);
        AppConstants.setSessionId(store.openSession(me));
        AppConstants.setMobileNumber(me.mobileNumber);
        AppConstants.setScreenName("Me");
        AppConstants.setLoggedIn(true);
        AppConstants.setProfileComplete(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private Store.Account account(String number, String name) {
        Store.Account account = store.createAccount(number);
        account.profile.addProperty("screen_name", name);
        return account;
    }

    public Store.Post post(Store.Account blogger, String text) {
        return store.addPost(blogger, "t", text);
    }

    /** MainActivity with its feed loaded (the feed is put in place 200 ms after the start). */
    public static MainActivity openFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ApiServerRule.idleUntil(() -> main.findViewById(R.id.ll_feeds_status).getVisibility() == View.GONE
                || ((TextView) main.findViewById(R.id.tv_feeds_status)).length() > 0);
        return main;
    }

    /** The feed's rows on screen, top down. */
    public static List<View> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.rv_feeds);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.lsc_view) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The post texts of the feed's rows on screen, top down. */
    public static List<String> texts(Activity main) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(main)) {
            texts.add(((TextView) row.findViewById(R.id.tv_text_blog)).getText().toString());
        }
        return texts;
    }

    /** The screen the activity opened next, once the stand-in answered. */
    public static Intent next(Activity activity) {
        ApiServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
