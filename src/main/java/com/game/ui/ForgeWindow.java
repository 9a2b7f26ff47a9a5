/*
 * Runs a forge page where the player places one item in the input cell. On each frame, update
 * fills a 4x4 preview grid in one of two ways: from savedItems when it is set, or else from the
 * item's own id plus one template for each type-14 effect, matched to a definition by name. paint
 * draws the cells, a blinking notice while pending is set, and any popup effect. The confirm
 * button goes through commit twice: first to open a choice dialog with id 2001, then, when
 * onAreaSelected sees area type 2001, to send the request. onStart puts the input item back into
 * the hero's equip slots.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Effect;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ScrollArea;
import com.g.entity.Skill;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;

import java.util.Vector;

public final class ForgeWindow extends SlotScreen {
    /**
     * When non-null, update copies these into the preview grid instead of deriving templates, and
     * marks each one noted. update clears it once the input cell is empty and pending is false.
     * Every element is written into outputItems, so its length must stay within 16.
     */
    public ItemStack[] savedItems;

    /**
     * Set to 1 when the input cell is picked and to 0 for the other cells; nothing in this class
     * reads it.
     */
    public int mode3;

    /**
     * Animated effect drawn centred on the input cell; update advances it each frame and drops it
     * once isDone reports true.
     */
    public Effect popup3;

    /**
     * While true, update leaves the preview grid empty and paint blinks the pending text.
     * selectTab clears it and also empties the input cell.
     */
    public boolean pending;

    public ItemStack[] inputItems;

    /**
     * One element per preview cell, rebuilt from scratch on each update of the first page.
     */
    public ItemStack[] outputItems;

    /**
     * Index 0 is the input cell, index 1 a second single cell that buildAreas never registers, and
     * index 2 the 4x4 preview grid of 32-pixel cells.
     */
    private GridScrollArea[] slots;

    private Button closeButton4;

    public ForgeWindow(ScreenHost host) {
        super(host, new String[] {
            Strings.windowTitles[8],
            Strings.itemLabel
        });
        this.inputItems = new ItemStack[1];
        this.outputItems = new ItemStack[16];
        this.slots = new GridScrollArea[3];
        this.slots[0] = new GridScrollArea((byte) 1, 202, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[1] = new GridScrollArea((byte) 1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[2] = new GridScrollArea((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
        this.closeButton4 = this.addButton(this.width - 70, this.height - 33, Strings.confirmLabel, this, 0, -8);
        this.addItem(this.closeButton4, 0);
    }

    private void selectCell(ScrollArea cell, int i1) {
        // Clears the highlight on all three grids before setting it on cell.
        for (int i2 = 0; i2 < this.slots.length; ++i2)
            this.slots[i2].hoverIndex = -1;

        cell.hoverIndex = i1;
    }

    /**
     * With flag true, this only validates the input and opens the confirmation choice. With flag
     * false, it sends packet code -51 carrying the input item's tradeLimit and sortKey. An empty
     * input, or one with zero or fewer charges, shows a banner and sends nothing.
     */
    private void commit(boolean flag) {
        try {
            if (this.inputItems[0] == null || this.inputItems[0].charges <= 0) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.forgeTitle, -65536);
                return;
            }

            if (flag) {
                GameApp.getInstance().getScreenHost().showChoice(Strings.forgeConfirmPrompt, 2001, this);
                return;
            }

            Packet packet = new Packet((byte) -51);
            packet.writeInt(this.inputItems[0].tradeLimit);
            packet.writeInt(this.inputItems[0].sortKey);
            packet.send();
        } catch (Exception exception) {
            Util.logError();
        }
    }

    @Override
    public final void update() {
        super.update();
        // Page 0 is the forge page; on any other page the candidate list is rebuilt instead.
        if (this.getSelectedIndex() == 0) {
            int i1;
            // Clearing first means templates from an earlier input never linger.
            for (i1 = 0; i1 < this.outputItems.length; ++i1)
                this.outputItems[i1] = null;

            if (!this.pending) {
                if (this.inputItems[0] != null) {
                    if (this.savedItems != null) {
                        for (i1 = 0; i1 < this.savedItems.length; ++i1) {
                            this.outputItems[i1] = this.savedItems[i1];
                            this.outputItems[i1].noted = true;
                        }
                    } else {
                        // Cell 0 previews the input's own item id; the cells after it hold one
                        // template per matching effect.
                        this.outputItems[0] = new ItemStack(this.inputItems[0].itemId);
                        Skill[] list = this.inputItems[0].parseEffects();

                        if (list != null) {
                            for (int i2 = 0; i2 < list.length; ++i2) {
                                if (list[i2].getType().id == 14) {
                                    // put the matching template into the first free output slot
                                    for (int i3 = 0; i3 < this.outputItems.length; ++i3)
                                        if (this.outputItems[i3] == null) {
                                            // The effect type's desc is compared, trimmed and
                                            // lower-cased, with each definition's name, and the
                                            // first match wins. The outer loop stops at the first
                                            // free slot whether or not a match was found, so an
                                            // unmatched effect leaves no gap.
                                            for (int i4 = 0; i4 < GameApp.getInstance().definitions.length; ++i4)
                                                if (GameApp.getInstance().definitions[i4].name.trim().toLowerCase().equals(list[i2].getType().desc.trim().toLowerCase())) {
                                                    this.outputItems[i3] = new ItemStack(GameApp.getInstance().definitions[i4].typeId);
                                                    this.outputItems[i3].noted = true;
                                                    break;
                                                }

                                            break;
                                        }
                                }
                            }
                        }
                    }
                } else {
                    // With no input and nothing pending, any saved result is forgotten so the next
                    // item derives its own preview.
                    this.savedItems = null;
                }
            }

            for (i1 = 0; i1 < this.slots.length; ++i1)
                this.slots[i1].updatePosition();
        } else {
            this.refreshItems();
        }

        // The popup runs independently of the page and is released as soon as it finishes.
        if (this.popup3 != null) {
            this.popup3.update();
            if (this.popup3.isDone())
                this.popup3 = null;
        }
    }

    @Override
    public final void paint(CanvasRenderer renderer) {
        // When getLastIndex() is zero or less, the panel frame is drawn directly instead of
        // through the superclass paint.
        if (this.getLastIndex() <= 0)
            this.updateAndDraw(renderer, this.posX, this.posY, this.width, this.height, Strings.frameLabel, (byte) 2, false);
        else
            super.paint(renderer);

        // isPending() is the superclass check, separate from this class's pending field; while it
        // holds, nothing forge-specific is drawn.
        if (this.isPending())
            return;

        if (this.getSelectedIndex() == 0) {
            FontSet.drawTextLevel(FontSet.first, renderer, Strings.forgeTitle, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
            // The effect's x position steps back 0, 1 or 2 pixels as frameCount/3 cycles modulo 3,
            // giving a small nudge animation.
            TileCache.drawEffect(renderer, 95, -360, this.slots[0].posX - 40 - GameApp.getInstance().frameCount / 3 % 3, this.getRowHeight() + 25, 20);

            if (this.pending) {
                // Drawn only on frames whose frameCount mod 20 is 13 to 19 (7 of every 20 frames),
                // so the text blinks.
                if (GameApp.getInstance().frameCount % 20 > 12)
                    FontSet.drawTextLevel(FontSet.first, renderer, Strings.forgePendingText, 149, this.getRowHeight() + 108, 0, -2560, -16777216);
            } else {
                FontSet.drawTextLevel(FontSet.first, renderer, Strings.forgeHint, 149, this.getRowHeight() + 68, 0, -30976, -16777216);
            }

            this.drawEntityLabel(renderer, this.slots[0].posX, this.slots[0].posY, this.inputItems[0], this.slots[0].hoverIndex >= 0, Strings.slotLabels[0]);
            this.renderTo(renderer, this.slots[2]);

            // Content is indexed as visibleColumns*row+col, while the highlight test uses
            // count*row+col. The two agree when count equals visibleColumns, as in this 4x4 grid.
            for (int i1 = 0; i1 < this.slots[2].count; ++i1) {
                for (int i2 = 0; i2 < this.slots[2].visibleColumns; ++i2) {
                    this.drawAvatarLabel(renderer, i2 * this.slots[2].cellSize, i1 * this.slots[2].cellSize, this.outputItems[this.slots[2].visibleColumns * i1 + i2], this.slots[2].count * i1 + i2 == this.slots[2].hoverIndex, "");
                }
            }

            this.paintOrigin(renderer);

            if (this.popup3 != null)
                this.popup3.renderAt(renderer, this.slots[0].posX + this.slots[0].cellSize / 2, this.slots[0].posY + this.slots[0].cellSize / 2);
        }
    }


    @Override
    public final void onAreaSelected(Bounds area, int i1, int i2) {
        // Confirming while on the last page first returns the input item to the hero through
        // onStart, before the superclass handles the selection.
        if (this.getSelectedIndex() == this.getLastIndex() && area.type == 0)
            this.onStart();

        super.onAreaSelected(area, i1, i2);

        if (this.getSelectedIndex() == 0) {
            switch (area.type) {
                case 0:
                    this.commit(true);
                    break;
                // Picking an empty input cell switches to page 2 to choose an item. Otherwise the
                // cell is highlighted and its item is passed to placeCardFromCell, whose result
                // becomes selected.
                case 1001:
                    if (this.inputItems[0] == null) {
                        this.selectTab(2);
                        GameApp.getInstance().getScreenHost().showBannerLevel(Strings.forgeSlotHint, -1);
                    } else {
                        this.mode3 = 1;
                        this.selectCell(area.owner, area.owner.hoverIndex);
                        this.selected = this.placeCardFromCell(area, this, this.inputItems[0]);
                    }

                    break;
                case 1002:
                    this.mode3 = 0;
                    this.selectCell(area.owner, area.owner.hoverIndex);
                    this.selected = this.placeCardFromCell(area, this, this.inputItems[1]);
                    break;
                case 1003:
                    this.mode3 = 0;
                    this.selectCell(area.owner, area.owner.hoverIndex);
                    this.selected = this.placeCardFromCell(area, this, this.outputItems[area.owner.hoverIndex]);
                    break;
                // 2001 is the id that commit(true) gives the choice dialog; this case calls
                // commit(false), which sends the request.
                case 2001:
                    this.commit(false);
            }
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector list = super.buildAreas();
        if (this.getSelectedIndex() == 0) {
            // Registers the input cell as area type 1001 and the preview grid as 1003. Slot 1 is
            // skipped, so no 1002 area is created here.
            for (int i1 = 0; i1 < this.slots.length; ++i1)
                if (i1 != 1)
                    list.addElement(this.slots[i1].createEntry(i1 + 1001, this));
        }

        return list;
    }

    @Override
    public final void selectTab(int i1) {
        super.selectTab(i1);

        // Switching pages during a pending request drops the input item without putting it back
        // into the equip slots.
        if (this.pending)
            this.inputItems[0] = null;

        this.pending = false;
    }

    @Override
    public final void onStart() {
        super.onStart();

        for (int i1 = 0; i1 < this.inputItems.length; ++i1)
            if (this.inputItems[i1] != null) {
                // The item goes back to index sortKey of the equip-slot array that getEquipSlots
                // returns for its tradeLimit, the same pair that commit sends.
                Hero.getInstance().getEquipSlots(this.inputItems[i1].tradeLimit)[this.inputItems[i1].sortKey] = this.inputItems[i1];
                this.inputItems[i1] = null;
            }
    }

    @Override
    public final void refreshItems() {
        // Matching items are packed to the front of items. items is as long as the whole inventory
        // and its tail stays null.
        this.items = new ItemStack[Hero.getInstance().inventory.length];
        int i1 = 0;

        for (int i2 = 0; i2 < Hero.getInstance().inventory.length; ++i2)
            if (Hero.getInstance().inventory[i2] != null && Hero.getInstance().inventory[i2].isActivatedCharge()) {
                this.items[i1] = Hero.getInstance().inventory[i2];
                ++i1;
            }
    }

    public final void createGrids() {
        try {
            // Sends the same fields as commit under a different packet code. Any exception here,
            // including one from an empty input slot, is logged and no request is sent.
            Packet packet = new Packet((byte) -52);
            packet.writeInt(this.inputItems[0].tradeLimit);
            packet.writeInt(this.inputItems[0].sortKey);
            packet.send();
        } catch (Exception exception) {
            Util.logError();
        }
    }

}
