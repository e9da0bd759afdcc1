/*
 * Robolectric test of QuotePostActivity quoting one post with a comment and one tagged blogger.
 * Tags are picked through TagSelectionActivity and answered with a result. Sending must finish the
 * screen and leave a new post in the server store that links to the original.
 */
package com.welravo.ivchannels.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuotePostActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void aPostIsQuotedWithACommentAndTaggedBloggers() {
        Posts posts = new Posts(api);
        Store.Post original = posts.post(posts.ann, "Spring is here");
        // The post passed in carries the server ids of the original post and its author, so the
        // repost can point at the stored original.
        BlogsItemData blog = new BlogsItemData(original.id, posts.ann.id, "t", null);
        blog.setTextBlog(original.text);
        QuotePostActivity quote = Robolectric.buildActivity(QuotePostActivity.class,
                new Intent().putExtra("blog_data", blog).putExtra("follow_status", true)).setup().get();

        quote.findViewById(R.id.iv_add_tag).performClick();
        ShadowActivity.IntentForResult tags = shadowOf(quote).getNextStartedActivityForResult();
        assertEquals(TagSelectionActivity.class.getName(), tags.intent.getComponent().getClassName());
        ArrayList<DiscoverUser> chosen = new ArrayList<>();
        chosen.add(new DiscoverUser("Bob", null, null, posts.bob.id, null, 0, null, null));
        // The tag screen is answered with one DiscoverUser holding Bob's id, and the button text
        // changes to say Bob is tagged.
        shadowOf(quote).receiveResult(tags.intent, Activity.RESULT_OK, new Intent().putExtra("discover_data_list", chosen));
        assertEquals("Bob is tagged", ((TextView) quote.findViewById(R.id.iv_add_tag)).getText().toString());
        ((EditText) quote.findViewById(R.id.et_comment_message)).setText("So true");
        quote.findViewById(R.id.iv_send).performClick();

        ApiServerRule.idleUntil(quote::isFinishing);
        // The repost is taken as the last post in the store, so nothing else may post between send
        // and this read.
        Store.Post repost = posts.store.posts.get(posts.store.posts.size() - 1);
        assertEquals(posts.me, repost.blogger);
        assertEquals(original, repost.quoted);
        assertEquals("So true", repost.quoteComment);
        // With one tag, the stored tagged value is just that user's name.
        assertEquals("Bob", repost.tagged);
        assertTrue(SignIn.shows(quote, quote.getString(R.string.message_repost)));
    }
}
