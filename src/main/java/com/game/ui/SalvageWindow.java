/*
 * Runs a salvage page for the item in the input cell. update builds a stage-0 copy as the result
 * and estimates a return from the item's charges, shown as a number and as a grid of up to 16 tier
 * items. Three item classes each sum their own pair of per-charge tables: a third of one sum is
 * split greedily into tiers, and a third of the other becomes salvageValue. locked freezes the
 * preview, selectTab unlocks it, and commit asks for confirmation before sending the request.
 * onStart returns the input item to the hero's equip slots.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Effect;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;

import java.util.Vector;

public final class SalvageWindow extends SlotScreen {
    /**
     * Set to 1 after the input cell is picked and to 0 after the other cells; not read in this
     * class.
     */
    public int selected4;

    /**
     * While true, update leaves the preview untouched and commit refuses with a banner; selectTab
     * clears it.
     */
    public boolean locked;

    /**
     * Animated effect drawn centred on the result cell; update advances it and drops it once
     * isDone reports true.
     */
    public Effect popup5;

    /**
     * A third of the summed per-charge table value, truncated, so a sum of 100 gives 33. It is not
     * reset when the input is cleared, but paint shows it only while an input is present.
     */
    private int salvageValue;

    public ItemStack[] inputItems;

    public ItemStack[] outputItems;

    /**
     * Index 0 is the input cell, index 1 the stage-0 result cell, and index 2 the 4x4 grid of tier
     * items.
     */
    private GridScrollArea[] slots;

    private Button closeButton6;

    public SalvageWindow(ScreenHost host) {
        super(host, new String[] {
            Strings.windowTitles[3],
            Strings.itemLabel
        });

        this.inputItems = new ItemStack[2];
        this.outputItems = new ItemStack[16];
        this.slots = new GridScrollArea[3];
        this.slots[0] = new GridScrollArea((byte) 1, 162, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[1] = new GridScrollArea((byte) 1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[2] = new GridScrollArea((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
        this.closeButton6 = this.addButton(this.width - 70, this.height - 33, Strings.confirmLabel, this, 0, -8);
        this.addItem(this.closeButton6, 0);
    }

    private void selectCell(ScrollArea cell, int i1) {
        for (int i2 = 0; i2 < this.slots.length; ++i2)
            this.slots[i2].hoverIndex = -1;

        cell.hoverIndex = i1;
    }

    /**
     * The checks run in order: locked, then empty input, then the confirmation request. Only a
     * call with flag false that passes the first two checks sends packet code 105 with the input's
     * tradeLimit and sortKey. Exceptions are logged.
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
                GameApp.getInstance().getScreenHost().showChoice(Strings.salvageConfirmPrompt, 2001, this);
                return;
            }

            Packet packet = new Packet((byte) 105);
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
            int i;
            long emoneyTotal;
            int exp;

            if (!this.locked) {
                for (i = 0; i < this.outputItems.length; ++i)
                    this.outputItems[i] = null;

                if (this.inputItems[0] != null) {
                    this.inputItems[1] = this.inputItems[0].copy();
                    // The result preview is the same item reset to stage 0; inputItems[0] itself
                    // is not changed here.
                    this.inputItems[1].setStage(0);

                    // The three class checks are tried in order, so an item matching more than one
                    // uses the first branch. Tables are read from index charges down to 1, and
                    // index 0 is never added. With 3 charges, exp sums messages[3], messages[2]
                    // and messages[1].
                    if (this.inputItems[0].isTypeOne()) {
                        i = this.inputItems[0].charges;
                        emoneyTotal = 0;
                        exp = 0;
                        for (; i > 0; --i) {
                            exp += GameApp.getInstance().messages[i];
                            emoneyTotal += GameApp.getInstance().layerRef[i];
                        }
                    } else if (this.inputItems[0].isEvenTypes()) {
                        i = this.inputItems[0].charges;
                        emoneyTotal = 0;
                        exp = 0;
                        for (; i > 0; --i) {
                            exp += GameApp.getInstance().scrollPos[i];
                            emoneyTotal += GameApp.getInstance().rank[i];
                        }
                    } else if (this.inputItems[0].isOddTypes()) {
                        i = this.inputItems[0].charges;
                        emoneyTotal = 0;
                        exp = 0;
                        for (; i > 0; --i) {
                            exp += GameApp.getInstance().startTime[i];
                            emoneyTotal += GameApp.getInstance().chunkIndex[i];
                        }
                    } else {
                        emoneyTotal = 0;
                        exp = 0;
                    }

                    // a third of the total is paid out greedily, largest tier first
                    long emoneyLeft = emoneyTotal / 3;
                    Vector gemList = new Vector();
                    // Setting i to tiers.length restarts the scan at the highest tier after each
                    // pick, so a tier can be taken again. If tiers were {1, 5, 10} and emoneyTotal
                    // were 36, emoneyLeft would be 12: tier 2 takes 10 and leaves 2, then tier 0
                    // is taken twice, giving items 2, 0, 0.
                    for (i = GameApp.getInstance().tiers.length - 1; i >= 0; --i) {
                        if (emoneyLeft > 0 && emoneyLeft >= GameApp.getInstance().tiers[i]) {
                            emoneyLeft -= GameApp.getInstance().tiers[i];
                            ItemStack gemMaterial = new ItemStack();
                            // The tier index itself serves as the item id.
                            gemMaterial.itemId = i;
                            gemMaterial.millisLeft = -1;
                            gemMaterial.noted = true;
                            gemList.add(gemMaterial);
                            i = GameApp.getInstance().tiers.length; // start over

                            // Picking stops at 16 items, the size of the grid; otherwise it ends
                            // when no tier fits the remainder.
                            if (gemList.size() >= 16)
                                break;
                        }
                    }

                    for (i = 0; i < gemList.size() && i < this.outputItems.length; ++i)
                        this.outputItems[i] = (ItemStack) gemList.elementAt(i);

                    // Integer division truncates, so an exp sum of 100 gives 33.
                    this.salvageValue = exp / 3;
                } else
                    this.inputItems[1] = null;
            }

            for (i = 0; i < this.slots.length; ++i)
                this.slots[i].updatePosition();
        } else
            this.refreshItems();

        if (this.popup5 != null) {
            this.popup5.update();
            if (this.popup5.isDone())
                this.popup5 = null;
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
            FontSet.drawTextLevel(FontSet.first, renderer, Strings.salvageTitle, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
            this.drawEntityLabel(renderer, this.slots[0].posX, this.slots[0].posY, this.inputItems[0], this.slots[0].hoverIndex >= 0, Strings.itemLabel);
            this.drawEntityLabel(renderer, this.slots[1].posX, this.slots[1].posY, this.inputItems[1], this.slots[1].hoverIndex >= 0, Strings.resultLabel);
            // The x position steps back 0, 1 or 2 pixels as frameCount/3 cycles modulo 3.
            TileCache.drawEffect(renderer, 95, 0, 210 - GameApp.getInstance().frameCount / 3 % 3, this.getRowHeight() + 25, 20);

            // The value line and both notes appear only while an item sits in the input cell.
            if (this.inputItems[0] != null) {
                FontSet.drawTextLevel(FontSet.first, renderer, Strings.salvageValueLabel + " " + Util.formatNumber(this.salvageValue), 149, this.getRowHeight() + 108, 0, -30976, -16777216);
                FontSet.drawTextLevel(FontSet.first, renderer, Strings.salvageNotes[0], 149, this.getRowHeight() + 124, 0, -10831436, -16777216);
                FontSet.drawTextLevel(FontSet.first, renderer, Strings.salvageNotes[1], 149, this.getRowHeight() + 140, 0, -10831436, -16777216);
            }

            this.renderTo(renderer, this.slots[2]);

            for (int i1 = 0; i1 < this.slots[2].count; ++i1) {
                // Content is indexed as visibleColumns*row+col, while the highlight test uses
                // count*row+col; these agree for the 4x4 grid.
                for (int i2 = 0; i2 < this.slots[2].visibleColumns; ++i2)
                    this.drawAvatarLabel(renderer, i2 * this.slots[2].cellSize, i1 * this.slots[2].cellSize, this.outputItems[this.slots[2].visibleColumns * i1 + i2], this.slots[2].count * i1 + i2 == this.slots[2].hoverIndex, "");
            }

            this.paintOrigin(renderer);

            if (this.popup5 != null)
                this.popup5.renderAt(renderer, this.slots[1].posX + this.slots[1].cellSize / 2, this.slots[1].posY + this.slots[1].cellSize / 2);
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
                // The cell is highlighted and placeCardFromCell runs first. If the input cell is
                // still empty afterwards, the page switches to 2 with a hint.
                case 1001:
                    this.selected4 = 1;
                    this.selectCell(area.owner, area.owner.hoverIndex);
                    this.selected = this.placeCardFromCell(area, this, this.inputItems[0]);

                    if (this.inputItems[0] == null) {
                        this.selectTab(2);
                        GameApp.getInstance().getScreenHost().showBannerLevel(Strings.salvageSlotHint, -1);
                    }
                    break;
                case 1002:
                    this.selected4 = 0;
                    this.selectCell(area.owner, area.owner.hoverIndex);
                    this.selected = this.placeCardFromCell(area, this, this.inputItems[1]);
                    break;
                case 1003:
                    this.selected4 = 0;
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
        // Charged items are packed to the front of items, which is as long as the inventory and
        // has a null tail.
        this.items = new ItemStack[Hero.getInstance().inventory.length];
        int i1 = 0;

        for (int i2 = 0; i2 < Hero.getInstance().inventory.length; ++i2) {
            if (Hero.getInstance().inventory[i2] != null && Hero.getInstance().inventory[i2].isCharged()) {
                this.items[i1] = Hero.getInstance().inventory[i2];
                ++i1;
            }
        }
    }
}
