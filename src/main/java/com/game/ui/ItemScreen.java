/*
 * Item-offer screen whose sixteen-slot offers array is drawn on tab 0 as a four-column grid, with
 * three info lines beside it. Touching a grid cell (command 5001) shows a card for that slot's
 * stack. The submit button (command 5002) sends a packet with the sortKey of each filled slot.
 * onStart, which also runs for command 0 on the last tab, moves every offered stack back into the
 * hero's inventory and empties the offers.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.app.ui.Button;

import java.util.Vector;

public final class ItemScreen extends InventoryScreen {
    public ItemStack[] offers = new ItemStack[16];
    private Button closeButton2;
    private GridScrollArea grid;

    public ItemScreen(ScreenHost parent) {
        super(parent, new String[] {Strings.itemScreenTitle});
        this.closeButton2 = this.addButton(this.width / 2 - 35, this.height - 33, Strings.submitLabel, this, 5002, -8);
        this.addItem(this.closeButton2, 0);
        // The row count is ceilDiv(16, 4) = 4, so four rows of four columns cover all sixteen
        // offer slots.
        this.grid = new GridScrollArea((byte) 1, 7, this.getRowHeight() + 3, 128, 128, 32,
                Util.ceilDiv(this.offers.length, 4), 4);
    }

    @Override
    public final void update() {
        super.update();
        if (this.getSelectedIndex() == 0) {
            this.grid.updatePosition();
        }
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        super.paint(g);
        if (this.isPending()) {
            return;
        }
        if (this.getSelectedIndex() == 0) {
            this.renderTo(g, this.grid);
            // r walks grid.count and c the visible columns. The slot index is r * visibleColumns +
            // c, so row 2, column 1 with 4 columns is slot 9. That same index is compared with
            // hoverIndex to highlight the touched cell.
            for (int r = 0; r < this.grid.count; r++) {
                for (int c = 0; c < this.grid.visibleColumns; c++) {
                    if (this.grid.isIndexVisible(r)) {
                        this.drawEntityFrame(g, this.grid.cellSize * c, this.grid.cellSize * r,
                                this.offers[r * this.grid.visibleColumns + c],
                                r * this.grid.visibleColumns + c == this.grid.hoverIndex);
                    }
                }
            }
            this.paintOrigin(g);

            // The drawing origin is moved to the panel interior, so the text lines sit at
            // grid.width + 10, to the right of the grid, 15 pixels apart.
            this.applyOffset(g, this.posX + 4, this.posY + this.getRowHeight());
            FontSet.drawTextLevel(FontSet.first, g, Strings.itemInfoLine1, this.grid.width + 10, 25, 0, -1, -16777216);
            FontSet.drawTextLevel(FontSet.first, g, Strings.itemInfoLine2, this.grid.width + 10, 40, 0, -1, -16777216);
            FontSet.drawTextLevel(FontSet.first, g, Strings.itemWarningLine, this.grid.width + 10, 55, 0, -2560, -16777216);
        }
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        // Command 0 on the last tab puts the offers back through onStart before the base class
        // handles the event.
        if (this.getSelectedIndex() == this.getLastIndex() && bounds.type == 0) {
            this.onStart();
        }
        super.onAreaSelected(bounds, x, y);
        if (this.getSelectedIndex() == 0) {
            switch (bounds.type) {
                case 5001:
                    this.popup = placeCardFromCell(bounds, this, this.offers[bounds.owner.hoverIndex]);
                    break;
                case 5002:
                    try {
                        // The payload is a count byte followed by one short per filled slot. The
                        // count is taken in a separate first pass so that it can precede the keys.
                        // Both passes skip nulls, so the count always matches the number of shorts
                        // written.
                        Packet result = new Packet((byte) -86);
                        int count = 0;
                        for (int i = 0; i < this.offers.length; i++) {
                            if (this.offers[i] != null) {
                                count++;
                            }
                        }
                        result.writeByte(count);
                        for (int i = 0; i < this.offers.length; i++) {
                            if (this.offers[i] != null) {
                                result.writeShort(this.offers[i].sortKey);
                            }
                        }
                        result.send();
                    } catch (Exception e) {
                        // A failure while building or sending is only logged, and the offers stay
                        // where they are.
                        Util.logError();
                    }
            }
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector events = super.buildAreas();
        if (this.getSelectedIndex() == 0) {
            // The grid's touch area is registered only on tab 0, the same tab on which paint draws
            // the grid.
            events.addElement(this.grid.createEntry(5001, this));
        }
        return events;
    }

    @Override
    public final void onStart() {
        super.onStart();
        for (int i = 0; i < this.offers.length; i++) {
            if (this.offers[i] != null) {
                // Each stack goes back to inventory index sortKey and overwrites whatever is
                // there, so sortKey must be a valid inventory index.
                Hero.getInstance().inventory[this.offers[i].sortKey] = this.offers[i];
                this.offers[i] = null;
            }
        }
    }
}
