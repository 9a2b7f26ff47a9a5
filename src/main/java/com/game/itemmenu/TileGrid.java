/*
 * Icon picker laid out as 35 cells of 20 px in 5 columns, showing the WordMatch.entries icons. A
 * valid touch starts a 4-update timer. When the timer runs out, the word of the hovered entry is
 * passed to parent.handleEvent along with kind, and the grid closes.
 */
package com.game.itemmenu;

import com.g.entity.Bounds;
import com.g.entity.GridScrollArea;
import com.g.entity.Util;
import com.g.entity.WordMatch;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.TileCache;

import java.util.Vector;

public final class TileGrid
extends SpriteGroup {
    private int cellSize;
    private int cellCount;
    private int kind;
    private int hideTimer;
    private GridScrollArea grid;

    public TileGrid(int n, int n2, int n3, Panel panel) {
        this.cellSize = 20;
        this.cellCount = 35;
        this.kind = n3;
        this.parent = panel;
        this.setPosition(n, n2);
        this.setSize(100, 80);
        // ceilDiv(35, 5) gives 7 rows of 20 px inside an 80 px high view, so the grid scrolls.
        this.grid = new GridScrollArea((byte) 1, 0, 0, this.width, this.height, this.cellSize, Util.ceilDiv(this.cellCount, 5), 5);
    }

    @Override
    public final void update() {
        this.grid.updatePosition();
        if (this.hideTimer > 0) {
            --this.hideTimer;
            if (this.hideTimer == 0) {
                // hoverIndex is read when the timer ends, not when the touch happened, so it must
                // still index a valid entry then.
                this.parent.handleEvent(this.kind, WordMatch.entries[this.grid.hoverIndex].word, this);
                this.parent.paintOrigin(this);
            }
        }
    }

    @Override
    public final void paint(CanvasRenderer g) {
        int n;
        this.drawPanel(g, -6, -6, this.width + 12, this.height + 12, -11, 84, 5, 1, 1);
        this.renderTo(g, this.grid);
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        while (n4 < this.cellCount) {
            // Visibility is checked by the row's pixel y. The cell under cellIndex is drawn 1 px
            // right and down.
            if (this.grid.isPixelVisible(n3)) {
                if (n4 == this.grid.cellIndex) {
                    n = WordMatch.entries[n4].icon;
                    TileCache.drawEffect(g, n, 0, n2 + 2 + 1, n3 + 2 + 1, 0);
                } else {
                    n = WordMatch.entries[n4].icon;
                    TileCache.drawEffect(g, n, 0, n2 + 2, n3 + 2, 0);
                }
            }
            // Advance one column. After x 80 the next step gives 100, which is past width -
            // cellSize = 80, so drawing wraps to the next row at x 0.
            if ((n2 += this.cellSize) > this.width - this.cellSize) {
                n3 += this.cellSize;
                n2 = 0;
            }
            ++n4;
        }
        this.paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds entity, int n, int n2) {
        if (this.hideTimer > 0) {
            return;
        }
        // Touches outside the 35 cells, or while a close is pending, are ignored.
        if (this.grid.hoverIndex < 0 || this.grid.hoverIndex >= this.cellCount) {
            return;
        }
        this.hideTimer = 4;
    }

    @Override
    public final Vector buildAreas() {
        Vector<Bounds> vector = new Vector<Bounds>();
        vector.addElement(new Bounds(-1002, this.grid.posX, this.grid.posY, this.grid.posX + this.grid.width, this.grid.posY + this.grid.height, this.grid, this));
        return vector;
    }
}
