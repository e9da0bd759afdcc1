/*
 * Stand-in for the emoji keyboard library's emoji grid, which no registry serves. Its callers
 * know it only by this short name: b.a is the listener told of each emoji picked.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public final class b {

    private b() {
    }

    public interface a {
        void a(Emojicon emojicon);
    }
}
