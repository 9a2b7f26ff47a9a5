/*
 * Trade screen with three slots in offers: two item slots and a material slot, each drawn with its
 * own one-cell grid on tab 0. Touching a slot makes it the only highlighted one and shows either a
 * hint or a card for the stack in it. The confirm button (command 0) runs submitTrade, which
 * checks the slots in order and shows a banner for the first rule that fails. Once every rule
 * passes, it asks for confirmation, and the answer (command 2001) checks again and then sends
 * packet 104. On other tabs, update rebuilds the list from the hero's equipable inventory.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.Effect;
import com.g.entity.Util;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;

import java.util.Vector;

public final class TradeScreen extends SlotScreen {
    /**
     * Decremented by one per update while positive.
     */
    private int cooldown;
    /**
     * While set, submitTrade refuses to proceed and paint shows the locked hint lines. selectTab
     * clears it.
     */
    public boolean locked;
    /**
     * Animation drawn centred on the second slot. update drops it once it reports done.
     */
    public Effect effect;
    public ItemStack[] offers = new ItemStack[3];
    private Button confirmButton;
    /**
     * Indices 0 and 1 are item slots and 2 is the material slot, matching offers. Slot i registers
     * command 1001 + i.
     */
    private GridScrollArea[] slotButtons2 = new GridScrollArea[3];

    public TradeScreen(ScreenHost ui) {
        super(ui, new String[]{Strings.tradeTitle, Strings.itemLabel});
        this.slotButtons2[0] = new GridScrollArea((byte) 1, 94, getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slotButtons2[1] = new GridScrollArea((byte) 1, 174, getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slotButtons2[2] = new GridScrollArea((byte) 1, 134, getRowHeight() + 65, 30, 30, 30, 1, 1);
        this.confirmButton = addButton(this.width - 70, this.height - 33, Strings.tradeTitle, this, 0, -8);
        addItem(this.confirmButton, 0);
    }

    /**
     * Clears hoverIndex on all three slot areas and then sets idx on the touched one, so at most
     * one slot is drawn highlighted.
     */
    private void selectCell(ScrollArea comp, int idx) {
        for (int i = 0; i < this.slotButtons2.length; i++) {
            this.slotButtons2[i].hoverIndex = -1;
        }
        comp.hoverIndex = idx;
    }

    /**
     * The rules are checked in a fixed order and stop at the first failure. With askConfirm true,
     * passing every rule only opens the confirmation dialog. With false, the packet is sent.
     */
    private void submitTrade(boolean askConfirm) {
        try {
            if (this.locked) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.tradeLockedMessage,-2560);
                return;
            }
            if ((this.offers[0] == null) || (this.offers[1] == null) || (this.offers[2] == null)) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.tradeMissingItemMessage,-65536);
                return;
            }
            // Both items must share a category, and the first item's rarity may equal the second's
            // but must not exceed it.
            if (this.offers[0].getDefinition().category != this.offers[1].getDefinition().category) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.tradeCategoryMessage,-65536);
                return;
            }
            if (this.offers[0].getDefinition().rarity > this.offers[1].getDefinition().rarity) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.tradeTierMessage,-65536);
                return;
            }
            // Only the first item's charges are checked. Above 14 requires material 158, and 11 to
            // 14 requires 157 or 158. For example, charges 12 with material 157 pass, while
            // charges 15 with 157 fail the first rule.
            if ((this.offers[0].charges > 14) && (this.offers[2].itemId != 158)) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.tradeHighLevelMessage,-65536);
                return;
            }
            if ((this.offers[0].charges > 10) && (this.offers[2].itemId != 158) && (this.offers[2].itemId != 157)) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Strings.tradeMidLevelMessage,-65536);
                return;
            }
            if (askConfirm) {
                GameApp.getInstance().getScreenHost().showChoice(Strings.tradeConfirmMessage, 2001, this);
                return;
            }
            // For each item, its tradeLimit byte and sortKey short are written, followed by the
            // material's sortKey alone. onStart uses the same pair to find where an item came
            // from.
            Packet result = new Packet((byte) 104);
            result.writeByte(this.offers[0].tradeLimit);
            result.writeShort(this.offers[0].sortKey);
            result.writeByte(this.offers[1].tradeLimit);
            result.writeShort(this.offers[1].sortKey);
            result.writeShort(this.offers[2].sortKey);
            result.send();
        } catch (Exception e) {
            // Failures are only logged, and nothing is sent after the exception.
            Util.logError();
        }
    }

    @Override
    public final void update() {
        try {
            super.update();
            // On tab 0, only the slot areas update. On other tabs, items is rebuilt every frame so
            // that it follows inventory changes.
            if (getSelectedIndex() == 0) {
                for (int i = 0; i < this.slotButtons2.length; i++) {
                    this.slotButtons2[i].updatePosition();
                }
            } else {
                refreshItems();
            }
            if (this.effect != null) {
                this.effect.update();
                if (this.effect.isDone()) {
                    this.effect = null;
                }
            }
            if (this.cooldown > 0) {
                this.cooldown -= 1;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    @Override
    public final void paint(CanvasRenderer g) {
        try {
            // When getLastIndex is 0 or less, a plain window with the trade title replaces the
            // base class's tabbed paint.
            if (getLastIndex() <= 0) {
                updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.tradeWindowTitle, (byte) 2, false);
            } else {
                super.paint(g);
            }
            if (isPending()) {
                return;
            }
            if (getSelectedIndex() == 0) {
                FontSet.drawTextLevel(FontSet.first, g, Strings.tradeHeading, (this.width - 8) / 2 + 4, getRowHeight() + 9, 2, -10831436, -16777216);
                drawEntityLabel(g, this.slotButtons2[0].posX, this.slotButtons2[0].posY, this.offers[0], this.slotButtons2[0].hoverIndex >= 0, Strings.itemLabel);
                drawEntityLabel(g, this.slotButtons2[1].posX, this.slotButtons2[1].posY, this.offers[1], this.slotButtons2[1].hoverIndex >= 0, Strings.itemLabel);
                drawEntityLabel(g, this.slotButtons2[2].posX, this.slotButtons2[2].posY, this.offers[2], this.slotButtons2[2].hoverIndex >= 0, Strings.materialLabel);
                // 142 - frameCount / 3 % 3 steps through 142, 141 and 140, changing every three
                // frames.
                TileCache.drawEffect(g, 95, 0, 142 - GameApp.getInstance().frameCount / 3 % 3, getRowHeight() + 25, 20);
                if (this.offers[0] != null) {
                    // Each item's charges are shown as "(+n)" below its slot.
                    FontSet.drawTextLevel(FontSet.first, g, "(+" + (int) this.offers[0].charges + ")", 101, getRowHeight() + 60, 33, -1, -16777216);
                }
                if (this.offers[1] != null) {
                    FontSet.drawTextLevel(FontSet.first, g, "(+" + (int) this.offers[1].charges + ")", 181, getRowHeight() + 60, 33, -1, -16777216);
                }
                if (this.locked) {
                    FontSet.drawTextCount(FontSet.first, g, Strings.lockedHintLine1, 24, getRowHeight() + 108, 0, -2560, -16777216);
                    FontSet.drawTextCount(FontSet.first, g, Strings.lockedHintLine2, 24, getRowHeight() + 124, 0, -2560, -16777216);
                } else {
                    FontSet.drawTextCount(FontSet.first, g, Strings.tradeHintLine1, 24, getRowHeight() + 108, 0, -1, -16777216);
                    FontSet.drawTextCount(FontSet.first, g, Strings.tradeHintLine2, 24, getRowHeight() + 124, 0, -1, -16777216);
                }
                if (this.effect != null) {
                    this.effect.renderAt(g, this.slotButtons2[1].posX + this.slotButtons2[1].cellSize / 2, this.slotButtons2[1].posY + this.slotButtons2[1].cellSize / 2);
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        // Command 0 on the last tab returns the slot contents through onStart before the base
        // handler runs.
        if ((getSelectedIndex() == getLastIndex()) && (bounds.type == 0)) {
            onStart();
        }
        super.onAreaSelected(bounds, x, y);
        if (getSelectedIndex() == 0) {
            switch (bounds.type) {
                case 0:
                    submitTrade(true);
                    break;
                case 1001:
                    selectCell(bounds.owner, bounds.owner.hoverIndex);
                    if (this.offers[0] == null) {
                        this.popup = placeSprite(Strings.firstSlotHint, this, bounds.owner.posX + 32, bounds.owner.posY, 100);
                    } else {
                        this.popup = placeCardFromCell(bounds, this, this.offers[0]);
                    }
                    break;
                case 1002:
                    selectCell(bounds.owner, bounds.owner.hoverIndex);
                    if (this.offers[1] == null) {
                        this.popup = placeSprite(Strings.secondSlotHint, this, bounds.owner.posX + 32, bounds.owner.posY, 100);
                    } else {
                        this.popup = placeCardFromCell(bounds, this, this.offers[1]);
                    }
                    break;
                case 1003:
                    selectCell(bounds.owner, bounds.owner.hoverIndex);
                    if (this.offers[2] == null) {
                        this.popup = placeSprite(Strings.materialSlotHint, this, bounds.owner.posX + 32, bounds.owner.posY, 100);
                    } else {
                        this.popup = placeCardFromCell(bounds, this, this.offers[2]);
                    }
                    break;
                case 2001:
                    // The confirmation answer runs every check again, this time with askConfirm
                    // false, which sends the packet.
                    submitTrade(false);
            }
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector events = super.buildAreas();
        if (getSelectedIndex() == 0) {
            for (int i = 0; i < this.slotButtons2.length; i++) {
                events.addElement(this.slotButtons2[i].createEntry(i + 1001, this));
            }
        }
        return events;
    }

    @Override
    public final void selectTab(int idx) {
        super.selectTab(idx);
        // A locked trade is reset on any tab change: the lock is cleared and the slots are emptied
        // directly, without the write-back that onStart performs.
        if (this.locked) {
            this.locked = false;
            for (int i = 0; i < this.offers.length; i++) {
                this.offers[i] = null;
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        for (int i = 0; i < this.offers.length; i++) {
            if (this.offers[i] != null) {
                // tradeLimit selects the hero's equipment array and sortKey the index in it, and
                // the stack is written back there.
                Hero.getInstance().getEquipSlots(this.offers[i].tradeLimit)[this.offers[i].sortKey] = this.offers[i];
                this.offers[i] = null;
            }
        }
    }

    @Override
    public final void refreshItems() {
        // items is sized to the whole inventory and filled from the front with equipable stacks
        // only. For example, 20 cells with 5 equipable stacks give 5 entries followed by 15 nulls.
        this.items = new ItemStack[Hero.getInstance().inventory.length];
        int count = 0;
        for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if ((Hero.getInstance().inventory[i] != null) && (Hero.getInstance().inventory[i].isEquipable())) {
                this.items[(count++)] = Hero.getInstance().inventory[i];
            }
        }
    }
}
