/*
 * Shows queued tips one at a time in a framed box above the bottom of the screen. addMessage
 * merges a new tip into a matching queued entry where it can, otherwise appends it, and keeps the
 * queue at most 16 long. update is called every frame. It makes the head current via
 * prepareCurrent, counts its frames and removes it once its duration is reached. render draws the
 * frame and all wrapped lines at once, without scrolling.
 */
package com.g.entity;

import java.util.Vector;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Entity;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.screen.GameScreen;

public final class TipPanel extends Entity {
    private static TipPanel instance;
    private Vector queue = new Vector();
    private TipEntry current;
    private String[] lines;
    private int frameCount;

    public static TipPanel getInstance() {
        if(instance == null) {
            instance = new TipPanel();
        }

        return instance;
    }

    /**
     * Replaces every occurrence of target; addMessage uses it to strip dots from counts, turning
     * "1.500" into "1500".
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
        this.frameCount = 0;
        this.current = (TipEntry)this.queue.firstElement();
        // Width follows the text but is capped at screenWidth minus 200, so only long tips wrap.
        this.width = (short) FontSet.pageCountFor(this.current.font, this.current.text);
        if(this.width > GameApp.getInstance().screenWidth - 200) {
            this.width = (short)(GameApp.getInstance().screenWidth - 200);
        }

        this.lines = FontSet.wrapToArray(this.current.font, this.current.text, this.width);
        // 50 frames per line with a floor of 80: one line shows for 80 frames, four lines for 200.
        this.current.duration = this.lines.length * 50;
        if(this.current.duration < 80) {
            this.current.duration = 80;
        }

        // Tall enough for every wrapped line, so nothing needs to scroll.
        this.height = (short)(this.lines.length * FontSet.pageCount(this.current.font));
        // The bottom edge sits 68 px above the bottom of the screen (screenHeight).
        this.setPosition(GameApp.getInstance().screenWidth / 2 - this.width / 2, GameApp.getInstance().screenHeight - this.height - 68);
    }

    public final void render(CanvasRenderer renderer) {
        try {
            int offsetX = renderer.getOffsetX();
            int offsetY = renderer.getOffsetY();
            // Over a SimpleScreen the box is drawn 42 px lower.
            if(GameScreen.getInstance().getTop() instanceof SimpleScreen) {
                this.applyOffset(renderer, this.posX, this.posY + 42);
            } else {
                this.applyOffset(renderer, this.posX, this.posY);
            }

            if(this.current != null) {
                // Frame margins are 10 px left and right and 8 px above and below the text.
                this.drawPanelFrame(renderer, -10, -8, this.width + 20, this.height + 16, -18, 55, 56);

                for(int i = 0; i < this.lines.length; ++i) {
                    // Lines are centred vertically in the box; with line height 12 and three lines
                    // (height 36) they fall at y 5, 17 and 29.
                    FontSet.drawText(this.current.font, renderer, this.lines[i], this.width / 2, this.height / 2 - 1 + FontSet.pageCount(this.current.font) / 2 + FontSet.pageCount(this.current.font) * i - this.lines.length * FontSet.pageCount(this.current.font) / 2, 2, this.current.color);
                }
            }

            this.applyOffset(renderer, offsetX, offsetY);
        } catch (Exception e) {
            // Exceptions while drawing are passed to Util.logError.
            Util.logError();
        }

    }

    /**
     *
     * @param text : message
     * @param font: font of message
     * @param color: color of message
     */
    public final void addMessage(String text, FontSet font, int color) {
        // A null font falls back to FontSet.first, which is also what later comparisons see.
        if(font == null) {
            font = FontSet.first;
        }

        for(int i = 0; i < this.queue.size(); ++i) {
            TipEntry entry = (TipEntry)this.queue.elementAt(i);
            // Counted messages ("<prefix> <count> <item>") are merged into one entry
            if(entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80 && entry.text.startsWith(Strings.prefix) && text.startsWith(Strings.prefix)) {
                int prefixLength = Strings.prefix.length();
                int newCount = 1;
                // Count parsing begins one character after the prefix, where a space is expected.
                int start = prefixLength + 1;
                String oldText = entry.text + " ";
                String newText = text + " ";

                int oldEnd;
                int oldCount = 0;
                // Each pass parses the text read so far with dots removed and keeps the last
                // successful value. It stops at the first space, so oldEnd marks where the item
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
                // Equal items sum their counts, so "<prefix> 3 arrows" plus "<prefix> 2 arrows"
                // gives "<prefix> 5 arrows"; a different item is appended as ", 2 bolts".
                if(newItem.equals(oldItem)) {
                    entry.text = Strings.prefix + " " + Util.formatNumber(oldCount + newCount) + " " + newItem;
                } else {
                    entry.text = entry.text + ", " + Util.formatNumber(newCount) + " " + newItem;
                }

                // Rewrapping the visible head also resets its frame count, so it is shown for its
                // full duration again.
                if(i == 0) {
                    this.prepareCurrent();
                }

                return;
            }

            if(entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80) {
                // A tip already contained in a queued entry of the same font and colour is not
                // queued again.
                if(entry.text.equals(text) || entry.text.indexOf(text) >= 0) {
                    if(i == 0) {
                        this.prepareCurrent();
                    }

                    return;
                }

                // Tips sharing their first 8 characters are joined by the part after the first
                // difference: "Gained: 5 XP" and "Gained: 3 gold" give "Gained: 5 XP, 3 gold".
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

        // Drops the oldest entry not on screen once there are more than 15, keeping at most 16 queued.
        if(this.queue.size() > 15) {
            this.queue.removeElementAt(this.current != null ? 1 : 0);
        }

        this.queue.addElement(new TipEntry(this, text, font, color));
    }

    public final void update() {
        try {
            if(this.current == null && this.queue.size() > 0) {
                this.prepareCurrent();
            }

            if(this.current != null) {
                ++this.frameCount;
                // Removal happens exactly when frameCount reaches duration, and the next update
                // prepares the following tip.
                if(this.frameCount == this.current.duration) {
                    this.current = null;
                    this.queue.removeElementAt(0);
                }
            }
        } catch (Exception e) {
            ;
        }

    }
}
