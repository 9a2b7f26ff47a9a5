/*
 * Small dialog for choosing a quantity of one item. The field starts at 1, areas 1001 and 1002
 * step it down and up, and area 1003 closes the dialog and sends the item's sortKey with the
 * quantity as packet 118.
 */
package com.game.ui;

import com.g.entity.ItemStack;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.app.ui.Button;
import com.app.ui.Button2;

import java.util.Vector;

public final class QuantityDialog extends SimpleScreen {
   private ItemStack item;
   private Button2 quantityField;

   public QuantityDialog(ScreenHost host, ItemStack item) {
      this.layer = 2;
      this.content = host;
      this.item = item;
      this.ready = false;
      this.positionPage(180, 120);
      this.quantityField = this.addMenuItem(54, 43, 60, "", this, 2);
      this.quantityField.kind = 2;
      this.quantityField.setText("1");
      this.paint(this.quantityField);
      // These are the decrement (1001) and increment (1002) buttons handled in onAreaSelected.
      this.addButton(119, 46, "", this, 1001, 58);
      this.addButton(140, 46, "", this, 1002, 57);
      // Confirm raises area 1003. Cancel uses -7, which onAreaSelected does not handle.
      Button confirmButton = this.createLabel(Strings.confirmLabel, 1003);
      confirmButton.setType(-8);
      // From their default spots, confirm moves 27 pixels left and cancel 40 pixels right, pulling
      // the two labels apart.
      confirmButton.setPosition(confirmButton.posX - 27, confirmButton.posY);
      Button cancelButton = this.createLabel(Strings.cancelLabel, -7);
      cancelButton.setType(-8);
      cancelButton.setPosition(cancelButton.posX + 40, cancelButton.posY);
   }

   @Override
   public final void update() {
   }

   @Override
   public final void handleKey(int key) {
   }

   @Override
   public final void handleCommand(int command, Object data) {
   }

   @Override
   public final void dispatchEvent(int event, Object data, Panel2 source) {
   }

   @Override
   public final void paint(CanvasRenderer renderer) {
      this.drawPanelFrame(renderer, 0, 0, this.width, this.height, 80, 55, 56);
      FontSet.drawTextLevel(FontSet.fourth, renderer, Strings.quantityTitle, 9, 20, 0, -1, -16777216);
      FontSet.drawTextLevel(FontSet.first, renderer, Strings.quantityPrompt, 9, 55, 0, -10831436, -16777216);
   }

   @Override
   public final void onAreaSelected(Bounds area, int x, int y) {
      switch(area.type) {
      case 1001:
         // The quantity never goes below one.
         int quantity = this.quantityField.getValue() - 1;
         // Stepping down from 1 gives 0, which is raised back to 1. The increment branch sets no
         // upper bound.
         if (quantity <= 0) {
            quantity = 1;
         }

         this.quantityField.setValue(quantity);
         return;
      case 1002:
         this.quantityField.setValue(this.quantityField.getValue() + 1);
         return;
      case 1003:
         // The dialog closes before sending, so a failed send only logs an error.
         this.returnToMenu();
         byte command = 118;

         try {
            Packet packet;
            (packet = new Packet(command)).writeInt(this.item.sortKey);
            packet.writeInt(this.quantityField.getValue());
            packet.send();
            return;
         } catch (Exception e) {
            Util.logError();
         }
      default:
      }
   }

   /**
    * Returns one area of type 0 covering the whole dialog. Type 0 matches no case in
    * onAreaSelected.
    */
   @Override
   public final Vector buildAreas() {
      super.buildAreas();
      Vector areas;
      (areas = new Vector()).addElement(new Bounds(0, 0, 0, this.width, this.height, this.background, this));
      return areas;
   }

   @Override
   public final int getRowHeight() {
      return 5;
   }
}
