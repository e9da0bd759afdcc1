/*
 * Robolectric tests of ProfileInfoDialogActivity for one blogger who has one follower, set up and
 * opened in @Before. They cover following from the dialog, which must hand status G back when the
 * dialog finishes, and tapping the dialog to open the full profile.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileInfoDialogActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store.Account me;
    private Store.Account asha;
    private ProfileInfoDialogActivity screen;

    @Before
    public void open() {
        me = People.me(api);
        asha = People.blogger(api, "919000000001", "Asha");
        asha.profile.addProperty("handle", "asha");
        // This third account following Asha with status A is the source of the follower count "1"
        // checked below.
        api.server.store.setFollow(People.blogger(api, "919000000002", "Ravi").id, asha.id, "A");
        screen = Robolectric.buildActivity(ProfileInfoDialogActivity.class,
                new Intent().putExtra("blogger_id", asha.id)).setup().get();
        // Tests start only once the blogger's name is on screen, so the header has loaded.
        ApiServerRule.idleUntil(() -> SignIn.shows(screen, "Asha"));
    }

    @Test
    public void followsAndHandsTheStatusBack() {
        assertTrue(SignIn.shows(screen, "@asha") && SignIn.shows(screen, "1"));
        screen.findViewById(R.id.iv_follow_status).performClick();
        ApiServerRule.idleUntil(() -> "A".equals(api.server.store.followStatus(me.id, asha.id)));
        // After a successful follow the follow icon is hidden rather than changed.
        ApiServerRule.idleUntil(() -> screen.findViewById(R.id.iv_follow_status).getVisibility() == View.GONE);
        screen.finish();
        // Finishing after a follow returns RESULT_PROFILE_UPDATED, with follow status G in the
        // result intent.
        assertEquals(AppConstants.RESULT_PROFILE_UPDATED, shadowOf(screen).getResultCode());
        assertEquals("G", shadowOf(screen).getResultIntent().getStringExtra("follow_status"));
    }

    @Test
    public void opensTheFullProfile() {
        screen.findViewById(R.id.ll_profile_root).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        // The full profile is opened with the same blogger id as a long extra.
        assertTrue(SignIn.opened(profile, ProfileDetailsActivity.class));
        assertEquals(asha.id, profile.getLongExtra("blogger_id", 0));
    }
}
