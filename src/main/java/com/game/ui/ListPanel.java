/*
 * Scrollable list of stored rows, each a String array, showing the first entry of each row next to
 * a delete button. A delete (command 3000 + row) removes the row, trims the button arrays and
 * saves the whole list under "arr_acc". Touching a row (command 1002), or deleting the last row,
 * starts a four-tick countdown. When update sees the countdown reach zero, the panel returns to
 * the menu and sends event 1014 to its parent with the chosen row or null. buildAreas gives a
 * button a touch area only while the button lies fully inside the list.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.entity.MirrorScrollArea;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.text.DataWriter;
import com.game.text.FontSet;
import com.app.ui.Button;

import java.util.Vector;

public final class ListPanel extends SimpleScreen {
    private Vector items;
    private ScrollArea list;
    private ScrollArea[] slotBoxes;
    private Button[] slots;
    /**
     * Ticks left before the panel closes and reports. 0 means idle, and while the value is
     * positive, onAreaSelected ignores touches.
     */
    private int pendingTicks;
    /**
     * Index into items to report on close, or -1 to report null. Both places that start the
     * countdown set it first, so the initial 1014 is never used as an index.
     */
    private int resultCommand;

    public ListPanel(Vector items, ScreenHost parent, int title) {
        this.content = parent;
        this.resultCommand = 1014;
        this.ready = false;

        setSize(160, 150);
        this.items = items;

        this.list = new ScrollArea((byte) 1, 10, getRowHeight() + 5, this.width - 18, 104, 26, items.size());

        this.slots = new Button[items.size()];
        this.slotBoxes = new ScrollArea[items.size()];

        for (int i = 0; i < this.slots.length; i++) {
            // Buttons are placed at cellSize * i + 4 in list coordinates, so button i sits on row
            // i. Its command, i + 3000, names the row to delete.
            this.slots[i] = new Button(109, (this.list.cellSize * i) + 4,
                    Strings.deleteLabel, this, i + 3000, 15);
            this.slots[i].setSize(30, 18);
            // Each button gets a one-cell MirrorScrollArea tied to the list. update reads that
            // area's touchIndex to mark the button active.
            this.slotBoxes[i] = new MirrorScrollArea((byte) 1, this.slots[i].posX, this.slots[i].posY,
                    this.slots[i].width, this.slots[i].height, this.slots[i].height, 1, this.list);
        }
    }

    @Override
    public final void update() {
        this.list.updatePosition();
        if (this.pendingTicks > 0) {
            this.pendingTicks--;
            if (this.pendingTicks == 0) {
                returnToMenu();
                if (this.resultCommand == -1) {
                    this.content.handleEvent(1014, null, this);
                } else {
                    this.content.handleEvent(1014, this.items.get(this.resultCommand), this);
                }
            }
        }
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].update();
            this.slots[i].update();
            if (this.slotBoxes[i].touchIndex != -1) {
                this.slots[i].active = true;
            } else {
                this.slots[i].active = false;
            }
        }
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int destScreen, Object data, Panel2 source) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.accountListTitle, (byte) 2, false);
        if (isPending()) {
            return;
        }
        renderTo(g, this.list);
        // The camera offset is saved so that each button can be drawn at its own position and the
        // offset then restored for the next row.
        int cameraX = g.getOffsetX();
        int cameraY = g.getOffsetY();
        for (int i = 0; i < this.list.count; i++) {
            if (this.list.isIndexVisible(i)) {
                try {
                    String[] row = (String[]) this.items.elementAt(i);
                    int labelY = (this.list.cellSize * i) + 1;
                    drawPanel(g, 0, labelY, this.list.width, 24, -13, 84, 5, 1, 1);
                    int textY = (i * this.list.cellSize) + 12;
                    int textX = 8;
                    // The touched row's text is drawn one pixel right and one pixel down.
                    if (i == this.list.touchIndex) {
                        textX = 9;
                        textY++;
                    }
                    // The text is wrapped to the list width minus 60. If the first wrapped line
                    // differs from the full string, the string was cut, so "..." is appended.
                    String[] lines = FontSet.wrapToArray(FontSet.first, row[0], this.list.width - 60);
                    if (!lines[0].equals(row[0])) {
                        FontSet.drawText(FontSet.first, g, lines[0] + "...", textX, textY, 0, -1);
                    } else {
                        FontSet.drawText(FontSet.first, g, lines[0], textX, textY, 0, -1);
                    }
                    applyOffset(g, this.slots[i].posX + cameraX, this.slots[i].posY + cameraY);
                    this.slots[i].paint(g);
                    applyOffset(g, cameraX, cameraY);
                } catch (Exception e) {
                }
            }
        }
        paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        if (this.pendingTicks > 0) {
            return;
        }
        super.onAreaSelected(bounds, x, y);
        if (bounds.type >= 3000 & bounds.type < 4000) {
            this.items.remove(bounds.type - 3000);
            // The first n buttons already carry commands 3000..3000+n-1, so keeping them matches the rows left.
            int n = this.items.size();
            Button[] keptSlots = new Button[n];
            ScrollArea[] keptBoxes = new ScrollArea[n];
            System.arraycopy(this.slots, 0, keptSlots, 0, n);
            System.arraycopy(this.slotBoxes, 0, keptBoxes, 0, n);
            this.slots = keptSlots;
            this.slotBoxes = keptBoxes;
            // list.count drops by one so that painting and touch handling stop at the rows that
            // remain.
            this.list.count--;
            DataWriter rs = null;
            try {
                rs = new DataWriter();
                // Saved layout: a short row count, then the first two entries of each row, each
                // passed through Util.encode and written as a string.
                rs.writeShort(this.items.size());
                for (int i = 0; i < this.items.size(); i++) {
                    String[] row = (String[]) this.items.elementAt(i);
                    rs.writeString(Util.encode(row[0]));
                    rs.writeString(Util.encode(row[1]));
                }
                rs.saveTo("arr_acc");
            } catch (Exception e) {
                Util.logError();
            } finally {
                // The writer is closed whether or not the save succeeded.
                if (rs != null) {
                    rs.close();
                }
            }
            // When no rows are left, the panel closes itself and reports null by setting
            // resultCommand to -1.
            if (this.items.size() == 0) {
                this.pendingTicks = 4;
                this.resultCommand = -1;
            }
        } else if (bounds.type == 1002 && bounds.owner.hoverIndex >= 0) {
            this.pendingTicks = 4;
            this.resultCommand = bounds.owner.hoverIndex;
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector events = super.buildAreas();
        for (int i = 0; i < this.slots.length; i++) {
            // Button positions are relative to the list, so the list origin is added and the
            // scroll offset subtracted. For example, list y 30, button y 56 and offset 40 give a
            // screen y of 46.
            int cellX = this.list.posX + this.slots[i].posX;
            int cellY = (this.list.posY + this.slots[i].posY) - this.list.offset;
            // Both the top-left and the bottom-right corner must fall within the list, so a button
            // that is partly scrolled out gets no touch area.
            if (Util.contains(this.list.posX, this.list.posY, this.list.posX + this.list.width,
                    this.list.posY + this.list.height, cellX, cellY)
                    && Util.contains(this.list.posX, this.list.posY, this.list.posX + this.list.width,
                    this.list.posY + this.list.height, cellX + this.slots[i].width, cellY + this.slots[i].height)) {
                // The mirror area is moved to the on-screen position so that the Bounds built from
                // it match where the button is drawn.
                this.slotBoxes[i].posX = (short) cellX;
                this.slotBoxes[i].posY = (short) cellY;
                events.addElement(new Bounds(i + 3000, this.slotBoxes[i].posX, this.slotBoxes[i].posY,
                        this.slotBoxes[i].posX + this.slotBoxes[i].width,
                        this.slotBoxes[i].posY + this.slotBoxes[i].height,
                        this.slotBoxes[i],
                        this));
            }
        }
        events.addElement(this.list.createEntry(1002, this));
        return events;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
