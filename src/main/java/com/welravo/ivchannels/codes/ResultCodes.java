/*
 * Result codes that screens answer their callers with.
 */
package com.welravo.ivchannels.codes;

public final class ResultCodes {

    // A post opened from a profile hands its updated copy back ("blog_data" extra) under this code.
    public static final int RESULT_BLOG_UPDATED = 208;
    public static final int blogResultCode = RESULT_BLOG_UPDATED;

    private ResultCodes() {
    }
}
