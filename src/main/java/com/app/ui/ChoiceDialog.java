/*
 * Shows a scrollable list with one row per label in the model and commits the tapped row after a
 * short delay. A tap on the list area starts a four-tick countdown, and `update` ticks it down.
 * When it reaches zero, the list's hover index is copied into `model.flags`. If `notifyOnClose` is
 * set, the host then receives event -7 with this dialog, followed by the model's own kind with the
 * model. An area of type -1000 sends the same two events at once without writing `flags`.
 */
package com.app.ui;

import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.BaseScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;

import java.util.Vector;

public final class ChoiceDialog
extends BaseScreen {
    private byte style;
    private ScrollArea list;
    private Definition model;
    /**
     * Ticks left before the pending choice is committed. Zero means idle, and while it is above
     * zero `onAreaSelected` ignores every tap.
     */
    private int closeTimer;
    /**
     * Holds the tapped area. Its owner's `hoverIndex` is read only when the countdown ends, so the
     * row committed is the hovered one at that moment.
     */
    private Bounds pendingEvent;
    private boolean notifyOnClose;

    public ChoiceDialog(Definition model, ScreenHost host, byte style, boolean notify) {
        this.content = host;
        this.model = model;
        this.style = style;
        this.notifyOnClose = notify;
        this.positionPage(200, 200);
        // Rows are 35 pixels tall and start at (3, 29) inside the dialog. The list is 6 pixels
        // narrower and 62 pixels shorter than the dialog.
        this.list = new ScrollArea((byte)1, 3, 29, this.width - 6, this.height - 62, 35, model.labels.length);
    }

    @Override
    public final void update() {
        this.list.updatePosition();
        // Count down the close delay, then commit the chosen row.
        if (this.closeTimer > 0) {
            --this.closeTimer;
            // With the timer set to 4 on a tap, the fourth `update` after that tap brings it to
            // zero and commits.
            if (this.closeTimer == 0) {
                this.model.flags = this.pendingEvent.owner.hoverIndex;
                if (this.notifyOnClose) {
                    this.content.handleEvent(-7, this, this);
                    this.content.handleEvent(this.model.kind, this.model, this);
                }
                // Cleared so the committed area is not kept.
                this.pendingEvent = null;
            }
        }
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void dispatchEvent(int type, Object data, Panel2 source) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        this.updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.colorKey, this.style, false);
        this.renderTo(g, this.list);
        int i = 0;
        while (i < this.model.labels.length) {
            // The hovered row gets a fill across the list width, 2 pixels short of the cell
            // height.
            if (i == this.list.hoverIndex) {
                g.setSolidColor(7173754);
                g.scissorFill(0, i * this.list.cellSize + 2, this.list.width, this.list.cellSize - 2);
            }
            // Style 2 centres each label at half the dialog width, and style 0 left-aligns it at x
            // 20. Any other style draws no labels. The touched row is drawn one pixel right and
            // down.
            if (this.style == 2) {
                if (i == this.list.touchIndex) {
                    FontSet.drawText(FontSet.first, g, this.model.labels[i], this.width / 2 + 1, i * this.list.cellSize + 1 + this.list.cellSize / 2, 2, -1);
                } else {
                    FontSet.drawText(FontSet.first, g, this.model.labels[i], this.width / 2, i * this.list.cellSize + this.list.cellSize / 2, 2, -1);
                }
            } else if (this.style == 0) {
                if (i == this.list.touchIndex) {
                    FontSet.drawText(FontSet.first, g, this.model.labels[i], 21, i * this.list.cellSize + 1 + this.list.cellSize / 2, 0, -1);
                } else {
                    FontSet.drawText(FontSet.first, g, this.model.labels[i], 20, i * this.list.cellSize + this.list.cellSize / 2, 0, -1);
                }
            }
            // Each cell ends with a dark then a light one-pixel line, inset 15 pixels on both
            // sides.
            g.setSolidColor(1585983);
            g.scissorFill(15, i * this.list.cellSize + this.list.cellSize, this.list.width - 30, 1);
            g.setSolidColor(7173754);
            g.scissorFill(15, i * this.list.cellSize + this.list.cellSize + 1, this.list.width - 30, 1);
            ++i;
        }
        this.paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        if (this.closeTimer > 0) {
            return;
        }
        try {
            switch (bounds.type) {
                case -1001: {
                    // A tap that lands on no row has a negative hover index and is ignored.
                    if (bounds.owner.hoverIndex < 0) return;
                    this.closeTimer = 4;
                    this.pendingEvent = bounds;
                    return;
                }
                case -1000: {
                    this.content.handleEvent(-7, this, this);
                    this.content.handleEvent(this.model.kind, this.model, this);
                    return;
                }
            }
            super.onAreaSelected(bounds, x, y);
            return;
        }
        catch (Exception ignored) {
            return;
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector vector = super.buildAreas();
        // Covers the list with a -1001 area owned by the list, which routes list taps to the
        // countdown case above.
        vector.addElement(new Bounds(-1001, this.list.posX, this.list.posY, this.list.posX + this.list.width, this.list.posY + this.list.height, this.list, this));
        return vector;
    }
}
