/*
 * Holds up to 16 item stacks, each keeping its sortKey as an index into the hero's inventory, and
 * lets the player submit or return them. Tab 0 shows the slot grid, four info lines and a submit
 * button. Other tabs list a fixed set of hero items, which refreshItems rebuilds on every update.
 * The grid is registered as area 5001 and the button carries id 5002, and onAreaSelected
 * dispatches on those same numbers. While GameScreen is in a low-numbered mode, update also moves
 * and shows GameApp's guide cursor toward the item or control the current step needs.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.ScreenHost;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;

import java.util.Vector;

/**
 * InventoryPanel — inventory panel with a single grid of 16 slots.
 */
public final class InventoryPanel extends InventoryScreen {
    
    // Inventory storage (16 slots)
    public ItemStack[] slots;
    
    /**
     * Submit button on tab 0; its id 5002 is the rect.type that onAreaSelected treats as submit.
     */
    private Button button;
    
    // Slot grid
    private GridScrollArea itemGrid;
    
    /**
     * Starts with all 16 slots empty, so the stacks held here come only from later selections.
     */
    public InventoryPanel(ScreenHost content) {
        super(content, new String[] {Strings.inventoryTitle});
        slots = new ItemStack[16];
        // The button is centred horizontally and sits 33 px above the panel's bottom edge, the
        // area the guide cursor points at once the needed item is placed.
        this.button = addButton(this.width / 2 - 35, this.height - 33, Strings.inventorySubmitLabel, this, 5002, -8);
        this.addItem(this.button, 0);
        // The row count is derived from the slot count over four columns, so 16 slots give 4 rows,
        // and changing slots.length changes the rows.
        this.itemGrid = new GridScrollArea((byte) 1, 7, this.getRowHeight() + 3, 128, 128, 32, Util.ceilDiv(this.slots.length, 4), 4);
    }
    
    /**
     * Position and show the guide cursor for the given item type.
     */
    private void showCountTooltip(int itemId) {
        // On tab 0 the cursor goes to the bottom centre, by the submit button, once the slots
        // already hold the item, and to a fixed spot at (160, 10) otherwise.
        if (this.getSelectedIndex() == 0) {
            if (this.countItemsOfType(itemId) > 0) {
                GameApp.getInstance().cursor.setPosition(this.posX + this.width / 2, this.posY + this.height - 20);
            } else {
                GameApp.getInstance().cursor.setPosition(this.posX + 160, this.posY + 10);
            }
            GameApp.getInstance().cursor.show();
        } else if (this.popup == null) {
            if (Hero.getInstance().sumItemsOf(itemId) > 0) {
                int[] pos = Hero.getInstance().findSlotPos(itemId);
                // A null position leaves the cursor where it was, though it is still shown below.
                if (pos != null) {
                    GameApp.getInstance().cursor.setPosition(this.posX + pos[0] + 15, this.posY + 25 + pos[1] + 15);
                }
            } else {
                GameApp.getInstance().cursor.setPosition(this.posX + 70, this.posY + 10);
            }
            GameApp.getInstance().cursor.show();
        }
    }
    
    /** Count total items of a given type in the inventory panel. */
    private int countItemsOfType(int itemId) {
        // Sums quantities, not stacks: stacks of 3 and 2 give 5. Empty slots are skipped, and no
        // match gives 0.
        int count = 0;
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].itemId == itemId) {
                count += this.slots[i].getQuantity();
            }
        }
        return count;
    }
    
    @Override
    public final void update() {
        super.update();
        // Tab 0 only scrolls the grid. Any other tab rebuilds items from the hero inventory on
        // every update, so the list follows changes made elsewhere.
        if (this.getSelectedIndex() == 0) {
            this.itemGrid.updatePosition();
        } else {
            this.refreshItems();
        }
        
        // Show the guide cursor for specific mode and action steps
        if (GameScreen.getInstance().mode <= 12 && this.content.stack.lastElement().equals(this)) {
            // Detect which item type the cursor points at based on mode+actionCode
            if (GameScreen.getInstance().mode == 1 && GameScreen.getInstance().actionCode == 1) {
                // Each matching pair handles the cursor and returns, so at most one applies per
                // update. Mode and actionCode pairs not listed leave the cursor as it is.
                showCountTooltip(378);
                return;
            }
            if (GameScreen.getInstance().mode == 2 && GameScreen.getInstance().actionCode == 1) {
                showCountTooltip(194);
                return;
            }
            if (GameScreen.getInstance().mode == 3 && GameScreen.getInstance().actionCode == 4) {
                showCountTooltip(379);
                return;
            }
            if (GameScreen.getInstance().mode == 6 && GameScreen.getInstance().actionCode == 3) {
                showCountTooltip(201);
                return;
            }
            if (GameScreen.getInstance().mode == 7 && GameScreen.getInstance().actionCode == 3) {
                // Item 207, falling back to 208 in the hero's inventory
                if (this.getSelectedIndex() == 0) {
                    // Tab 0: count items of type 207 in the grid
                    if (this.countItemsOfType(207) > 0) {
                        GameApp.getInstance().cursor.setPosition(this.posX + this.width / 2, this.posY + this.height - 20);
                    } else {
                        GameApp.getInstance().cursor.setPosition(this.posX + 160, this.posY + 10);
                    }
                    GameApp.getInstance().cursor.show();
                } else if (this.popup == null) {
                    if (Hero.getInstance().sumItemsOf(207) > 0) {
                        int[] pos = Hero.getInstance().findSlotPos(207);
                        if (pos != null) {
                            GameApp.getInstance().cursor.setPosition(this.posX + pos[0] + 15, this.posY + 25 + pos[1] + 15);
                        }
                    } else if (Hero.getInstance().sumItemsOf(208) > 0) {
                        int[] pos = Hero.getInstance().findSlotPos(208);
                        if (pos != null) {
                            GameApp.getInstance().cursor.setPosition(this.posX + pos[0] + 15, this.posY + 25 + pos[1] + 15);
                        }
                    } else {
                        GameApp.getInstance().cursor.setPosition(this.posX + 70, this.posY + 10);
                    }
                    GameApp.getInstance().cursor.show();
                }
                return;
            }
            if (GameScreen.getInstance().mode == 10 && GameScreen.getInstance().actionCode == 5) {
                showCountTooltip(381);
                return;
            }
            if (GameScreen.getInstance().mode == 11 && GameScreen.getInstance().actionCode == 5) {
                // The order is reversed here: with no 382 in the slots the cursor sits low on the
                // left at x 40, and it moves to the submit spot only once one is placed. Other
                // tabs always get the fixed spot, with no popup check.
                if (this.getSelectedIndex() == 0) {
                    if (this.countItemsOfType(382) == 0) {
                        GameApp.getInstance().cursor.setPosition(this.posX + 40, this.posY + this.height - 35);
                    } else {
                        GameApp.getInstance().cursor.setPosition(this.posX + this.width / 2, this.posY + this.height - 20);
                    }
                    GameApp.getInstance().cursor.show();
                } else {
                    GameApp.getInstance().cursor.setPosition(this.posX + 70, this.posY + 10);
                    GameApp.getInstance().cursor.show();
                }
                return;
            }
        }
    }
    
    @Override
    public final void handleKey(int keyCode) {
    }
    
    @Override
    public final void paint(CanvasRenderer g) {
        super.paint(g);
        // Nothing extra is drawn while isPending() is true or outside tab 0; the superclass paint
        // above still runs in every case.
        if (!this.isPending()) {
            if (this.getSelectedIndex() == 0) {
                // The four info lines share x 144 and are spaced 16 px apart, starting 20 px below
                // the row height.
                FontSet.drawTextLevel(FontSet.first, g, Strings.inventoryInfoFirst, 144, this.getRowHeight() + 20, 0, -1, -16777216);
                FontSet.drawTextLevel(FontSet.first, g, Strings.inventoryInfoSecond, 144, this.getRowHeight() + 36, 0, -1, -16777216);
                FontSet.drawTextLevel(FontSet.first, g, Strings.inventoryInfoThird, 144, this.getRowHeight() + 52, 0, -1, -16777216);
                FontSet.drawTextLevel(FontSet.first, g, Strings.inventoryInfoFourth, 144, this.getRowHeight() + 68, 0, -1, -16777216);
                
                // Grid background
                this.renderTo(g, this.itemGrid);
                
                // Render slots of the visible rows
                for (int row = 0; row < this.itemGrid.count; ++row) {
                    // Cell (row, col) shows slot row * visibleColumns + col. With 4 columns, row 2
                    // col 1 is slot 9. The last argument is true only for the cell at the grid's
                    // hoverIndex.
                    for (int col = 0; col < this.itemGrid.visibleColumns; ++col) {
                        // The visibility check depends only on row, so a hidden row skips all of
                        // its columns.
                        if (this.itemGrid.isIndexVisible(row)) {
                            this.drawEntityFrame(g,
                                col * this.itemGrid.cellSize,
                                row * this.itemGrid.cellSize,
                                this.slots[row * this.itemGrid.visibleColumns + col],
                                row * this.itemGrid.visibleColumns + col == this.itemGrid.hoverIndex);
                        }
                    }
                }
                
                this.paintOrigin(g);
                this.applyOffset(g, this.posX + 4, this.posY + this.getRowHeight());
            }
        }
    }
    
    @Override
    public final void onAreaSelected(Bounds rect, int eventType, int keycode) {
        // Area type 0 on the last tab first returns the placed stacks to the hero through onStart,
        // before the superclass handles the same event.
        if (this.getSelectedIndex() == this.getLastIndex() && rect.type == 0) {
            this.onStart();
        }
        super.onAreaSelected(rect, eventType, keycode);
        if (this.getSelectedIndex() == 0) {
            switch (rect.type) {
                case 5002: {
                    try {
                        // Packet -53 holds the number of filled slots followed by each filled
                        // slot's sortKey in slot order. The first loop counts because the count
                        // goes before the keys. Example: slots 0 and 5 with sortKeys 12 and 3 give
                        // 2, 12, 3.
                        Packet packet = new Packet((byte) -53);
                        int count = 0;
                        for (int i = 0; i < this.slots.length; ++i) {
                            if (this.slots[i] != null) {
                                ++count;
                            }
                        }
                        packet.writeInt(count);
                        for (int i = 0; i < this.slots.length; ++i) {
                            if (this.slots[i] != null) {
                                packet.writeInt(this.slots[i].sortKey);
                            }
                        }
                        packet.send();
                        break;
                    }
                    catch (Exception e) {
                        // A failed write or send is only logged, and the slots keep their stacks.
                        Util.logError();
                    }
                    break;
                }
                case 5001: {
                    // Area 5001 is the grid entry from buildAreas. The hovered cell's slot, which
                    // may be null, goes to placeCardFromCell, and the result becomes the popup.
                    this.popup = placeCardFromCell(rect, this, this.slots[rect.owner.hoverIndex]);
                    break;
                }
            }
        }
    }
    
    @Override
    public final Vector buildAreas() {
        Vector areas = super.buildAreas();
        if (this.getSelectedIndex() == 0) {
            // The grid is a touch area only on tab 0, matching onAreaSelected, which also handles
            // 5001 only on tab 0.
            areas.addElement(this.itemGrid.createEntry(5001, this));
        }
        return areas;
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        // Each stack goes back to the hero inventory index given by its sortKey, overwriting that
        // entry. Its slot is then cleared so the same stack is not written back twice.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                Hero.getInstance().inventory[this.slots[i].sortKey] = this.slots[i];
                this.slots[i] = null;
            }
        }
    }
    
    @Override
    public final void refreshItems() {
        // A fresh array as long as the hero inventory is filled from the front, so matches keep
        // their order and the trailing entries stay null. For example, matches at hero indices 4
        // and 9 land in items[0] and items[1].
        this.items = new ItemStack[Hero.getInstance().inventory.length];
        int idx = 0;
        for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
            ItemStack item = Hero.getInstance().inventory[i];
            // Only the twelve listed item ids are shown; any other stack is skipped.
            if (item != null && (item.itemId == 171 || item.itemId == 172 || item.itemId == 173
                    || item.itemId == 355 || item.itemId == 356 || item.itemId == 357 || item.itemId == 358
                    || item.itemId == 359 || item.itemId == 360 || item.itemId == 361 || item.itemId == 362
                    || item.itemId == 363)) {
                this.items[idx] = Hero.getInstance().inventory[i];
                ++idx;
            }
        }
    }
}
