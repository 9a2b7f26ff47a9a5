/*
 * Runs a market on top of an inventory screen. Page 0 shows a tab strip with a buy list and sort
 * controls on tab 0, and a sell form with a second list on tab 1. Other pages show inventory items
 * that can be picked for sale. syncCurrentTab points the shared current* fields at the active
 * tab's rows, buttons and touch slots, and paint, update and buildAreas read only those fields.
 * Buy and cancel go through a showChoice dialog whose id, 2000 or 2010, comes back to
 * onAreaSelected before the final packet is sent.
 */
package com.game.ui;

import com.game.itemmenu.StatusLabel;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ListBox;
import com.g.entity.MirrorScrollArea;
import com.g.entity.Notice;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.ui.Button;
import com.app.ui.DropDown;
import com.app.ui.RadioItem;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;

import java.util.Vector;

public final class ProductionPanel extends InventoryScreen {

   /**
    * Notice kept between cancelOffer(true), which opens the 2010 dialog, and the 2010 callback,
    * which passes it to cancelOffer(false).
    */
   private Notice pendingCancel;
   /**
    * Item picked for selling. onStart puts it back into the inventory slot given by its sortKey.
    */
   public ItemStack selectedItem;
   /**
    * Page shown as pageIndex + 1 on the buy tab. Buttons 1012 and 1013 compute their neighbouring
    * pages from it.
    */
   public int pageIndex;
   /**
    * Last touch kind: 1 is a row's buy button, 2 is a row's icon and 3 is the item slot.
    */
   public int lastAction;
   /**
    * Rows of the active tab. currentSlots, currentButtons and currentList.count are indexed by the
    * same row number.
    */
   private Notice[] currentNotices;
   private ScrollArea buyList;
   private ScrollArea sellList;
   private ScrollArea currentList;
   private ScrollArea[] buySlots;
   private ScrollArea[] sellSlots;
   private ScrollArea[] currentSlots;
   private Button[] buyButtons;
   private Button[] sellButtons;
   private Button[] currentButtons;
   /**
    * Row last tapped, or -1 when none. paint highlights this row's icon frame.
    */
   private int selectedIndex = -1;
   private String[] tabTitles = Strings.marketTabTitles;
   private int[] feeOptions = new int[]{1000, 2000, 3000, 6000, 10000};
   /**
    * Index 0 is the category drop-down sent with page requests. Index 1 is the fee drop-down,
    * whose flags index feeOptions.
    */
   private DropDown[] dropDowns = new DropDown[2];
   private TabBar tabs;
   private ListBox sortOptions;
   private ScrollArea itemSlot;
   private StatusLabel quantityInput;


   @Override
   public final void onAreaSelected(Bounds bounds, int x, int y) {
      // On the last page, a tap on a type 0 area calls onStart first, which returns any picked
      // item to the inventory.
      if(this.getSelectedIndex() == this.getLastIndex() && bounds.type == 0) {
         this.onStart();
      }

      super.onAreaSelected(bounds, x, y);
      if(this.getSelectedIndex() == 0) {
         // 2000 is the confirm id that buyOffer passes to showChoice. It must be handled before
         // selectedIndex is cleared below, because it indexes the row that was confirmed.
         if(bounds.type == 2000) {
            this.buyOffer(false, this.currentNotices[this.selectedIndex]);
         }

         int color = -1;
         // Each tap clears the row selection, and only the row id ranges below set it again.
         this.selectedIndex = -1;
         // 7000 + row: buy button of a row, 8000 + row: item icon of a row
         if(bounds.type >= 7000 && bounds.type < 8000) {
            this.lastAction = 1;
            this.selectedIndex = bounds.type - 7000;
            this.buyOffer(true, this.currentNotices[this.selectedIndex]);
         } else if(bounds.type >= 8000 && bounds.type < 9000) {
            this.lastAction = 2;
            this.selectedIndex = bounds.type - 8000;
            // With a button at x 164 in the list, the card is placed at list x plus 33, that is
            // 164 - 161 + 30. Its y is shifted up by the list's scroll offset so that it follows
            // the scrolled row.
            this.selected = placeCard(this, this.currentList.posX + this.currentButtons[this.selectedIndex].posX - 161 + 30, this.currentList.posY + this.currentButtons[this.selectedIndex].posY - this.currentList.offset - 4, 28, this.currentNotices[this.selectedIndex].owner);
         }

         int type = bounds.type;
         // 2010 is the cancel confirmation opened by cancelOffer, and the else branch below
         // handles it.
         if(type != 2010) {
            switch(type) {
            case 1001:
               // 1001 is the tab strip's id, and hoverIndex is the tab touched. After switching
               // tabs, the current* fields must be resynced.
               if(bounds.owner.hoverIndex >= 0) {
                  this.tabs.select(bounds.owner.hoverIndex);
                  this.syncCurrentTab();
                  return;
               }
               break;
            case 1002:
               this.lastAction = 3;
               // With nothing picked, the screen moves to page 1, the inventory page, so the
               // player can choose an item.
               if(this.selectedItem == null) {
                  this.selectTab(1);
                  GameApp.getInstance().getScreenHost().showMessage(Strings.noItemSelectedText, -1);
                  return;
               }

               this.selected = placeCard(this, bounds.owner.posX + 32, bounds.owner.posY, 28, this.selectedItem);
               return;
            default:
               switch(type) {
               case 1010:
                  try {
                     ScreenHost host;
                     String message;
                     if(this.selectedItem == null) {
                        this.selectTab(1);
                        host = GameApp.getInstance().getScreenHost();
                        message = Strings.noItemSelectedText;
                     } else {
                        // The quantity must be positive before the fee is checked, so a zero or
                        // negative value only shows a message.
                        int quantity = this.quantityInput.getValue();
                        color = -65536;
                        if(quantity <= 0) {
                           host = GameApp.getInstance().getScreenHost();
                           message = Strings.invalidQuantityText;
                        } else {
                           // The flags of dropDowns[1] index feeOptions, so its labels must stay
                           // five long. For example, index 2 means a fee of 3000, checked against
                           // Hero.agility.
                           int fee = this.feeOptions[this.dropDowns[1].model.flags];
                           if(Hero.getInstance().agility >= fee) {
                              // Packet 99 carries the item's sortKey as a short, the fee index as
                              // a byte and the quantity as an int.
                              Packet packet = new Packet((byte)99);
                              packet.writeShort(this.selectedItem.sortKey);
                              packet.writeByte(this.dropDowns[1].model.flags);
                              packet.writeInt(this.quantityInput.getValue());
                              packet.send();
                              return;
                           }

                           host = GameApp.getInstance().getScreenHost();
                           message = Strings.notEnoughFeeText;
                        }
                     }

                     host.showMessage(message, color);
                     return;
                  } catch (Exception e) {
                     Util.logError();
                     return;
                  }
               case 1011:
                  this.pageIndex = 0;
                  this.sendPageIndex(0);
                  return;
               case 1012:
                  // Previous page is clamped at zero, so on page 0 it requests page 0 again.
                  int previous = this.pageIndex - 1;
                  this.sendPageIndex(previous < 0 ? 0 : previous);
                  return;
               case 1013:
                  this.sendPageIndex(this.pageIndex + 1);
                  return;
               case 1014:
                  // 32767, the largest short, asks for the last page.
                  this.sendPageIndex(32767);
                  return;
               default:
                  return;
               }
            }
         } else {
            // The 2010 dialog was confirmed, so the stored notice is sent for cancellation.
            this.cancelOffer(false, this.pendingCancel);
         }
      }

   }

   @Override
   public final void selectTab(int page) {
      super.selectTab(page);
      // When page 0 becomes visible, the strip reselects its current tab so the tab's own widgets
      // are shown, and the row fields are resynced.
      if(this.tabs != null && this.getSelectedIndex() == 0) {
         this.tabs.select(this.tabs.model.flags);
         this.syncCurrentTab();
      }

   }

   @Override
   public final void update() {
      try {
         super.update();
         // Off page 0, the sellable items are rebuilt every frame, so the inventory view follows
         // changes.
         if(this.getSelectedIndex() != 0) {
            this.refreshItems();
            return;
         }

         this.tabs.update();
         this.currentList.updatePosition();

         for(int i = 0; i < this.currentButtons.length; ++i) {
            this.currentButtons[i].update();
            this.currentSlots[i].updatePosition();
            // A row's button is shown active only while its touch slot reports a touch index.
            if(this.currentSlots[i].touchIndex != -1) {
               this.currentButtons[i].active = true;
            } else {
               this.currentButtons[i].active = false;
            }
         }
      } catch (Exception e) {
         Util.logError();
      }

   }

   @Override
   public final void paint(CanvasRenderer renderer) {
      try {
         super.paint(renderer);
         if(this.isPending()) {
            return;
         }

         if(this.getSelectedIndex() == 0) {
            this.tabs.paint(renderer);
            applyOffset(renderer, this.posX + 4, this.posY + this.getRowHeight() + 22);
            drawPanelFrame(renderer, -3, 0, 100, this.height - 33 - this.getRowHeight() + 10, 4, 55, 56);
            try {
               renderTo(renderer, this.currentList);
               renderer.setSolidColor(7049372);
               String heading;
               if(this.tabs.model.flags == 0) {
                  heading = Strings.buyListHeader;
               } else {
                  heading = Strings.sellListHeader;
               }

               FontSet.drawTextLevel(FontSet.second, renderer, heading, 5, -10, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.second, renderer, Strings.middleColumnHeader, 114, -10, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.second, renderer, Strings.rightColumnHeader, 166, -10, 0, -6488, -10275328);
               if(this.tabs.model.flags == 0) {
                  // The page number is drawn only on the buy tab, because paging applies to that
                  // list.
                  FontSet.drawTextLevel(FontSet.last, renderer, "" + (this.pageIndex + 1), 103, 146, 2, -1, -16777216);
               }

               renderTo(renderer, this.currentList);
               for(int i = 0; i < this.currentList.count; ++i) {
                  if(this.currentList.isIndexVisible(i)) {
                     drawPanel(renderer, 2, i * this.currentList.cellSize, this.currentList.width - 4, this.currentList.cellSize - 1, -13, 84, 5, 1, 1);
                     drawEntityFrame(renderer, 5, this.currentList.cellSize * i + 2, this.currentNotices[i].owner, this.selectedIndex == i);
                     FontSet.drawTextLevel(FontSet.first, renderer, this.currentNotices[i].text, 38, this.currentList.cellSize * i + 10, 0, -1, -16777216);
                     FontSet.drawTextLevel(FontSet.first, renderer, Strings.priceLabel + " " + Util.formatNumber(this.currentNotices[i].width), 38, this.currentList.cellSize * i + 23, 0, -3089954, -16777216);
                     // Rows with less than a minute left, including expired rows where the
                     // difference is negative, show the two expiringLabels instead of a formatted
                     // time.
                     int secondsLeft = (int)(this.currentNotices[i].timestamp - Util.now() / 1000L);
                     String timeText;
                     if(secondsLeft >= 60) {
                        FontSet.drawTextLevel(FontSet.first, renderer, Strings.timeLeftLabel, 137, this.currentList.cellSize * i + 9, 2, -6488, -10275328);
                        timeText = Util.formatTime(secondsLeft);
                     } else {
                        FontSet.drawTextLevel(FontSet.first, renderer, Strings.expiringLabels[0], 137, this.currentList.cellSize * i + 9, 2, -6488, -10275328);
                        timeText = Strings.expiringLabels[1];
                     }

                     FontSet.drawTextLevel(FontSet.first, renderer, timeText, 137, this.currentList.cellSize * i + 21, 2, -6488, -10275328);
                     // The origin is moved to the button's corner so the button paints at its
                     // place in the row. The saved origin is then restored so later rows still
                     // draw from the list origin.
                     int originX = renderer.getOffsetX();
                     int originY = renderer.getOffsetY();
                     applyOffset(renderer, this.currentButtons[i].posX + originX, this.currentButtons[i].posY + originY);
                     this.currentButtons[i].paint(renderer);
                     applyOffset(renderer, originX, originY);
                  }
               }

               paintOrigin(renderer);
            } catch (Exception e) {
               Util.logError();
            }

            applyOffset(renderer, this.posX, this.posY);
            // Tab 0 adds the category and sort captions. Tab 1 adds the picked item's frame, the
            // form captions and the fee chosen in dropDowns[1].
            switch(this.tabs.model.flags) {
            case 0:
               applyOffset(renderer, this.posX + 4, this.posY + this.getRowHeight());
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.categoryCaption, 6, 35, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.sortCaption, 6, 72, 0, -6488, -10275328);
               return;
            case 1:
               drawEntityFrame(renderer, this.itemSlot.posX, this.itemSlot.posY, this.selectedItem, false);
               applyOffset(renderer, this.posX + 4, this.posY + this.getRowHeight());
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.priceLabel, 6, 67, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.quantityCaption, 6, 127, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.feeCaption, 6, 167, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.feeNote0, 6, 179, 0, -3089954, -16777216);
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.feeNote1, 6, 191, 0, -3089954, -16777216);
               FontSet.drawTextLevel(FontSet.first, renderer, Util.formatNumber(this.feeOptions[this.dropDowns[1].model.flags]), 26, 167, 0, -3089954, -16777216);
               drawTitle(renderer, 26, 167, Util.formatNumber(this.feeOptions[this.dropDowns[1].model.flags]), (byte)1);
               return;
            default:
               return;
            }
         }
      } catch (Exception e) {
         Util.logError();
      }

   }

   /**
    * Tab 0 uses skillSlots and the buy widgets, and tab 1 uses mapSlots and the sell widgets. The
    * notice array is read from GameScreen at call time, so this must run again after that array is
    * replaced.
    */
   private void syncCurrentTab() {
      if(this.tabs != null) {
         switch(this.tabs.model.flags) {
         case 0:
            this.currentNotices = GameScreen.getInstance().skillSlots;
            this.currentList = this.buyList;
            this.currentSlots = this.buySlots;
            this.currentButtons = this.buyButtons;
            break;
         case 1:
            this.currentNotices = GameScreen.getInstance().mapSlots;
            this.currentList = this.sellList;
            this.currentSlots = this.sellSlots;
            this.currentButtons = this.sellButtons;
            return;
         default:
            return;
         }

      }
   }

   public final void initFirstList() {
      // The list is 136 high with 34-pixel cells, so four rows fit. The row count is fixed at the
      // length of skillSlots seen here.
      this.buyList = new ScrollArea((byte)1, 100, 72, this.width - 104, 136, 34, GameScreen.getInstance().skillSlots.length);
      this.buyButtons = new Button[GameScreen.getInstance().skillSlots.length];
      this.buySlots = new MirrorScrollArea[GameScreen.getInstance().skillSlots.length];

      for(int i = 0; i < GameScreen.getInstance().skillSlots.length; ++i) {
         // All row buttons report id 1000, which dispatchEvent also treats as a page refresh.
         // Touches are told apart through the 7000-range ids that buildAreas assigns.
         this.buyButtons[i] = new Button(164, this.buyList.cellSize * i + 6, "", this, 1000, -5);
         this.buyButtons[i].setSize(26, 20);
         // Each button gets a one-cell mirror of the list, which buildAreas positions and update
         // polls for a touch.
         this.buySlots[i] = new MirrorScrollArea((byte)1, 0, 0, this.buyButtons[i].width, this.buyButtons[i].height, this.buyButtons[i].height, 1, this.buyList);
      }

      this.syncCurrentTab();
   }

   public final void initSecondList() {
      // Same layout as the buy list, sized from mapSlots for the second tab.
      this.sellList = new ScrollArea((byte)1, 100, 72, this.width - 104, 136, 34, GameScreen.getInstance().mapSlots.length);
      this.sellButtons = new Button[GameScreen.getInstance().mapSlots.length];
      this.sellSlots = new MirrorScrollArea[GameScreen.getInstance().mapSlots.length];

      for(int i = 0; i < GameScreen.getInstance().mapSlots.length; ++i) {
         this.sellButtons[i] = new Button(164, this.sellList.cellSize * i + 6, "", this, 1000, -5);
         this.sellButtons[i].setSize(26, 20);
         this.sellSlots[i] = new MirrorScrollArea((byte)1, 0, 0, this.sellButtons[i].width, this.sellButtons[i].height, this.sellButtons[i].height, 1, this.sellList);
      }

      this.syncCurrentTab();
   }

   private void cancelOffer(boolean confirm, Notice notice) {
      try {
         // Stored first, so the 2010 callback cancels the same notice that was confirmed.
         this.pendingCancel = notice;
         if(confirm) {
            GameApp.getInstance().getScreenHost().showChoice(Strings.cancelConfirmText, 2010, this);
            return;
         }

         // Packet -19 identifies the offer only by the notice's timestamp.
         Packet packet = new Packet((byte)-19);
         packet.writeLong(notice.timestamp);
         packet.send();
      } catch (Exception e) {
         Util.logError();
      }

   }

   public final void requestPurchaseSelected(boolean confirm) {
      // Needs a row to be selected, because selectedIndex -1 would fail the array lookup.
      this.cancelOffer(confirm, this.currentNotices[this.selectedIndex]);
   }

   private void buyOffer(boolean confirm, Notice notice) {
      try {
         // notice.width is the price shown in the row. It is checked against Hero.strength
         // both before the dialog and again when the 2000 confirm calls back with confirm set to
         // false.
         if(Hero.getInstance().strength < notice.width) {
            GameApp.getInstance().getScreenHost().showMessage(Strings.notEnoughMoneyText, -65536);
            return;
         }

         if(confirm) {
            GameApp.getInstance().getScreenHost().showChoice(Strings.buyConfirmPrefix + notice.owner.getDefinition().name + Strings.buyConfirmMiddle + notice.width + Strings.buyConfirmSuffix, 2000, this);
            return;
         }

         // Packet 98 identifies the offer by the notice's timestamp alone.
         Packet packet = new Packet((byte)98);
         packet.writeLong(notice.timestamp);
         packet.send();
      } catch (Exception e) {
         Util.logError();
      }

   }

   public final void resetTab(int page) {
      // Page 0 must be visible while tab 1 is selected so the strip can apply it; the screen then
      // returns to the last page.
      this.selectTab(0);
      this.tabs.select(1);
      this.syncCurrentTab();
      this.selectTab(this.getLastIndex());
   }

   private void sendPageIndex(int page) {
      try {
         // Packet 101 carries the category flags as a byte, the sort choice as a byte and the page
         // as a short.
         Packet packet = new Packet((byte)101);
         packet.writeByte(this.dropDowns[0].model.flags);
         packet.writeByte(this.sortOptions.scroll);
         packet.writeShort(page);
         packet.send();
      } catch (Exception e) {
         Util.logError();
      }

   }

   public final void requestPage() {
      try {
         Packet packet = new Packet((byte)101);
         packet.writeByte(this.dropDowns[0].model.flags);
         // Same layout as sendPageIndex, but the sort comes from GameScreen.queueSize and the page
         // from pageIndex.
         packet.writeByte(GameScreen.getInstance().queueSize);
         packet.writeShort(this.pageIndex);
         packet.send();
      } catch (Exception e) {
         Util.logError();
      }

   }

   @Override
   public final Vector buildAreas() {
      Vector areas = super.buildAreas();
      if(this.getSelectedIndex() == 0) {
         for(int i = 0; i < this.currentButtons.length; ++i) {
            int x = this.currentList.posX + this.currentButtons[i].posX;
            int y = this.currentList.posY + this.currentButtons[i].posY - this.currentList.offset;
            // only rows fully inside the visible list get touch areas
            if(Util.contains(this.currentList.posX, this.currentList.posY, this.currentList.posX + this.currentList.width, this.currentList.posY + this.currentList.height, x, y) && Util.contains(this.currentList.posX, this.currentList.posY, this.currentList.posX + this.currentList.width, this.currentList.posY + this.currentList.height, x + this.currentButtons[i].width, y + this.currentButtons[i].height)) {
               // The slot takes the row's on-screen position here, which is what the 7000-range
               // area reports.
               this.currentSlots[i].posX = (short)x;
               this.currentSlots[i].posY = (short)y;
               areas.addElement(new Bounds(i + 7000, this.currentSlots[i].posX, this.currentSlots[i].posY, this.currentSlots[i].posX + this.currentSlots[i].width, this.currentSlots[i].posY + this.currentSlots[i].height, this.currentSlots[i], this));
               int iconX = x - 161;
               int iconY = y - 4;
               // The 8000-range area is a 28 by 28 box for the row's icon.
               areas.addElement(new Bounds(i + 8000, iconX, iconY, iconX + 28, iconY + 28, this.currentList, this));
            }
         }

         areas.addElement(this.tabs.getBounds());
         // 1003 covers the whole list, and the item slot, id 1002, becomes touchable only on tab
         // 1.
         areas.addElement(this.currentList.createEntry(1003, this));
         if(this.tabs.model.flags != 1) {
            return areas;
         }

         areas.addElement(this.itemSlot.createEntry(1002, this));
      }

      return areas;
   }

   public final void requestSelected(boolean confirm) {
      // Always opens the buy confirmation for the selected row, so a row must be selected.
      this.buyOffer(true, this.currentNotices[this.selectedIndex]);
   }

   @Override
   public final void dispatchEvent(int id, Object data, Panel2 source) {
      super.dispatchEvent(id, data, source);
      // Id 1000 is shared by the category drop-down, the sort radio group and the row buttons. Any
      // of them restarts at page 0 with the current sort saved to GameScreen.queueSize.
      if(id != 1000) {
         return;
      }

      this.pageIndex = 0;
      GameScreen.getInstance().queueSize = this.sortOptions.scroll;
      this.requestPage();
   }

   public final int getTabIndex() {
      // 0 is the buy tab and 1 is the sell tab.
      return this.tabs.model.flags;
   }

   @Override
   public final void refreshItems() {
      // Keeps the inventory entries that are non-null, not noted and whose millisLeft is -1,
      // packed at the front in order. For example, [a, null, noted b, c] gives [a, c, null, null].
      this.items = new ItemStack[Hero.getInstance().inventory.length];
      int count = 0;

      for(int i = 0; i < Hero.getInstance().inventory.length; ++i) {
         if(Hero.getInstance().inventory[i] != null && !Hero.getInstance().inventory[i].noted && Hero.getInstance().inventory[i].millisLeft == -1L) {
            this.items[count] = Hero.getInstance().inventory[i];
            ++count;
         }
      }

   }

   public final void clearSelection() {
      this.selectedItem = null;
      this.quantityInput.setText("");
   }

   @Override
   public final void onStart() {
      super.onStart();
      if(this.selectedItem != null) {
         // sortKey serves as the item's inventory index, so the item returns to the slot it came
         // from.
         Hero.getInstance().inventory[this.selectedItem.sortKey] = this.selectedItem;
         this.selectedItem = null;
      }

   }

   public static void sendRefresh() {
      try {
         // Packet 100 has no payload.
         new Packet((byte)100).send();
      } catch (Exception e) {
         Util.logError();
      }

   }

   public final void showFirstTab() {
      this.tabs.select(1);
      this.selectTab(0);
   }

   public ProductionPanel(ScreenHost host) {
      super(host, new String[]{Strings.marketTitle});
      this.setSize(this.width, this.height + 20);
      // Both notice arrays start empty, so the lists built below begin with no rows.
      GameScreen.getInstance().skillSlots = new Notice[0];
      GameScreen.getInstance().mapSlots = new Notice[0];
      this.tabs = new TabBar(new Definition(1001, this.tabTitles), 4, this.getRowHeight(), this.width - 8, 23, 84, this);
      // The strip's widgets belong to page 0, so the inventory page hides them.
      this.tabs.setItems(this.getItems(0));
      this.dropDowns[0] = new DropDown(10, 73, 85, 7, new Definition(1000, GameApp.getInstance().categoryLabels[GameApp.getInstance().levelIndex]), this, 0, true);
      this.tabs.addItem(this.dropDowns[0], 0);
      this.sortOptions = new ListBox(1000, GameScreen.getInstance().queueSize);
      this.tabs.addItem(new RadioItem(10, 111, Strings.sortLabel0, this, this.sortOptions), 0);
      this.tabs.addItem(new RadioItem(10, 130, Strings.sortLabel1, this, this.sortOptions), 0);
      this.tabs.addItem(new RadioItem(10, 149, Strings.sortLabel2, this, this.sortOptions), 0);
      this.tabs.addItem(new RadioItem(10, 168, Strings.sortLabel3, this, this.sortOptions), 0);
      this.tabs.addItem(new RadioItem(10, 187, Strings.sortLabel4, this, this.sortOptions), 0);
      this.tabs.addItem(new RadioItem(10, 206, Strings.sortLabel5, this, this.sortOptions), 0);
      // The paging buttons sit from left to right as first 1011, previous 1012, next 1013 and last
      // 1014.
      Button previousButton = new Button(171, this.height - 33 + 14, "", this, 1012, 286);
      previousButton.imageId = -360;
      this.tabs.addItem(previousButton, 0);
      Button firstButton = new Button(146, this.height - 33 + 14, "", this, 1011, 287);
      firstButton.imageId = -360;
      this.tabs.addItem(firstButton, 0);
      this.tabs.addItem(new Button(218, this.height - 33 + 14, "", this, 1013, 286), 0);
      this.tabs.addItem(new Button(243, this.height - 33 + 14, "", this, 1014, 287), 0);
      // The buy list must exist before the item slot and sell widgets are added, because
      // syncCurrentTab inside it needs tabs.
      this.initFirstList();
      this.itemSlot = new ScrollArea((byte)0, 11, this.getRowHeight() + 32, 28, 28, 28, 1);
      Button sellButton = new Button(45, 64, Strings.sellLabel, this, 1010, 15);
      sellButton.setSize(45, 22);
      this.tabs.addItem(sellButton, 1);
      this.quantityInput = new StatusLabel(10, 105, 80, "", this, 0, 2, 0);
      this.tabs.addItem(this.quantityInput, 1);
      Definition feeDefinition = new Definition(200);
      feeDefinition.labels = Strings.feeLabels;
      feeDefinition.flags = 0;
      // The fee drop-down holds five entries, one per feeOptions value, and starts on index 0.
      this.dropDowns[1] = new DropDown(10, 165, 80, 5, feeDefinition, this, 1, true);
      this.tabs.addItem(this.dropDowns[1], 1);
      this.initSecondList();
      // The strip shows its current tab, page 0 is opened, and the first page plus a refresh are
      // requested.
      this.tabs.select(this.tabs.model.flags);
      this.selectTab(0);
      this.requestPage();
      sendRefresh();
   }

}
