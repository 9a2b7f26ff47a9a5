/*
 * Runs a reforge page where the item in the input cell is copied into a result cell. Each of the
 * item's effects that has a slot code is removed from the copy and shown as a separate item in the
 * 4x4 grid, priced by its tier. update rebuilds this preview every frame unless locked is set, and
 * totalCost feeds both the cost line in paint and the confirmation text. The confirm button goes
 * through commit twice: once to ask, and again on choice id 2001 to send the request. onStart
 * returns the input item to the hero's equip slots.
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

public final class ReforgeWindow extends SlotScreen {
    /**
     * Set to 1 after the input cell is picked and to 0 after the other cells; not read in this
     * class.
     */
    public int selected3;

    /**
     * While true, update keeps the preview and cost unchanged, and commit refuses with a banner;
     * selectTab clears it.
     */
    public boolean locked;

    /**
     * Animated effect drawn centred on the result cell, advanced in update and dropped once isDone
     * reports true.
     */
    public Effect popup4;

    /**
     * Sum of getQuantity over the split-off effect items, reset on each unlocked update. It is
     * shown by paint and formatted into the confirmation prompt.
     */
    private int totalCost;

    /**
     * Index 0 holds the item placed by the player; index 1 holds the preview copy with its slotted
     * effects removed.
     */
    public ItemStack[] inputItems;

    public ItemStack[] outputItems;

    /**
     * Index 0 is the input cell, index 1 the result cell, and index 2 the 4x4 grid of split-off
     * effects.
     */
    private GridScrollArea[] slots;

    private Button closeButton5;

    public ReforgeWindow(ScreenHost host) {
        super(host, new String[] {
            Strings.windowTitles[6],
            Strings.itemLabel
        });

        this.inputItems = new ItemStack[2];
        this.outputItems = new ItemStack[16];
        this.slots = new GridScrollArea[3];
        this.slots[0] = new GridScrollArea((byte) 1, 162, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[1] = new GridScrollArea((byte) 1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[2] = new GridScrollArea((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
        this.closeButton5 = this.addButton(this.width - 70, this.height - 33, Strings.confirmLabel, this, 0, -8);
        this.addItem(this.closeButton5, 0);
    }

    private void selectCell(ScrollArea cell, int i1) {
        for (int i2 = 0; i2 < this.slots.length; ++i2)
            this.slots[i2].hoverIndex = -1;

        cell.hoverIndex = i1;
    }

    /**
     * The checks run in order: locked, then empty input, then the confirmation request. Only a
     * call with flag false that passes the first two checks sends packet code -47 with the input's
     * tradeLimit and sortKey. Exceptions are logged and nothing is sent.
     */
    private void commit(boolean flag) {
        try {
            if (this.locked) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.lockedMessage, -1);
                return;
            }

            if (this.inputItems[0] == null) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.missingItemMessage, -65536);
                return;
            }

            if (flag) {
                GameApp.getInstance().getScreenHost().showChoice(Util.format(Strings.reforgeConfirmFormat, "" + this.totalCost), 2001, this);
                return;
            }

            Packet packet = new Packet((byte) -47);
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
        if (this.getSelectedIndex() == 0) {
            int i1;
            // While locked, outputItems, inputItems[1] and totalCost keep their last values.
            if (!this.locked) {
                for (i1 = 0; i1 < this.outputItems.length; ++i1)
                    this.outputItems[i1] = null;

                this.totalCost = 0;

                if (this.inputItems[0] != null) {
                    // The preview works on copy(), and effectsData is reassigned only on that
                    // copy, not on inputItems[0].
                    this.inputItems[1] = this.inputItems[0].copy();
                    Skill[] effectTypes = this.inputItems[1].parseEffects();

                    if (effectTypes != null) {
                        Vector effectsList = new Vector();
                        Vector slotEffecs = new Vector();
                        // effects with a slot code are split off into output items, the rest stay on the copy
                        for (i1 = 0; i1 < effectTypes.length; ++i1) {
                            int slotCode = effectTypes[i1].getSlotCode();
                            if (slotCode >= 0) {
                                int itemLevel = effectTypes[i1].getTier();

                                // cost adds lives[0] through lives[tier] inclusive, so a tier-2
                                // effect costs lives[0]+lives[1]+lives[2].
                                int cost = 0;
                                for (int i3 = 0; i3 <= itemLevel; ++i3)
                                    cost += GameApp.getInstance().lives[i3];

                                slotEffecs.add(new ItemStack(slotCode, true, cost));
                            } else
                                effectsList.add(effectTypes[i1]);
                        }

                        // The copy keeps only the effects without a slot code. If parseEffects
                        // returned null, the copy is left as copied.
                        this.inputItems[1].effectsData = ItemStack.encodeEffects(effectsList);

                        for (i1 = 0; i1 < slotEffecs.size(); ++i1) {
                            // The grid has 16 cells, so at most 16 split items are placed in
                            // outputItems.
                            this.totalCost += ((ItemStack) slotEffecs.get(i1)).getQuantity();

                            if (i1 >= this.outputItems.length)
                                break;

                            this.outputItems[i1] = (ItemStack) slotEffecs.elementAt(i1);
                        }
                    }
                } else
                    this.inputItems[1] = null;
            }

            for (i1 = 0; i1 < this.slots.length; ++i1)
                this.slots[i1].updatePosition();
        }

        if (this.popup4 != null) {
            this.popup4.update();
            if (this.popup4.isDone())
                this.popup4 = null;
        }

    }

    @Override
    public final void paint(CanvasRenderer renderer) {
        if (this.getLastIndex() <= 0)
            this.updateAndDraw(renderer, this.posX, this.posY, this.width, this.height, Strings.frameLabel, (byte) 2, false);
        else
            super.paint(renderer);

        if (this.isPending())
            return;

        if (this.getSelectedIndex() == 0) {
            FontSet.drawTextLevel(FontSet.first, renderer, Strings.reforgeTitle, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
            this.drawEntityLabel(renderer, this.slots[0].posX, this.slots[0].posY, this.inputItems[0], this.slots[0].hoverIndex >= 0, Strings.itemLabel);
            this.drawEntityLabel(renderer, this.slots[1].posX, this.slots[1].posY, this.inputItems[1], this.slots[1].hoverIndex >= 0, Strings.resultLabel);
            // The x position steps back 0, 1 or 2 pixels as frameCount/3 cycles modulo 3.
            TileCache.drawEffect(renderer, 95, 0, 210 - GameApp.getInstance().frameCount / 3 % 3, this.getRowHeight() + 25, 20);

            // The cost line appears only while an item sits in the input cell.
            if (this.inputItems[0] != null)
                FontSet.drawTextLevel(FontSet.first, renderer, Strings.costPrefix + this.totalCost + Strings.costSuffix, 149, this.getRowHeight() + 108, 0, -30976, -16777216);

            this.renderTo(renderer, this.slots[2]);

            // Content is indexed as visibleColumns*row+col, while the highlight test uses
            // count*row+col; these agree for the 4x4 grid.
            for (int i1 = 0; i1 < this.slots[2].count; ++i1) {
                for (int i2 = 0; i2 < this.slots[2].visibleColumns; ++i2)
                    this.drawAvatarLabel(renderer, i2 * this.slots[2].cellSize, i1 * this.slots[2].cellSize, this.outputItems[this.slots[2].visibleColumns * i1 + i2], this.slots[2].count * i1 + i2 == this.slots[2].hoverIndex, "");
            }

            this.paintOrigin(renderer);

            if (this.popup4 != null)
                this.popup4.renderAt(renderer, this.slots[1].posX + this.slots[1].cellSize / 2, this.slots[1].posY + this.slots[1].cellSize / 2);
        } else {
            // On other pages items is rebuilt on every painted frame.
            this.refreshItems();
        }
    }

    @Override
    public final void onAreaSelected(Bounds area, int i1, int i2) {
        // Confirming on the last page first hands the input item back through onStart, before the
        // superclass handles the selection.
        if (this.getSelectedIndex() == this.getLastIndex() && area.type == 0)
            this.onStart();

        super.onAreaSelected(area, i1, i2);
        if (this.getSelectedIndex() == 0) {
            switch (area.type) {
                case 0:
                    this.commit(true);
                    break;
                // Here the cell is highlighted and placeCardFromCell runs first. Only if the input
                // cell is still empty afterwards does the page switch to 2 and show a hint.
                case 1001:
                    this.selected3 = 1;
                    this.selectCell(area.owner, area.owner.hoverIndex);
                    this.selected = this.placeCardFromCell(area, this, this.inputItems[0]);

                    if (this.inputItems[0] == null) {
                        this.selectTab(2);
                        GameApp.getInstance().getScreenHost().showBannerLevel(Strings.reforgeSlotHint, -1);
                    }
                    break;
                case 1002:
                    this.selected3 = 0;
                    this.selectCell(area.owner, area.owner.hoverIndex);
                    this.selected = this.placeCardFromCell(area, this, this.inputItems[1]);
                    break;
                case 1003:
                    this.selected3 = 0;
                    this.selectCell(area.owner, area.owner.hoverIndex);
                    this.selected = this.placeCardFromCell(area, this, this.outputItems[area.owner.hoverIndex]);
                    break;
                // 2001 is the id that commit(true) gives the choice dialog; this case sends the
                // request.
                case 2001:
                    this.commit(false);
            }
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector list = super.buildAreas();
        if (this.getSelectedIndex() == 0) {
            // All three cells are registered, as area types 1001, 1002 and 1003 by index.
            for (int i1 = 0; i1 < this.slots.length; ++i1)
                list.addElement(this.slots[i1].createEntry(i1 + 1001, this));
        }

        return list;
    }

    @Override
    public final void selectTab(int i1) {
        super.selectTab(i1);

        // Unlocking lets the next update on page 0 rebuild the preview; here only outputItems[1]
        // is cleared directly.
        if (this.locked) {
            this.locked = false;
            this.outputItems[1] = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (this.inputItems[0] != null) {
            // The item returns to index sortKey of the equip-slot array chosen by its tradeLimit,
            // then the input cell is emptied.
            Hero.getInstance().getEquipSlots(this.inputItems[0].tradeLimit)[this.inputItems[0].sortKey] = this.inputItems[0];
            this.inputItems[0] = null;
        }
    }

    @Override
    public final void refreshItems() {
        // Items with an upgrade effect are packed to the front of items, which is as long as the
        // inventory and has a null tail.
        this.items = new ItemStack[Hero.getInstance().inventory.length];
        int i1 = 0;

        for (int i2 = 0; i2 < Hero.getInstance().inventory.length; ++i2) {
            if (Hero.getInstance().inventory[i2] != null && Hero.getInstance().inventory[i2].hasUpgradeEffect()) {
                this.items[i1] = Hero.getInstance().inventory[i2];
                ++i1;
            }
        }

    }

}
