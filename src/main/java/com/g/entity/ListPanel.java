/*
 * Draws a vertical menu of labelled rows taken from a shared Definition, and swaps a screen's
 * widgets to match the chosen row. The constructor sizes a ScrollArea of 33-pixel rows and a
 * MoveQueue that slides the rows in, and splits each label into lines once. Callers then register
 * widgets for each row with addEntry or addEntries, and select puts only the chosen row's widgets
 * into the screen. Each frame, updateList advances scrolling and the slide, and drawList paints
 * the frame, icons, labels and badges at the animator's item positions.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Entity;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.app.ui.Button2;
import com.app.ui.RadioItem;
import java.util.Vector;

public final class ListPanel extends Entity {
    private Definition model;
    private ScrollArea list;
    private MoveQueue animator;
    /**
     * One Vector of widgets per label, indexed like definition.labels; select copies the chosen
     * row's vector into the screen.
     */
    private Vector[] entries;
    private String[][] labels;
    private short iconSprite = 307;
    /**
     * Per-row marks: flagged rows get an extra badge, and disabled rows are neither drawn nor
     * selectable.
     */
    public boolean[] flagged;
    public boolean[] disabled;
    private int width3;
    private Panel screen;

    public ListPanel(Definition definition, int width3, int width, int y, int x, int height, int itemHeight, Panel screen) {
        setPosition(1, y);
        setSize(87, height);
        this.width3 = width3;
        this.screen = screen;
        this.model = definition;
        // Rows are 33 pixels tall and 20 pixels of the height are kept as margin. If all rows fit,
        // all are visible; otherwise as many whole rows as fit, e.g. 10 labels in height 200 give
        // 330 > 180, so 180 / 33 = 5 rows.
        int totalHeight = definition.labels.length * 33;
        int availableHeight = height - 20;
        int visibleHeight = totalHeight > availableHeight ? availableHeight / 33 : definition.labels.length;
        this.list = new ScrollArea((byte) 1, 10, 10, 69, visibleHeight * 33, 33, definition.labels.length);
        // With distance 0 and speed 16 in direction 0, each row reaches its place on its first
        // update, so one row settles per frame and moving stays true until the last one has.
        this.animator = new MoveQueue(0, 0, 0, 16, (byte) 0, definition.labels.length);
        this.entries = new Vector[definition.labels.length];
        this.labels = new String[definition.labels.length][];
        this.flagged = new boolean[definition.labels.length];
        this.disabled = new boolean[definition.labels.length];

        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = new Vector();
            // split(" ") yields an empty word for each extra space, so doubled spaces raise the
            // word count.
            String[] words = definition.labels[i].trim().split(" ");

            // Labels of three or more words are split over two lines
            if (words.length >= 3 && !definition.labels[i].contains("\n")) {
                this.labels[i] = new String[2];

                // Four or more words put the first two on line one and the rest on line two, e.g.
                // "Buy new shiny sword" gives "Buy new" and "shiny sword".
                if (words.length >= 4) {
                    this.labels[i][0] = words[0] + " " + words[1];
                    this.labels[i][1] = "";

                    for (int word = 2; word < words.length; ++word) {
                        String[] row = this.labels[i];
                        row[1] += words[word] + " ";
                    }

                    // Removes the space appended after the last word.
                    this.labels[i][1] = this.labels[i][1].trim();
                } else {
                    // Exactly three words put the first one alone, e.g. "Buy a sword" gives "Buy"
                    // and "a sword".
                    this.labels[i][0] = words[0];
                    this.labels[i][1] = "";

                    for (int word = 1; word < words.length; ++word) {
                        String[] row = this.labels[i];
                        row[1] += words[word] + " ";
                    }

                    this.labels[i][1] = this.labels[i][1].trim();
                }
            } else {
                // Shorter labels, or ones with their own newline, are wrapped by the font to a
                // width of 77, which can give any number of lines.
                this.labels[i] = FontSet.wrapToArray(FontSet.second, definition.labels[i], 77);
            }
        }
    }

    /**
     * Call once per frame so that scroll position and slide-in both advance; drawList reads both.
     */
    public final void updateList() {
        this.list.updatePosition();
        this.animator.update();
    }

    public final void select(int index) {
        // A disabled row is ignored, so the previous selection and its widgets stay as they were.
        if (this.disabled[index]) {
            return;
        }

        // The choice is stored in the shared definition, so getSelected and every other holder of
        // that definition see the new index.
        this.model.flags = index;

        // All rows' widgets are removed first so that only the new row's set stays on screen;
        // removeElement on an absent widget changes nothing.
        for (int i = 0; i < this.entries.length; ++i) {
            for (int j = 0; j < this.entries[i].size(); ++j) {
                this.screen.widgets.removeElement(this.entries[i].elementAt(j));
            }
        }

        for (int k = 0; k < this.entries[this.model.flags].size(); ++k) {
            this.screen.widgets.addElement(this.entries[this.model.flags].elementAt(k));
        }
    }

    /**
     * Widgets registered here stay off screen until select picks their row.
     */
    public final void addEntry(PositionedSprite entry, int index) {
        this.entries[index].addElement(entry);
    }

    public final void addEntries(Vector entries, int index) {
        for (int i = 0; i < entries.size(); ++i) {
            // Each element is cast to PositionedSprite, so a vector holding anything else throws
            // ClassCastException.
            this.entries[index].addElement((PositionedSprite) entries.elementAt(i));
        }
    }

    /**
     * Applies the flag to every registered widget, including those of unselected rows, by type:
     * Button.active, Button2 pressed state and RadioItem focus; other sprites are left unchanged.
     */
    public final void setAnimated(boolean animated) {
        for (int index = 0; index < this.entries.length; ++index) {
            for (int j = 0; j < this.entries[index].size(); ++j) {
                PositionedSprite sprite = (PositionedSprite) this.entries[index].elementAt(j);

                if (sprite instanceof Button) {
                    ((Button) sprite).active = animated;
                } else if (sprite instanceof Button2) {
                    sprite.setPressed(animated);
                } else if (sprite instanceof RadioItem) {
                    sprite.setFocused(animated);
                }
            }
        }
    }

    public final void drawList(CanvasRenderer g, int highlightColor) {
        // Saved so that the caller's offset can be restored after drawing in the panel's
        // coordinates.
        int offsetX = g.getOffsetX();
        int offsetY = g.getOffsetY();
        applyOffset(g, this.screen.posX + this.posX, this.screen.posY + this.posY);
        // The frame starts one pixel right of the panel width and 6 pixels down, and is width3 -
        // width - 8 wide and height - 12 tall.
        drawPanelFrame(g, this.width + 1, 6, this.width3 - this.width - 8, this.height - 12, highlightColor, 55, 56);

        // The scrolled draw is used while rows slide or when they overflow height - 20; the same
        // test at the end resets the offset and clip to the full screen.
        if (this.animator.moving || this.model.labels.length * this.list.cellSize > this.height - 20) {
            this.list.draw3(g, this.posX + this.screen.posX, this.posY + this.screen.posY, this.list.width + 6, this.list.height);
        } else {
            this.list.drawAt(g, this.screen.posX + this.posX, this.screen.posY + this.posY);
        }

        for (int index = 0; index < this.model.labels.length; ++index) {
            // Rows scrolled out of view and disabled rows get no icon, label or badge.
            if (!this.list.isIndexVisible(index) || this.disabled[index]) {
                continue;
            }

            // Only the selected row's icon is tinted; resetColor clears the tint right after the
            // icon.
            if (index == this.model.flags) {
                g.setSolidColor(-2908119);
            }

            // The icon's X follows the animator so it slides with its row; Y is the row centre,
            // e.g. row 2 with 33-pixel cells gives 66 + 16 = 82.
            int centerX = this.animator.getItemX(index) + this.list.width / 2 + 1;
            int centerY = this.list.cellSize * index + this.list.cellSize / 2;
            TileCache.drawEffect(g, this.iconSprite, 0, centerX, centerY, 3);
            g.resetColor();
            // Text starts one pixel above the row centre, and two-line labels move up 5 so their
            // lines, 10 apart, straddle it: row 2 gives 76 and 86.
            int half = this.list.cellSize * index + this.list.cellSize / 2 - 1;

            if (this.labels[index].length >= 2) {
                half -= 5;
            }

            for (int line = 0; line < this.labels[index].length; ++line) {
                FontSet font;
                String text;
                int textX;
                int textY;
                int color;

                // The selected row uses its own text color; all other rows share a second color.
                if (index == this.model.flags) {
                    font = FontSet.second;
                    text = this.labels[index][line];
                    textX = this.list.width / 2;
                    textY = half + line * 10;
                    color = -16427443;
                } else {
                    if (this.list.touchIndex == index) {
                        // Touched entries are drawn shifted by one pixel
                        font = FontSet.second;
                        text = this.labels[index][line];
                        textX = this.list.width / 2 + 1;
                        textY = line * 10 + half + 1;
                    } else {
                        font = FontSet.second;
                        text = this.labels[index][line];
                        textX = this.list.width / 2;
                        textY = half + line * 10;
                    }
                    color = -11131643;
                }

                FontSet.drawTextLevel(font, g, text, textX, textY, 2, color, 0);
            }

            if (this.flagged[index]) {
                // The badge sits 28 pixels left of the panel's right edge and 3 below the row top,
                // following the animator's X.
                TileCache.drawEffect(g, 713, 0, this.animator.getItemX(index) + this.width - 28, this.list.cellSize * index + 3, 0);
            }
        }

        if (this.animator.moving || this.model.labels.length * this.list.cellSize > this.height - 20) {
            this.applyOffset(g, 0, 0);
            g.setClip(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
        }

        // Restores the offset saved on entry so the caller draws in its own coordinates again.
        this.applyOffset(g, offsetX, offsetY);
    }

    public final Bounds getBounds() {
        // Bounds come from the scroll list, using the definition's kind and the panel's position
        // on its screen.
        return this.list.createEntry(this.model.kind, this.posX, this.posY, this.screen);
    }

    public final int getRight() {
        return this.posX + this.width;
    }

    public final int getSelected() {
        return this.model.flags;
    }

    public final int getCount() {
        return this.model.labels.length;
    }

    /**
     * Takes every row's widgets off the screen but keeps them registered, so a later select can
     * show them again.
     */
    public final void clearEntries() {
        for (int index = 0; index < this.entries.length; ++index) {
            for (int j = 0; j < this.entries[index].size(); ++j) {
                this.screen.widgets.removeElement(this.entries[index].elementAt(j));
            }
        }
    }
}
