/*
 * A single Robolectric test that builds the like/share/comment view under the app theme. It likes
 * the view from a count of one, then unlikes it and expects the count label to be hidden.
 */
package com.android.kirusa.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.welravo.ivchannels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The like/share/comment bar, inflated from the app's resources: toggling a like moves its count. */
@RunWith(RobolectricTestRunner.class)
public class LSCViewTest {

    @Test
    public void toggleLikeCountsUpAndBackDown() {
        // Wrapping the application in AppTheme gives the view a themed context to inflate with.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LSCView view = new LSCView(context, Robolectric.buildAttributeSet().build());
        view.setLikeCount(1);
        TextView likeCount = view.findViewById(R.id.lrc_tv_like_count);

        // Starting from 1, liking returns true, and the label text begins with the new count 2
        // followed by a space.
        assertTrue(view.toggleLike());
        assertEquals(2, view.getLikeCount());
        assertTrue(likeCount.getText().toString().startsWith("2 "));

        // The like animation is ended before the second toggle, which then reports the view as
        // unliked.
        view.endLikeAnimation();
        assertFalse(view.toggleLike());
        view.setLikeCount(view.getLikeCount() - 1);
        assertEquals(View.GONE, likeCount.getVisibility());
    }
}
