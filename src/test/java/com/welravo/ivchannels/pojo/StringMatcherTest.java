/*
 * Checks StringMatcher.matchPrefix: a match may start at any letter of the word, so NA matches
 * Banana. The comparison is against upper case, so ba fails. The letters must be consecutive, so
 * AA fails, and a key longer than the word fails.
 */
package com.welravo.ivchannels.pojo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringMatcherTest {

    @Test
    public void prefixMatchesFromItsFirstLetterOnwardInUpperCase() {
        assertTrue(StringMatcher.matchPrefix("Banana", "BA"));
        assertTrue(StringMatcher.matchPrefix("Banana", "NA"));
        assertFalse(StringMatcher.matchPrefix("Banana", "AA"));
        assertFalse(StringMatcher.matchPrefix("Banana", "ba"));
        assertFalse(StringMatcher.matchPrefix("Ba", "BAN"));
    }
}
