/*
 * One queued TextScroller message; duration starts at 50 frames until prepareCurrent recomputes
 * it.
 */
package com.g.entity;

import com.game.text.FontSet;

final class TextScrollEntry {
    public FontSet font;
    public String text;
    public int color;
    public int duration;

    public TextScrollEntry(TextScroller holder, String text, FontSet font, int color) {
        this.font = font;
        this.text = text;
        this.color = color;
        this.duration = 50;
    }
}
