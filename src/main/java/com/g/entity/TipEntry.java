/*
 * One queued TipPanel message; duration starts at 50 frames until prepareCurrent recomputes it.
 */
package com.g.entity;

import com.game.text.FontSet;

final class TipEntry {
    public FontSet font;
    public String text;
    public int color;
    public int duration;

    public TipEntry(TipPanel holder, String text, FontSet font, int color) {
        this.font = font;
        this.text = text;
        this.color = color;
        this.duration = 50;
    }
}
