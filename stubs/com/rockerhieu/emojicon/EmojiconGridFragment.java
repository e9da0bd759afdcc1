/*
 * Stand-in for the emoji keyboard library's emoji grid, which no registry serves. Its callers
 * use only its OnEmojiconClickedListener, the listener told of each emoji picked.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public final class EmojiconGridFragment {

    private EmojiconGridFragment() {
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
