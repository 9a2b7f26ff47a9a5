/*
 * Shows the chosen label of a Definition in a header bar and expands into a scrolling list of all
 * its labels when clicked. Clicks arrive as areas of type -1000 (open), -1001 (close) and -1002
 * (row) from buildAreas. A row click starts a four-tick countdown, after which update writes the
 * hovered row into model.flags, collapses and, if twoStep was set, tells the parent. model.flags
 * holds the selected index throughout.
 */
package com.app.ui;

import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.Shaker;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ScrollArea;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;
import com.game.text.TileCache;

import java.util.Vector;

/**
 * Define drop-down menu.
 */
public class DropDown extends PositionedSprite {
    /* Scroll bar. */
    public ScrollArea scrollBar;

    /* State of this menu. */
    public boolean expanded;

    /* Content model and set of text entries. */
    public Definition model;
    /**
     * Header text per label, with the same indexes as model.labels; labels wider than
     * maxWidthLimit - 30 are cut short and end in "...".
     */
    public String[] items;

    /* States. */
    public int contentWidth, height2;
    public int visibleRows;
    /**
     * 0 puts the list below the 20-pixel header and 1 puts it above; other values create no scroll
     * area.
     */
    public int direction;
    /**
     * Update ticks left before a clicked row is committed; clicks are ignored while it is
     * positive.
     */
    public int delay;

    /* Row height. */
    public int rowHeight = 20;

    /* Header glyph, maximum width and notification flag. */
    private short padding = 12;
    private int maxWidthLimit;
    private boolean notifyListener;

    public DropDown(int x, int y, int width, int height, Definition menu, Panel parent, int direct, boolean twoStep) {
        setPosition(x, y);

        this.parent = parent;
        this.maxWidthLimit = width;
        this.notifyListener = twoStep;
        this.direction = direct;

        // Runs after maxWidthLimit is set because setModel truncates labels against it; model is
        // still null here, so the menu's own flags become the selection.
        setModel(menu, height);
    }

    @Override
    public final void update() {
        // The countdown also pauses while pressed, so a pending selection waits.
        if (pressed) {
            return;
        }

        if (expanded) {
            scrollBar.updatePosition();
        }

        if (delay > 0) {
            delay--;

            // If no row is hovered when the countdown ends, nothing is committed and the list
            // stays open.
            if (delay == 0 && scrollBar.hoverIndex >= 0) {
                model.flags = scrollBar.hoverIndex;
                collapse();

                if (notifyListener) {
                    parent.handleEvent(model.kind, model, this);
                }
            }
        }
    }

    public final void setSelectedIndex(int s) {
        model.flags = s;
    }

    @Override
    public void paint(CanvasRenderer canvas) {
        if (focused) {
            return;
        }

        int cl = 0;
        short xp = padding;

        TileCache.drawBar(canvas, 14, 67, 0, 0, getWidth() - 18, 20);

        /* Highlight the header while hovered. */
        if (isExpired(0)) canvas.setBatchColor(30);

        if (direction == 0) {
            TileCache.drawEffect(canvas, xp, 0, getWidth(), 2, 24);
        } else if (direction == 1) {
            TileCache.drawEffect(canvas, xp, 180, getWidth(), 2, 24);
        }

        canvas.flushBatch();

        // An out-of-range selection such as -1 leaves the header without text.
        if (model.flags >= 0 && model.flags < model.labels.length) {
            if (pressed) {
                FontSet.drawTextLevel(FontSet.first, canvas, items[model.flags], 5, 9, 0, 0xFFD0D9DE, 0);
            } else {
                FontSet.drawTextLevel(FontSet.first, canvas, items[model.flags], 5, 9, 0, 0xFFFFFFFF, 0xFF000000);
            }
        }

        /* Draw content of menu. */
        if (expanded) {
            PixmapUtils.drawScaledGlyph(canvas, -16, 0, scrollBar.posX, scrollBar.posY, scrollBar.width, scrollBar.height);
            renderTo(canvas, scrollBar);

            for (int i = 0; i < model.labels.length; i++) {
                if (!scrollBar.isIndexVisible(i)) {
                    continue;
                }

                /* Hover layer. */
                if (i == scrollBar.hoverIndex) {
                    PixmapUtils.drawScaledGlyph(canvas, -7, 0, 0, i * scrollBar.cellSize, scrollBar.width, scrollBar.cellSize);
                }

                // Row text sits at i * cellSize plus half a cell; with cellSize 20, row 3 is at y
                // 70, and a touched row is drawn at 6,71 instead of 5,70.
                if (i == scrollBar.touchIndex) {
                    FontSet.drawTextLevel(FontSet.first, canvas, model.labels[i], 6, (i * scrollBar.cellSize) + 1 + scrollBar.cellSize / 2, cl, 0xFFFFFFFF, 0xFF555555);
                } else {
                    FontSet.drawTextLevel(FontSet.first, canvas, model.labels[i], 5, (i * scrollBar.cellSize) + scrollBar.cellSize / 2, cl, 0xFFFFFFFF, 0xFF555555);
                }
            }
            if (direction == 0) {
                scrollBar.setDrawOffset(canvas, -15, scrollBar.offset - 30);
            }
            paintOrigin(canvas);
        }
    }

    @Override
    public void onAreaSelected(Bounds s, int xFix, int yFix) {
        if (pressed) {
            return;
        }
        if (focused) {
            return;
        }
        if (delay > 0) {
            return;
        }

        try {
            switch (s.type) {
                case -1001: {
                    collapse();
                }
                return;

                case -1000: {
                    expanded = true;

                    // Grows to contentWidth by height2; the list gets height2 minus the header row
                    // and one pixel.
                    setSize(contentWidth, height2);

                    // Created on first opening; setModel replaces it later.
                    if (scrollBar == null) {
                        if (direction == 0) {
                            scrollBar = new ScrollArea((byte) 1, 0, 21, width, height - rowHeight - 1, rowHeight, model.labels.length);
                        } else if (direction == 1) {
                            scrollBar = new ScrollArea((byte) 1, 0, 21 - height, width, height - rowHeight - 1, rowHeight, model.labels.length);
                        }
                    }

                    /* Focus into pre-selected value. */
                    if (scrollBar.index < 0 || scrollBar.index >= model.labels.length
                            || scrollBar.index > model.flags + (visibleRows / 2 + 1)
                            || scrollBar.index < model.flags - (visibleRows / 2 + 1)) scrollBar.setIndex(model.flags);

                    // The list above is scrolled to the selection only when its index is out of
                    // range or more than visibleRows / 2 + 1 rows away; with visibleRows 5 and
                    // selection 10, index 6 is reset but 7 is kept.
                    scrollBar.hoverIndex = model.flags;

                    Shaker.getInstance().playClick();
                }
                break;

                case -1002: {
                    // owner is the scroll area attached to this area in buildAreas; a click with
                    // no hovered row only plays the click.
                    if (s.owner.hoverIndex >= 0) {
                        delay = 4;
                    }
                    Shaker.getInstance().playClick();
                }
                break;
            }
        } catch (Exception e) {
        }
    }

    public final void setModel(Definition menu, int height) {
        visibleRows = height;

        // One header row, visibleRows list rows and one pixel: 5 rows of 20 give 121.
        height2 = rowHeight * height + rowHeight + 1;

        // The old model's selection wins when replacing, but it is copied into the new menu only
        // when a scroll area already exists; otherwise the new menu keeps its own flags.
        int selected = model != null ? model.flags : menu.flags;
        model = menu;
        items = new String[menu.labels.length];
        contentWidth = 0;

        for (int i = 0; i < menu.labels.length; i++) {
            int w = FontSet.pageCountFor(FontSet.first, menu.labels[i]);

            // contentWidth is reset above, so it holds the widest value of this model only.
            if (w + 30 > contentWidth) {
                contentWidth = w + 30;
            }

            // With maxWidthLimit 150, a label measuring over 120 is shown as its first line
            // wrapped at 120 plus "...".
            if (w > maxWidthLimit - 30) {
                items[i] = FontSet.wrapLines(FontSet.first, menu.labels[i], maxWidthLimit - 30).firstElement().toString() + "...";
            } else {
                items[i] = menu.labels[i];
            }
        }

        // With this floor, getWidth, which caps at maxWidthLimit, gives maxWidthLimit for every
        // model set here.
        if (contentWidth < maxWidthLimit) {
            contentWidth = maxWidthLimit;
        }

        collapse();

        /* Update scroll bar. */
        if (scrollBar != null) {
            // The new menu takes over the selection shown so far.
            int index = selected;

            // Sized to the expanded height first, so the new scroll area takes its list height
            // from height2.
            setSize(contentWidth, height2);

            if (direction == 0) {
                scrollBar = new ScrollArea((byte) 1, 0, 21, this.width, this.height - rowHeight - 1, rowHeight, menu.labels.length);
            } else if (direction == 1) {
                scrollBar = new ScrollArea((byte) 1, 0, 21 - this.height, this.width, this.height - rowHeight - 1, rowHeight, menu.labels.length);
            }

            menu.flags = index;

            scrollBar.setIndex(model.flags);
            scrollBar.hoverIndex = model.flags;
        }
    }

    @Override
    public final Vector buildAreas() {
        // Returns null, not an empty Vector, while pressed or focused.
        if (pressed) return null;
        if (focused) return null;

        Vector list = new Vector();

        if (!expanded) {
            int SOT = getWidth();
            list.addElement(new Bounds(-1000, 0, 0, SOT, 20, null, this));
        } else {
            int SOT = getWidth();
            list.addElement(new Bounds(-1001, 0, 0, SOT, 20, null, this));
            // The row area is given by its corners, with right and bottom as posX + width and posY
            // + height, and it carries scrollBar as its owner.
            list.addElement(new Bounds(-1002, scrollBar.posX, scrollBar.posY, scrollBar.posX + scrollBar.width, scrollBar.posY + scrollBar.height, scrollBar, this));
        }

        return list;
    }

    public final void collapse() {
        expanded = false;
        // Keeps the capped width but shrinks to the 20-pixel header.
        setSize(getWidth(), 20);
    }

    public final int getWidth() {
        return contentWidth > maxWidthLimit ? maxWidthLimit : contentWidth;
    }
}
