/*
 * Stand-in for the emoji keyboard library's emoji, which no registry serves: one emoji as the
 * text it inserts.
 */
package com.rockerhieu.emojicon.emoji;

public final class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
