/*
 * Checks BloggerItemData equality when the follow status argument is null: the object equals
 * itself and equals a copy whose status is the empty string.
 */
package com.welravo.ivchannels.pojo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BloggerItemDataTest {

    @Test
    public void aBloggerWithNoFollowStatusEqualsItselfAndItsCopy() {
        BloggerItemData ann = new BloggerItemData(7, "Ann", "pic", "thumb", null);
        assertEquals(ann, ann);
        assertEquals(ann, new BloggerItemData(7, "Ann", "pic", "thumb", ""));
    }
}
