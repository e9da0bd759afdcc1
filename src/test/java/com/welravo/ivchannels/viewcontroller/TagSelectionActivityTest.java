package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.DiscoverUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagSelectionActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void handlesFromTheServerAreTaggedAndUntaggedAndDoneReturnsThem() {
        Posts posts = new Posts(api);
        ArrayList<DiscoverUser> tagged = new ArrayList<>();
        tagged.add(new DiscoverUser("Bob", null, null, posts.bob.id, null, 0, null, null));
        TagSelectionActivity screen = Robolectric.buildActivity(TagSelectionActivity.class,
                new Intent().putExtra("discover_data_list", tagged)).setup().get();

        // the stand-in's handles by name: Ann, Bob, Stranger; Bob comes tagged
        People.row(screen, R.id.rv_tag, 0).findViewById(R.id.iv_tag).performClick();
        People.row(screen, R.id.rv_tag, 1).findViewById(R.id.iv_tag).performClick();
        screen.findViewById(R.id.btn_tag_done).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<DiscoverUser> result = (List<DiscoverUser>) shadowOf(screen).getResultIntent()
                .getSerializableExtra("discover_data_list");
        assertEquals(1, result.size());
        assertEquals(posts.ann.id, result.get(0).getBloggerId());
    }
}
