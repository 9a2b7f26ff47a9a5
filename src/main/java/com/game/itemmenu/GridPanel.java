/*
 * Drop-down selector whose closed state draws only the effect tile of the selected value and whose
 * open state lists every label with its tile in a scroll area. The selected row lives in
 * model.flags. paint clamps it back to 0 when it is out of range, and opening the list uses it to
 * seed the scroll position and hover. Touch events arrive through onAreaSelected: -1000 opens and
 * sizes the list, -1001 collapses it, and -1002 on a hovered row starts a short delay during which
 * later touches are ignored.
 */
package com.game.itemmenu;

import com.app.ui.DropDown;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ScrollArea;
import com.g.entity.Util;
import com.g.screen.Panel;
import com.game.text.FontSet;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

public final class GridPanel
extends DropDown {
    public GridPanel(int x, int y, int unusedArg, int unusedArg2, int n, Definition cmd, Panel panel, boolean bl) {
        super(x, y, 20, n, cmd, panel, 1, true);
        // The items array starts with one empty string per label.
        this.items = new String[cmd.labels.length];
        this.setPosition(x, y);
        this.contentWidth = 100;
        // The open height is rowHeight times n rows, and it is applied by setSize only when the
        // list opens.
        this.height2 = this.rowHeight * n;
        for (int i=0; i<this.items.length; ++i) {
            this.items[i] = "";
            FontSet.pageCountFor(FontSet.first, cmd.labels[i]);
        }
        return;
    }

    public final void setFrameIndex(byte value) {
        this.model.flags = value;
    }

    public final byte getFrameIndex() {
        // Values 7 and above are reported as 6, so callers see at most 6; negative flags pass
        // through unchanged.
        if (this.model.flags >= 7) {
            return 6;
        }
        return (byte)this.model.flags;
    }

    @Override
    public final void paint(CanvasRenderer g) {
        int n;
        // Reset an out-of-range selection to 0 before it indexes values, so a stale flags value
        // cannot throw here.
        if (this.model.flags < 0 || this.model.flags >= this.model.values.length) {
            this.model.flags = 0;
        }
        int id = this.model.values[this.model.flags];
        // isExpired(0) tints the closed-state tile through the batch colour, and flushBatch below
        // draws it.
        if (this.isExpired(0)) {
            g.setBatchColor(30);
        }
        TileCache.drawEffect(g, id, 0, this.getWidth() - 1, 2, 24);
        g.flushBatch();
        // The collapsed control stops after the selected tile; rows are drawn only while expanded.
        if (!this.expanded) return;
        PixmapUtils.drawScaledGlyph(g, -16, 0, this.scrollBar.posX, this.scrollBar.posY, this.scrollBar.width, this.scrollBar.height);
        this.renderTo(g, this.scrollBar);
        n = 0;
        try {
            while (n < this.model.labels.length) {
                int n2;
                if (!this.scrollBar.isIndexVisible(n)) {
                    ++n;
                    continue;
                }
                if (n == this.scrollBar.hoverIndex) {
                    PixmapUtils.drawScaledGlyph(g, -7, 0, 0, n * this.scrollBar.cellSize, this.scrollBar.width, this.scrollBar.cellSize);
                }
                // The touched row is drawn one pixel right and down (tile at x 11 and text at 26,
                // against 10 and 25) so it looks pressed.
                if (n == this.scrollBar.touchIndex) {
                    id = this.model.values[n];
                    n2 = n * this.scrollBar.cellSize + 1;
                    TileCache.drawEffect(g, id, 0, 11, this.scrollBar.cellSize / 2 + n2, 3);
                    FontSet.drawTextLevel(FontSet.first, g, this.model.labels[n], 26, n * this.scrollBar.cellSize + 0 + this.scrollBar.cellSize / 2, 0, -1, -11184811);
                } else {
                    id = this.model.values[n];
                    n2 = n * this.scrollBar.cellSize;
                    TileCache.drawEffect(g, id, 0, 10, this.scrollBar.cellSize / 2 + n2, 3);
                    FontSet.drawTextLevel(FontSet.first, g, this.model.labels[n], 25, -1 + n * this.scrollBar.cellSize + this.scrollBar.cellSize / 2, 0, -1, -11184811);
                }
                ++n;
            }
        }
        catch (Exception localException) {
            // An index error inside the loop ends the row drawing here, but paintOrigin below
            // still runs.
            StringBuilder localStringBuilder = new StringBuilder("loiiii: ");
            localStringBuilder.append(this.model.values.length);
            localStringBuilder.append(", ");
            localStringBuilder.append(this.model.labels.length);
            localStringBuilder.append(", iii: ");
            localStringBuilder.append(n);
            Util.logState();
            Util.logState();
        }
        this.paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds entity, int n, int n2) {
        // While delay is positive every touch is ignored; the -1002 case sets it to 4.
        if (this.delay > 0) {
            return;
        }
        try {
            switch (entity.type) {
                case -1000: {
                    this.expanded = true;
                    this.setSize(this.contentWidth, this.height2);
                    if (this.scrollBar == null) {
                        // The list opens below the header (y 21) for direction 0 and above it (21
                        // minus the open height) for direction 1. It is created once and reused on
                        // later opens.
                        if (this.direction == 0) {
                            this.scrollBar = new ScrollArea((byte)1, 0, 21, this.width, this.height - this.rowHeight, this.rowHeight, this.model.labels.length);
                        } else if (this.direction == 1) {
                            this.scrollBar = new ScrollArea((byte)1, 0, 21 - this.height, this.width, this.height - this.rowHeight, this.rowHeight, this.model.labels.length);
                        }
                    }
                    // Re-centre on the selection when the remembered scroll index is out of range
                    // or more than visibleRows / 2 + 1 rows away from it. For example, with
                    // visibleRows 5 and flags 10, index 14 exceeds 13 and is reset to 10, while 12
                    // is kept.
                    if (this.scrollBar.index < 0 || this.scrollBar.index >= this.model.labels.length || this.scrollBar.index > this.model.flags + (this.visibleRows / 2 + 1) || this.scrollBar.index < this.model.flags - (this.visibleRows / 2 + 1)) {
                        this.scrollBar.setIndex(this.model.flags);
                    }
                    this.scrollBar.hoverIndex = this.model.flags;
                    return;
                }
                case -1001: {
                    this.collapse();
                    return;
                }
                case -1002: {
                    // Only a touch on an actual row (hoverIndex 0 or more) starts the delay.
                    if (entity.owner.hoverIndex < 0) return;
                    this.delay = 4;
                    return;
                }
                default:
                    return;
            }
        }
        catch (Exception localException) {
            return;
        }
    }
}
