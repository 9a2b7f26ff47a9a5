/*
 * Shows queued messages in a one-line strip that slides open, scrolls through wrapped lines and
 * slides shut when nothing is left. addMessage merges a new message into a matching queued entry
 * when it can, otherwise appends it, and keeps at most 16 entries. update runs every frame. It
 * makes the head current via prepareCurrent, animates openWidth, advances the scroll and drops the
 * head when its time is up. render draws the text only once openWidth has reached the full width.
 */
package com.g.entity;

import java.util.Vector;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Entity;
import com.game.text.FontLevel;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.screen.GameScreen;
import com.elrarel.keyboard.PixmapUtils;

public final class OptionListPanel extends Entity {
    private static OptionListPanel instance;
    private Vector queue = new Vector();
    private OptionEntry current;
    private String[] lines;
    private boolean[] highlighted;
    private int frameCount;
    /**
     * Vertical pixel scroll through the wrapped lines; each step moves one line pitch (line height
     * + 2).
     */
    private int scrollOffset;
    /**
     * Width of the background currently shown, grown or shrunk by 40 per update; 0 means closed.
     */
    private int openWidth;

    public static OptionListPanel getInstance() {
        if(instance == null) {
            instance = new OptionListPanel();
        }

        return instance;
    }

    /**
     * Replaces every occurrence of target; addMessage uses it to strip dots from counts, so
     * "1.500" becomes "1500".
     */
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
        this.current = (OptionEntry)this.queue.firstElement();
        // Fixed width of screenWidth minus 230, with text wrapped 20 px narrower than that.
        this.width = (short)(GameApp.getInstance().screenWidth - 230);
        Vector wrapped = FontSet.wrapText(this.current.font, this.current.text, this.width - 20);
        this.lines = new String[wrapped.size()];
        this.highlighted = new boolean[wrapped.size()];

        for(int i = 0; i < wrapped.size(); ++i) {
            this.lines[i] = (String)wrapped.elementAt(i);
            // Lines for which FontLevel.match finds a match are drawn with drawTextCount
            // instead of drawText.
            if(FontLevel.match(this.lines[i]) != null) {
                this.highlighted[i] = true;
            }
        }

        // 150 frames per line; the floor of 80 only matters when wrapping yields no lines.
        this.current.duration = this.lines.length * 150;
        if(this.current.duration < 80) {
            this.current.duration = 80;
        }

        // Only one line tall plus 3 px, so longer messages must scroll.
        this.height = (short) FontSet.pageCount(this.current.font);
        this.height += 3;
        this.setPosition((GameApp.getInstance().screenWidth - this.width) / 2, 50);
    }

    public final void render(CanvasRenderer renderer) {
        int offsetX = renderer.getOffsetX();
        int offsetY = renderer.getOffsetY();
        // When the top screen is not a GameScreen, the strip is drawn 42 px higher.
        if(GameScreen.getInstance().getTop() instanceof GameScreen) {
            this.applyOffset(renderer, this.posX, this.posY);
        } else {
            this.applyOffset(renderer, this.posX, this.posY - 42);
        }

        if(this.openWidth != 0) {
            PixmapUtils.drawScaledGlyph(renderer, -3, -2, -2, 0, this.openWidth, this.height + 4);
        }

        // Text appears only after the strip is fully open.
        if(this.current != null && this.openWidth == this.width) {
            renderer.setClip(0, 0, this.width, this.height);

            for(int i = 0; i < this.lines.length; ++i) {
                int lineY = (FontSet.pageCount(this.current.font) + 2) * i + FontSet.pageCount(this.current.font) / 2 - this.scrollOffset + 2;
                if(-20 <= lineY && lineY <= this.height + 20) {
                    if(this.highlighted[i]) {
                        FontSet.drawTextCount(this.current.font, renderer, this.lines[i], this.width / 2, lineY, 2, this.current.color, -16777216);
                    } else {
                        FontSet.drawText(this.current.font, renderer, this.lines[i], this.width / 2, lineY, 2, this.current.color);
                    }
                }
            }

            // The offset is zeroed before the clip is widened, so the full-screen clip is set in
            // screen coordinates.
            this.applyOffset(renderer, 0, 0);
            renderer.setClip(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
        }

        this.applyOffset(renderer, offsetX, offsetY);
    }

    public final void addMessage(String text, FontSet font, int color) {
        if(this.queue.size() == 0) {
            // An empty queue restarts the strip at width 10, and update grows it from there.
            this.openWidth = 10;
        }

        if(font == null) {
            font = FontSet.first;
        }

        for(int i = 0; i < this.queue.size(); ++i) {
            OptionEntry entry = (OptionEntry)this.queue.elementAt(i);
            // Counted messages ("<prefix> <count> <item>") are merged into one entry
            if(entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80 && entry.text.startsWith(Strings.prefix) && text.startsWith(Strings.prefix)) {
                int prefixLength = Strings.prefix.length();
                int newCount = 1;
                // Count parsing starts one character past the prefix, where a space is expected.
                int start = prefixLength + 1;
                String oldText = entry.text + " ";
                String newText = text + " ";

                int oldEnd;
                int oldCount = 0;
                // Each pass parses the text read so far with dots removed and keeps the last value
                // that parsed. The loop stops at the first space, so oldEnd ends where the item
                // name begins.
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

                // A missing or zero count is counted as one.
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
                // The same item sums the counts, so "<prefix> 3 arrows" plus "<prefix> 2 arrows"
                // becomes "<prefix> 5 arrows". A different item is appended instead, so "<prefix>
                // 2 bolts" gives "<prefix> 3 arrows, 2 bolts".
                if(newItem.equals(oldItem)) {
                    entry.text = Strings.prefix + " " + Util.formatNumber(oldCount + newCount) + " " + newItem;
                } else {
                    entry.text = entry.text + ", " + Util.formatNumber(newCount) + " " + newItem;
                }

                // If the changed entry is on screen, prepareCurrent rewraps it, which also resets
                // its timer and scroll.
                if(i == 0) {
                    this.prepareCurrent();
                }

                return;
            }

            if(entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80) {
                // A message already contained in a queued entry of the same font and colour is not
                // queued again.
                if(entry.text.equals(text) || entry.text.indexOf(text) >= 0) {
                    if(i == 0) {
                        this.prepareCurrent();
                    }

                    return;
                }

                // Messages sharing their first 8 characters are joined by the differing tail:
                // "Gained: 5 XP" and "Gained: 3 gold" give "Gained: 5 XP, 3 gold".
                if(entry.text.length() >= 8 && text.length() >= 8 && text.substring(0, 8).equals(entry.text.substring(0, 8))) {
                    int diff;
                    // The scan starts at index 7 and stops at the first differing character, index
                    // 8 in that example.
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

        // Above 15 entries the oldest is removed. If it is on screen, current is cleared so the
        // next update prepares the new head.
        if(this.queue.size() > 15) {
            if(this.queue.firstElement() == this.current) {
                this.current = null;
            }
            this.queue.removeElementAt(0);
        }

        this.queue.addElement(new OptionEntry(this, text, font, color));
    }

    public final void update() {
        try {
            if(this.current == null && this.queue.size() > 0) {
                this.prepareCurrent();
            }

            // The panel slides open before its text scrolls and closes when idle
            if(this.current != null && this.queue.size() != 0) {
                // While opening, update returns early, so frameCount and scrolling wait until the
                // strip is fully open.
                this.openWidth += 40;
                if(this.openWidth < this.width) {
                    return;
                }

                this.openWidth = this.width;
            } else {
                // Shrinks by 40 px per frame when idle, clamped at 0.
                this.openWidth -= 40;
                if(this.openWidth <= 0) {
                    this.openWidth = 0;
                }
            }

            if(this.current == null) {
                return;
            }

            ++this.frameCount;
            // A new scroll step starts every duration / lines frames and then continues one pixel
            // per frame until scrollOffset is a whole multiple of the pitch. With three lines and
            // line height 12, a step starts every 150 frames and takes 14 frames.
            if(this.frameCount % (this.current.duration / this.lines.length) == 0 || this.scrollOffset % (FontSet.pageCount(this.current.font) + 2) != 0) {
                ++this.scrollOffset;
            }

            // Scrolling stops with the last line in view.
            if(this.scrollOffset >= (this.lines.length - 1) * (FontSet.pageCount(this.current.font) + 2)) {
                this.scrollOffset = (this.lines.length - 1) * (FontSet.pageCount(this.current.font) + 2);
            }

            // The head is removed when its frames run out; the strip stays open only if more
            // entries are waiting.
            if(this.frameCount == this.current.duration) {
                this.current = null;
                this.queue.removeElementAt(0);
            }
        } catch (Exception e) {
            ;
        }

    }
}
