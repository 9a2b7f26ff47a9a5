/*
 * One queued OptionListPanel message; duration starts at 50 frames until prepareCurrent replaces
 * it.
 */
package com.g.entity;

import com.game.text.FontSet;

final class OptionEntry {
    public FontSet font;
    public String text;
    public int color;
    public int duration;

    public OptionEntry(OptionListPanel holder, String text, FontSet font, int color) {
        this.font = font;
        this.text = text;
        this.color = color;
        this.duration = 50;
    }
}
