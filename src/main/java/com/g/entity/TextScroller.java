/*
 * Shows queued messages one at a time in a one-line strip near the top of the screen, scrolling
 * through wrapped lines. addMessage merges a new message into a matching queued entry or appends
 * it, with the queue held to 16. update runs every frame. It makes the head current through
 * prepareCurrent, advances frameCount and the scroll offset, and drops the head once its duration
 * is reached. render draws the visible lines clipped to the strip.
 */
package com.g.entity;

import java.util.Vector;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Entity;
import com.game.text.FontSet;
import com.app.GameApp;

public final class TextScroller extends Entity {
    private static TextScroller instance;
    private Vector queue = new Vector();
    private TextScrollEntry current;
    private String[] lines;
    private int frameCount;
    private int scrollOffset;

    public static TextScroller getInstance() {
        if(instance == null) {
            instance = new TextScroller();
        }

        return instance;
    }

    private static String replaceText(String source, String target, String replacement) {
        StringBuffer buffer = new StringBuffer();

        int index;
        while((index = source.indexOf(target)) != -1) {
            buffer.append(source.substring(0, index) + replacement);
            source = source.substring(index + target.length());
        }

        return buffer.append(source).toString();
    }

    private void prepareCurrent() {
        this.scrollOffset = 0;
        this.frameCount = 0;
        this.current = (TextScrollEntry)this.queue.firstElement();
        // Width follows the text, capped at screenWidth minus 140, so text wraps only when that
        // cap applies.
        this.width = (short) FontSet.pageCountFor(this.current.font, this.current.text);
        if(this.width > GameApp.getInstance().screenWidth - 140) {
            this.width = (short)(GameApp.getInstance().screenWidth - 140);
        }

        this.lines = FontSet.wrapToArray(this.current.font, this.current.text, this.width);
        // 50 frames per line, at least 80: one line shows for 80 frames, two lines for 100.
        this.current.duration = this.lines.length * 50;
        if(this.current.duration < 80) {
            this.current.duration = 80;
        }

        // One line high plus 3 px; further lines are reached by scrolling.
        this.height = (short) FontSet.pageCount(this.current.font);
        this.height += 3;
        // Centred horizontally at y 41.
        this.setPosition(GameApp.getInstance().screenWidth / 2 - this.width / 2, 41);
    }

    public final void render(CanvasRenderer renderer) {
        int offsetX = renderer.getOffsetX();
        int offsetY = renderer.getOffsetY();
        this.applyOffset(renderer, this.posX, this.posY);
        if(this.current != null) {
            // After applyOffset the clip is in panel coordinates, which limits the text to the
            // strip.
            renderer.setClip(0, 0, this.width, this.height);

            for(int i = 0; i < this.lines.length; ++i) {
                int lineY = (FontSet.pageCount(this.current.font) + 2) * i + FontSet.pageCount(this.current.font) / 2 - this.scrollOffset + 2;
                if(-20 <= lineY && lineY <= this.height + 20) {
                    FontSet.drawTextLevel(this.current.font, renderer, this.lines[i], this.width / 2, lineY, 2, this.current.color, -16777216);
                }
            }

            // The offset is zeroed first, so the full-screen clip is set in screen coordinates.
            this.applyOffset(renderer, 0, 0);
            renderer.setClip(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
        }

        this.applyOffset(renderer, offsetX, offsetY);
    }

    public final void addMessage(String text, FontSet font, int color) {
        if(font == null) {
            font = FontSet.first;
        }

        for(int i = 0; i < this.queue.size(); ++i) {
            TextScrollEntry entry = (TextScrollEntry)this.queue.elementAt(i);
            // Counted messages ("<prefix> <count> <item>") are merged into one entry
            if(entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80 && entry.text.startsWith(Strings.prefix) && text.startsWith(Strings.prefix)) {
                int prefixLength = Strings.prefix.length();
                int newCount = 1;
                // The count is read starting one character past the prefix, where a space is
                // expected.
                int start = prefixLength + 1;
                String oldText = entry.text + " ";
                String newText = text + " ";

                int oldEnd;
                int oldCount = 0;
                // Each pass parses the text so far with dots removed and keeps the last good
                // value. It stops on the first space, leaving oldEnd at the start of the item
                // name.
                for(oldEnd = start; oldEnd < oldText.length(); ++oldEnd) {
                    try {
                        oldCount = Integer.parseInt(replaceText(oldText.substring(start, oldEnd), ".", "").trim());
                    } catch (Exception e) {
                        ;
                    }

                    if(oldText.charAt(oldEnd) == ' ') {
                        break;
                    }
                }

                // Missing or zero counts are treated as one.
                if(oldCount <= 0) {
                    oldCount = 1;
                }

                String oldItem = oldText.substring(oldEnd).trim();

                int newEnd;
                int parsedCount = 0;
                for(newEnd = start; newEnd < newText.length(); ++newEnd) {
                    try {
                        parsedCount = Integer.parseInt(replaceText(newText.substring(start, newEnd), ".", "").trim());
                    } catch (Exception e) {
                        ;
                    }

                    if(newText.charAt(newEnd) == ' ') {
                        break;
                    }
                }

                if(parsedCount > 0) {
                    newCount = parsedCount;
                }

                String newItem = newText.substring(newEnd).trim();
                // Equal items sum their counts, so "<prefix> 3 arrows" plus "<prefix> 2 arrows"
                // gives "<prefix> 5 arrows"; different items are appended after a comma.
                if(newItem.equals(oldItem)) {
                    entry.text = Strings.prefix + " " + Util.formatNumber(oldCount + newCount) + " " + newItem;
                } else {
                    entry.text = entry.text + ", " + Util.formatNumber(newCount) + " " + newItem;
                }

                // Rewrapping the on-screen head also restarts its timer and scroll.
                if(i == 0) {
                    this.prepareCurrent();
                }

                return;
            }

            if(entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80) {
                // Text already contained in a queued entry with the same font and colour is not
                // queued again.
                if(entry.text.equals(text) || entry.text.indexOf(text) >= 0) {
                    if(i == 0) {
                        this.prepareCurrent();
                    }

                    return;
                }

                // When the first 8 characters match, only the tail from the first difference is
                // appended, so "Gained: 5 XP" and "Gained: 3 gold" become "Gained: 5 XP, 3 gold".
                if(entry.text.length() >= 8 && text.length() >= 8 && text.substring(0, 8).equals(entry.text.substring(0, 8))) {
                    int diff;
                    for(diff = 7; diff < text.length() && diff < entry.text.length() && text.charAt(diff) == entry.text.charAt(diff); ++diff) {
                    }

                    String rest = text.substring(diff, text.length());
                    entry.text = entry.text + ", " + rest;
                    if(i == 0) {
                        this.prepareCurrent();
                    }

                    return;
                }
            }
        }

        // Once the queue holds more than 15 entries, the oldest entry not on screen is dropped, so
        // it never exceeds 16.
        if(this.queue.size() > 15) {
            this.queue.removeElementAt(this.current != null ? 1 : 0);
        }

        this.queue.addElement(new TextScrollEntry(this, text, font, color));
    }

    public final void update() {
        try {
            if(this.current == null && this.queue.size() > 0) {
                this.prepareCurrent();
            }

            if(this.current == null) {
                return;
            }

            ++this.frameCount;
            // A step begins every duration / lines frames, and scrollOffset then rises one pixel a
            // frame until it is a multiple of the pitch. With two lines, duration 100 and pitch
            // 14, the step starts at frame 50 and finishes at frame 63.
            if(this.frameCount % (this.current.duration / this.lines.length) == 0 || this.scrollOffset % (FontSet.pageCount(this.current.font) + 2) != 0) {
                ++this.scrollOffset;
            }

            // Clamped so the last line stays in view.
            if(this.scrollOffset >= (this.lines.length - 1) * (FontSet.pageCount(this.current.font) + 2)) {
                this.scrollOffset = (this.lines.length - 1) * (FontSet.pageCount(this.current.font) + 2);
            }

            // The head leaves the queue when frameCount reaches duration, and the next update
            // prepares the following entry.
            if(this.frameCount == this.current.duration) {
                this.current = null;
                this.queue.removeElementAt(0);
            }
        } catch (Exception e) {
            ;
        }

    }
}
