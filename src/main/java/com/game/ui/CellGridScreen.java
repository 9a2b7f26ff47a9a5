/*
 * Displays a grid of item stacks read from a packet, lets the player pick a cell, and sends an
 * action request. The constructor fills cells in packet order. Paint lays them out row by row and
 * blinks any cell whose item id and quantity match the values given to setSelection.
 * onAreaSelected turns a click on the grid into a placed card, or sends a bare request packet for
 * the action label. buildAreas registers the grid under type 5001 so that grid clicks reach that
 * switch.
 */
package com.game.ui;

import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;

import java.util.Vector;

public final class CellGridScreen extends SimpleScreen {

    private com.g.entity.GridScrollArea board;
    private com.g.entity.ItemStack[] cells;
    private com.app.ui.Button actionButton;
    private int selectedId = -1;
    private int selectedLevel = 0;

    public CellGridScreen(ScreenHost host, com.game.text.Packet pkt) {
        try {
            super.content = host;
            super.setSize(208, 200);
            super.ready = false;
            actionButton = super.createLabel(com.g.entity.Strings.actionText, 100);
            board = new com.g.entity.GridScrollArea((byte) 1, 9, super.getRowHeight() + 5, 192, 128, 32, 6, 4);

            // The count is an unsigned byte, so there are 0 to 255 stacks. Each stack reads its
            // own fields from the packet in turn and keeps its position as sortKey.
            cells = new com.g.entity.ItemStack[pkt.readUnsignedByte()] ;
            for (int i = 0; i < cells.length; i++) {
                com.g.entity.ItemStack entry = new com.g.entity.ItemStack();
                entry.read(pkt);
                entry.sortKey = i;
                cells[entry.sortKey] = entry;
            }
        } catch (Exception e) {
            // Any read error replaces the whole array, so a partly read list is dropped and every
            // cell paints empty.
            cells = new com.g.entity.ItemStack[0];
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int key) {
    }

    public final void setSelection(int id, int level) {
        selectedId = id;
        selectedLevel = level;
        // Enabling the action button here lets the action label be used. Paint compares each cell
        // against this id and level on every frame.
        actionButton.active = true;
    }

    @Override
    public final void dispatchEvent(int type, Object data, com.g.screen.Panel2 source) {
    }

    @Override
    public final void paint(com.app.graphics.CanvasRenderer g) {
        super.updateAndDraw(g, super.posX, super.posY, super.width, super.height,
                com.g.entity.Strings.gridTitle, (byte) 2, false);

        if (isPending()) {
            return;
        }

        renderTo(g, board);

        int cellSize = board.cellSize;
        int index = 0;

        // Cells are numbered row-major with count cells per row: with count 6, row 1 column 2 is
        // index 8, and the same formula is compared with hoverIndex. Positions past the end of
        // cells draw as empty slots.
        for (int row = 0; row < board.visibleColumns; row++) {
            for (int col = 0; col < board.count; col++) {
                com.g.entity.ItemStack entry;
                int x;
                int y;
                boolean hover;

                if (index < cells.length) {
                    x = col * cellSize;
                    y = row * cellSize;
                    entry = cells[index];
                    hover = (board.count * row + col == board.hoverIndex);
                } else {
                    x = col * cellSize;
                    y = row * cellSize;
                    entry = null;
                    hover = (board.count * row + col == board.hoverIndex);
                }

                drawEntityIndexed(g, x, y, entry, hover, 0);

                // the cell matching the current selection blinks
                if (index < cells.length
                        && cells[index].itemId == selectedId
                        && cells[index].getQuantity() == selectedLevel) {
                    // The frame counter modulo 10 makes the blink: the frame is drawn on
                    // remainders 6 to 9 of every ten frames, so it shows for four frames and is
                    // off for six.
                    int seed = com.app.GameApp.getInstance().frameCount;
                    if (seed % 10 > 5) {
                        g.setSolidColor(-2560);
                        g.drawFrame(cellSize * col, cellSize * row, 28, 28);
                    }
                }
                index++;
            }
        }

        super.paintOrigin(g);
    }

    @Override
    public final void onAreaSelected(com.g.entity.Bounds area, int x, int y) {
        super.onAreaSelected(area, x, y);

        switch (area.type) {
            case 5001:
                com.g.entity.ScrollArea owner = area.owner;
                // The owner's hover index is saved before the board's is cleared and then written
                // back. When the owner is the board itself, the clicked index survives the reset.
                int previous = area.owner.hoverIndex;
                this.board.hoverIndex = -1;
                owner.hoverIndex = previous;

                // Only indexes inside cells are used, so clicks on empty slots past the end select
                // nothing.
                if (area.owner.hoverIndex >= 0 && area.owner.hoverIndex < cells.length) {
                    super.selected = placeCardFromCell(area, this,
                            cells[area.owner.hoverIndex]);
                }
                break;
            case 100:
                try {
                    com.game.text.Packet pkt = com.game.text.Packet.newPacketC((byte) -85);
                    pkt.send();
                } catch (Exception ignored) {
                }
                break;
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector areas = super.buildAreas();
        areas.addElement(this.board.createEntry(5001, this));
        return areas;
    }
}
