/*
 * Shows an item offer form on the page at getLastIndex() - 1 of a dialog with three labels. The
 * form has name and price fields, quantityField (whose text is sent as the description), an amount
 * box and a single item slot. Confirming (area 1) checks the amount against hero strength and the
 * text fields, then sends packet 87. Tapping the slot (area 2000) opens either a prompt or the
 * item's card. The chosen stack is held in selectedItem; onStart writes it back to its hero
 * inventory index, while createGrids only clears the form.
 */
package com.game.ui;

import com.app.ui.Button2;
import com.game.itemmenu.StatusLabel;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;

import java.util.Vector;

public class OfferDialog extends InventoryScreen {
    /**
     * True only from a tap on the item slot until the next tap on any area; paint passes it when
     * drawing the slot frame.
     */
    private boolean offerPending;
    public Button2 nameField;
    public Button2 priceField;
    /**
     * Its value is the offered amount, which is checked against hero strength and sent in the
     * packet.
     */
    private StatusLabel amountBox;
    private Button2 quantityField;
    /**
     * A one-cell, 28 px area at (210, height - 77) that serves as the item slot. It is registered
     * as area 2000, and paint draws selectedItem at its position.
     */
    private ScrollArea confirmButton;
    /**
     * Stack picked for the offer. Its sortKey is its index in the hero inventory, used both for
     * sending and for writing it back.
     */
    public ItemStack selectedItem;
    
    public OfferDialog(ScreenHost screens, String[] stringBuffers) {
        super(screens, stringBuffers);
        this.ready = false;
        this.positionPage(299, 212);
        // Definition -1000 only carries the three labels passed to setModel.
        Definition tabGrps = new Definition(-1000);
        tabGrps.labels = new String[3];
        for (int i = 0; i <= 0; ++i) {
            tabGrps.labels[0] = stringBuffers[0];
        }
        tabGrps.labels[1] = Strings.offerTabLabel;
        tabGrps.labels[2] = Strings.offerTitle;
        this.setModel(tabGrps, 88, 3);
        // Every form widget goes to index getLastIndex() - 1, the same index that paint, update
        // and buildAreas test. Only closeButton goes to the last index.
        this.nameField = this.addMenuItem(65, this.getRowHeight() + 5, 175, "", this, 0);
        // Name and price each accept up to 26 characters, with initialText set to a hint string.
        this.nameField.maxLength = 26;
        this.nameField.initialText = Strings.offerNameHint;
        this.nameField.setSize(175, 21);
        this.addItem(this.nameField, this.getLastIndex() - 1);
        this.priceField = this.addMenuItem(65, this.getRowHeight() + 30, 175, "", this, 0);
        this.priceField.maxLength = 26;
        this.priceField.setText("");
        this.priceField.initialText = Strings.offerPriceHint;
        this.priceField.setSize(175, 21);
        this.addItem(this.priceField, this.getLastIndex() - 1);
        this.quantityField = this.addMenuItem(65, this.getRowHeight() + 55, 174, Strings.offerQuantityText, this, 3);
        this.addItem(this.quantityField, this.getLastIndex() - 1);
        this.addItem(this.closeButton, this.getLastIndex());
        this.amountBox = new StatusLabel(65, this.height - 77, 92, "", this, 0, 2, 0);
        this.amountBox.setText("");
        this.addItem(this.amountBox, this.getLastIndex() - 1);
        // The buttons with ids 0 and 1 match cases 0 and 1 in onAreaSelected. Close sits 66 px
        // right of confirm, both 33 px above the bottom edge.
        this.addItem(this.addButton(this.width - 70, this.height - 33, Strings.closeLabel, this, 0, -8), this.getLastIndex() - 1);
        this.addItem(this.addButton(this.width - 136, this.height - 33, Strings.confirmLabel, this, 1, -8), this.getLastIndex() - 1);
        this.confirmButton = new ScrollArea((byte) 1, 210, this.height - 77, 28, 28, 28, 1);
    }
    
    @Override
    public void update() {
        super.update();
        // The item slot tracks its position only while the form page is selected.
        if (this.getSelectedIndex() == this.getLastIndex() - 1) {
            this.confirmButton.updatePosition();
        }
    }
    
    @Override
    public void handleKey(int keyCode) {
    }
    
    @Override
    public void paint(CanvasRenderer g) {
        // With no later page, the frame is drawn directly with the offer title instead of the
        // superclass paint; buildAreas drops area 0 in the same case.
        if (this.getLastIndex() <= 0) {
            this.updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.offerTitle, (byte) 2, false);
        } else {
            super.paint(g);
        }
        if (!this.isPending()) {
            if (this.getSelectedIndex() == this.getLastIndex() - 1) {
                FontSet.drawTextLevel(FontSet.first, g, Strings.offerNameLabel, 60, this.getRowHeight() + 14, 1, -6488, -10275328);
                FontSet.drawTextLevel(FontSet.first, g, Strings.offerPriceLabel, 60, this.getRowHeight() + 39, 1, -6488, -10275328);
                FontSet.drawTextLevel(FontSet.first, g, Strings.offerQuantityLabel, 60, this.getRowHeight() + 63, 1, -6488, -10275328);
                FontSet.drawTextLevel(FontSet.first, g, Strings.offerAmountLabel, 60, this.height - 68, 1, -6488, -10275328);
                FontSet.drawTextLevel(FontSet.first, g, Strings.offerItemLabel, 204, this.height - 68, 1, -6488, -10275328);
                FontSet.drawTextLevel(FontSet.first, g, Strings.offerCostLabel, 60, this.height - 28, 1, -6488, -10275328);
                FontSet.drawTextLevel(FontSet.first, g, "1.000", 65, this.height - 28, 0, -3089954, -16777216);
                this.drawTitle(g, 65, this.height - 28, "1.000", (byte) 1);
                // The second fee line appears only when the amount is above zero.
                if (this.amountBox.getValue() > 0) {
                    FontSet.drawTextLevel(FontSet.first, g, "1%", 65, this.height - 11, 0, -3089954, -16777216);
                    this.drawTitle(g, 65, this.height - 11, "1%", (byte) 0);
                }
                this.drawEntityFrame(g, this.confirmButton.posX, this.confirmButton.posY, this.selectedItem, this.offerPending);
            }
        }
    }
    
    @Override
    public void onAreaSelected(Bounds rect, int px, int py) {
        // Cleared on every tap, so the slot highlight lasts only until the next area is selected.
        this.offerPending = false;
        // Area 0 on the last page first returns selectedItem to the hero through onStart.
        if (this.getSelectedIndex() == this.getLastIndex() && rect.type == 0) {
            this.onStart();
        }
        super.onAreaSelected(rect, px, py);
        if (this.getSelectedIndex() == this.getLastIndex() - 1) {
            new StringBuilder().append(rect.type);
            Util.logState();
            switch (rect.type) {
                case 2000: {
                    this.offerPending = true;
                    if (this.selectedItem == null) {
                        // With no item chosen, a prompt is placed 30 px right of the slot.
                        // Otherwise the item's card is placed 32 px right of the tapped area's
                        // owner.
                        this.popup = placeSprite(Strings.offerSelectItemPrompt, this, this.confirmButton.posX + 30, this.confirmButton.posY, 30);
                        break;
                    }
                    this.popup = placeCard(this, rect.owner.posX + 32, rect.owner.posY, 28, this.selectedItem);
                    break;
                }
                // The amount is checked against strength before any text is read. Each failed
                // check shows a red banner and returns without sending.
                case 1: {
                    try {
                        // For example, an amount of 5 with strength 3 shows the not-enough banner
                        // and sends nothing.
                        int offerCount = this.amountBox.getValue();
                        ScreenHost manager;
                        if (Hero.getInstance().strength < offerCount) {
                            manager = GameApp.getInstance().getScreenHost();
                            manager.showBannerLevel(Strings.offerNotEnoughMessage, -65536);
                            return;
                        }
                        String name = this.nameField.getText().trim();
                        // A blank name falls back to the default name, so an empty name field
                        // alone does not block the offer.
                        if (name == null || name.equals("")) {
                            name = Strings.offerDefaultName;
                        }
                        String price = this.priceField.getText().trim();
                        String description = this.quantityField.getText().trim();
                        if (name.length() <= 0) {
                            manager = GameApp.getInstance().getScreenHost();
                            manager.showBannerLevel(Strings.offerNoNameMessage, -65536);
                            return;
                        }
                        if (price.length() <= 0) {
                            manager = GameApp.getInstance().getScreenHost();
                            manager.showBannerLevel(Strings.offerNoPriceMessage, -65536);
                            return;
                        }
                        // Fields go in the order price, name, description, amount, then the item's
                        // sortKey, or -1 when no item is chosen.
                        Packet packet = new Packet((byte) 87);
                        packet.writeString(price);
                        packet.writeString(name);
                        packet.writeString(description);
                        packet.writeInt(offerCount);
                        if (this.selectedItem == null) {
                            packet.writeInt(-1);
                        } else {
                            packet.writeInt(this.selectedItem.sortKey);
                        }
                        packet.send();
                        break;
                    }
                    catch (Exception e) {
                        // Any exception is logged and the method returns at once.
                        Util.logError();
                        return;
                    }
                }
                case 0: {
                    // Area 0 is the close button added in the constructor.
                    this.returnToMenu();
                    break;
                }
            }
        }
    }
    
    @Override
    public Vector buildAreas() {
        Vector vector = super.buildAreas();
        if (this.getLastIndex() <= 0) {
            // Drops the first area when there is no later page, matching the simpler frame that
            // paint draws in that case.
            vector.removeElementAt(0);
        }
        if (this.getSelectedIndex() == this.getLastIndex() - 1) {
            vector.add(this.confirmButton.createEntry(2000, this));
            // Area 2001 starts at the screen origin and spans twice screenWidth wide and screenHeight plus
            // twice posY tall, so it covers the screen around the dialog. No case here handles it,
            // so a tap on it only resets offerPending and reaches the superclass.
            vector.add(new Bounds(2001, -this.posX, -this.posY, GameApp.getInstance().screenWidth << 1, GameApp.getInstance().screenHeight + (this.posY << 1), null, this));
        }
        return vector;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Puts the chosen stack back at its sortKey index in the hero inventory and clears the
        // field, so leaving the dialog does not drop the stack.
        if (this.selectedItem != null) {
            Hero.getInstance().inventory[this.selectedItem.sortKey] = this.selectedItem;
            this.selectedItem = null;
        }
    }
    
    public final void createGrids() {
        // Unlike onStart, this drops selectedItem without writing it back to the hero
        // inventory.
        this.priceField.setText("");
        this.nameField.setText("");
        this.quantityField.setText("");
        this.amountBox.setText("");
        this.selectedItem = null;
    }
}
