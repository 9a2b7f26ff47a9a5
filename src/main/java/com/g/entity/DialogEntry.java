/*
 * One queued dialog message: text, font, frames shown and colour.
 */
package com.g.entity;

import com.game.text.FontSet;

final class DialogEntry {
    public String text;
    public FontSet font;
    public int duration;
    public int color;
}
