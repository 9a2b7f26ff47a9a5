/*
 * Shows the hero's inventory in a 9-column grid, rings in a one-column grid, four stat boxes and a
 * slot count, all on the last tab of a tab screen whose earlier tabs take caller-supplied titles.
 * The constructor builds the tab model, the grids and the boxes, then reports the filled-slot
 * count in packet -56. Each frame, update rebuilds the grids if the hero's arrays changed length.
 * buildAreas registers hit areas of types 5001 to 5006 only while the last tab is selected, and
 * onAreaSelected answers those types. showItemMenu numbers its options from 30000 so that
 * dispatchEvent can turn a pick into packet -25.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.TabScreen;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

public class InventoryScreen extends TabScreen {

   /**
    * Four stat boxes; buildAreas gives box i the hit type 5003 + i.
    */
   private ScrollArea buttons[] = new ScrollArea[4];
   /**
    * Index 0 is the inventory grid and index 1 is the ring grid; setHoverIndex clears the
    * highlight on both before setting one.
    */
   private GridScrollArea grids[] = new GridScrollArea[2];
   /**
    * 0 after a pick in the inventory grid, 1 after a pick in the ring grid; read through getMode.
    */
   private int mode;
   /**
    * Points at the hero's inventory array itself. refreshItems re-points it, and update compares
    * its length with the hero's current array.
    */
   public ItemStack items[] = Hero.getInstance().inventory;
   public Button closeButton;

   /** The tab titles a server message opens a screen with: their count, then each title. */
   static String[] readLabels(Packet packet) {
      try {
         String[] labels = new String[packet.readByte()];
         for (int i = 0; i < labels.length; i++) {
            labels[i] = packet.readString();
         }
         return labels;
      } catch (Exception e) {
         Util.logError();
         return null;
      }
   }

   /**
    * Caller titles come first and the inventory title last, so the inventory tab is always at
    * getLastIndex(); e.g. {"Bag"} becomes {"Bag", inventoryTitle} with last index 1.
    */
   public InventoryScreen(ScreenHost host, String buttonLabels[]) {
      super(host);
      ready = false;
      positionPage(299, 212);

      Definition def = new Definition(-1000);
      if (buttonLabels == null) {
         def.labels = new String[]{Strings.inventoryTitle};
      } else {
         def.labels = new String[buttonLabels.length + 1];
         for (int i = 0; i < buttonLabels.length; i++) {
            def.labels[i] = buttonLabels[i];
         }
         def.labels[buttonLabels.length] = Strings.inventoryTitle;
      }
      setModel(def, 88, 3);
      // The tidy button (C117 [0]: the server packs the inventory, S105) is attached to the last tab, which is the inventory tab.
      closeButton = addButton(width - 70, height - 33, Strings.bagActionLabel, this, 0, -8);
      // The button is attached to the last tab only, so it shows only with the inventory.
      addItem(closeButton, getLastIndex());
      // items must be set before createGrids, because the inventory grid's row count is derived
      // from items.length.
      refreshItems();
      createGrids();
      // Four currency boxes in a 2x2 layout at x 103/199 and y +99/+123. buildAreas gives them types
      // 5003 to 5006.
      buttons[0] = new ScrollArea((byte) 0, 103, getRowHeight() + 99, 92, 20, 92, 1);
      buttons[1] = new ScrollArea((byte) 0, 103, getRowHeight() + 123, 92, 20, 92, 1);
      buttons[2] = new ScrollArea((byte) 0, 199, getRowHeight() + 99, 92, 20, 92, 1);
      buttons[3] = new ScrollArea((byte) 0, 199, getRowHeight() + 123, 92, 20, 92, 1);
      // Opens whichever tab the model's flags value names.
      selectTab(def.flags);
      // Counts the non-null slots and sends the count; a failed send is swallowed so that it
      // cannot abort construction.
      int itemCount = 0;
      try {
         for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null) {
               itemCount++;
            }
         }
         Packet p = new Packet((byte) -56);
         p.writeInt(itemCount);
         p.send();
      } catch (Exception ee) {
      }
   }

   /**
    * Both grids lose their highlight first, so at most one grid cell is highlighted even when the
    * picked area is a stat box.
    */
   private void setHoverIndex(ScrollArea area, int index) {
      for (int i = 0; i < grids.length; i++) {
         grids[i].hoverIndex = -1;
      }
      area.hoverIndex = index;
   }

   /**
    * The inventory grid has 9 columns and Util.ceilDiv(items.length, 9) rows; paint stops at
    * items.length, so spare cells in the last row stay blank. The ring grid has one column and one
    * row per ring.
    */
   private void createGrids() {
      grids[0] = new GridScrollArea((byte) 1, 7, getRowHeight() + 3, 288, 96, 32, Util.ceilDiv(items.length, 9), 9);
      grids[1] = new GridScrollArea((byte) 0, 7, getRowHeight()+115, 96, 32, 32, Util.ceilDiv(Hero.getInstance().rings.length, 1), 1);
   }

   @Override
   public void update() {
      super.update();
      // Rebuilds the grids whenever the inventory or ring array length no longer matches the
      // grids.
      if (items.length != Hero.getInstance().inventory.length
              || grids[1].count * grids[1].visibleColumns != Hero.getInstance().rings.length) {
         refreshItems();
         createGrids();
      }
      // Grid positions only advance while the inventory tab is shown.
      if (getSelectedIndex() == getLastIndex()) {
         for (int i = 0; i < grids.length; i++) {
            grids[i].updatePosition();
         }
      }
   }

   /**
    * Keys do nothing on this screen.
    */
   @Override
   public void handleKey(int key) {
   }

   @Override
   public void dispatchEvent(int eventId, Object src, Panel2 target) {
      // menu options of the item menu are numbered from 30000
      if (eventId >= 30000) {
         try {
            // src is expected to be the menu Definition; the packet carries its kind, the option
            // index (e.g. event 30002 gives 2) and its target. A failed cast or send is logged.
            Definition def = (Definition) src;
            Packet p = new Packet((byte) -25);
            p.writeInt(def.kind);
            p.writeByte(eventId - 30000);
            p.writeByte(def.target);
            p.send();
         } catch (Exception ee) {
            Util.logError();
         }
      }
   }

   @Override
   public void paint(CanvasRenderer g) {
      // With only the inventory tab there is no tab strip, so a plain titled frame is drawn
      // instead.
      if (getLastIndex() <= 0) {
         updateAndDraw(g, posX, posY, width, height, Strings.inventoryTitle, (byte) 2, false);
      } else {
         super.paint(g);
      }
      // Nothing inside the frame is drawn while the screen is pending.
      if(isPending()) return;

      if (getSelectedIndex() == getLastIndex()) {
         renderTo(g, grids[0]);
         // trueItems gathers the non-null stacks of the shown array and portalItems those of the
         // hero's live inventory, so stacks the hero holds that are missing from the shown list
         // can be found.
         Vector trueItems = new Vector(), portalItems=new Vector();
         for (int i = 0; i < grids[0].count; i++) {
            for (int j = 0; j < grids[0].visibleColumns; j++) {
               // Row-major cell index: row 2, column 3 gives 9 * 2 + 3 = 21.
               int index = grids[0].visibleColumns * i + j;
               // Stops at the end of the array; every later row then breaks at once.
               if (index >= items.length) break;
               ItemStack stack = items[index];
               if(stack!=null) trueItems.add(stack);
               ItemStack held = Hero.getInstance().inventory[index];
               if(held!=null) portalItems.add(held);
               // Stacks are collected from every row, but only rows scrolled into view are drawn.
               if(grids[0].isIndexVisible(i))
                 drawEntityFrame(g,
                         grids[0].cellSize * j, grids[0].cellSize * i, stack, index == grids[0].hoverIndex);
            }
         }
         // hero items missing from the shown list fill the empty slots
         portalItems.removeAll(trueItems);
         for (int i = 0; i < grids[0].count; i++) {
            for (int j = 0; j < grids[0].visibleColumns; j++) {
               ItemStack stack;
               int index = grids[0].visibleColumns * i + j;
               if (index >= items.length) break;
               // Occupied cells keep their own stack; only empty ones take a leftover hero stack,
               // taken in order.
               if(items[index]!=null) continue;
               if (portalItems.size()>0) {
                  stack = (ItemStack)portalItems.remove(0);
                  if(grids[0].isIndexVisible(i)) {
                     drawEntityFrame(g,
                             grids[0].cellSize * j, grids[0].cellSize * i, stack, index == grids[0].hoverIndex);
                     // The glyph overlay sets these borrowed stacks apart from the ones really in
                     // that slot.
                     PixmapUtils.drawScaledGlyph(g, -23, 0, grids[0].cellSize * j+2, grids[0].cellSize * i+2, 25, 25);
                  }
               }
            }
         }
         renderTo(g, grids[1]);
         // The ring grid has one column, so the index count * i + j reduces to the row j.
         for (int i = 0; i < grids[1].visibleColumns; i++) {
            for (int j = 0; j < grids[1].count; j++) {
               if(grids[1].isIndexVisible(j))
               drawEntityIndexed(g, j*grids[1].cellSize, i * grids[1].cellSize, Hero.getInstance().rings[grids[1].count * i + j], ((grids[1].count * i + j) == grids[1].hoverIndex), 54);
            }
         }
         // Resets the origin, then offsets into the content area so the text and bars below use
         // panel coordinates. A bar at x 99 plus the 4-pixel offset lands at x 103, where the
         // first stat box sits.
         paintOrigin(g);
         applyOffset(g, posX + 4, posY + getRowHeight());
         g.setSolidColor(0x4C8399);
         int itemCount = 0;
         for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null) {
               itemCount++;
            }
         }
         
         // Reads e.g. "label 12/40" when 12 of 40 slots hold a stack.
         FontSet.drawTextLevel(FontSet.first, g, Strings.slotsLabel + " " + itemCount + "/" + Hero.getInstance().inventory.length, 5, 105, 0, -1, -16777216);
         
         TileCache.drawBar(g, 26, 27, 99, 99, 93, 21);
         TileCache.drawBar(g, 26, 27, 99, 99 + 24, 93, 21);
         TileCache.drawBar(g, 26, 27, 195, 99, 93, 21);
         TileCache.drawBar(g, 26, 27, 195, 99 + 24, 93, 21);

         // The kinds 0 to 3 are drawn at top-left, bottom-left, top-right and bottom-right;
         // ItemRow's costKind uses the same values for strength, vitality, agility and luck.
         drawTitle(g, 99, 99+10, "", (byte) 0);
         drawTitle(g, 99, 99+34, "", (byte) 2);
         drawTitle(g, 195, 99+10, "", (byte) 1);
         drawTitle(g, 195, 99+35, "", (byte) 3);

         // Strength and agility sit on the top row, vitality and luck on the bottom, in the same
         // boxes whose hints onAreaSelected shows for types 5003 to 5006.
         FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(Hero.getInstance().strength), 129, 99+10, 20, -3089954, -16777216);
         FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(Hero.getInstance().agility), 199+26, 99+10, 20, -3089954, -16777216);
         FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(Hero.getInstance().vitality), 129, 123+10, 20, -2560, -16777216);
         FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(Hero.getInstance().luck), 199+26, 123+10, 20, -2560, -16777216);
     }
   }

   /**
    * Splits options on ";" and gives option i the event value 30000 + i; e.g. "Use;Drop" yields
    * 30000 and 30001. The stack's sortKey is used as its cell index.
    */
   public final void showItemMenu(ItemStack stack, String options) {
      Definition def = new Definition(stack.sortKey);
      String opt[] = Util.split(options, ";");
      def.labels = new String[opt.length];
      def.values = new short[def.labels.length];
      for (int i = 0; i < opt.length; i++) {
         def.labels[i] = opt[i];
         def.values[i] = (short) (30000 + i);
      }
      GridScrollArea area = grids[0];
      area.hoverIndex = stack.sortKey;
      // An index outside the grid gives no menu, although hoverIndex has already been changed.
      if(area.hoverIndex<0 || area.hoverIndex>=area.count*area.visibleColumns) return;
      area.clampIndex();
               // In a vertical grid the column is index % columns and the row is index / columns
               // minus the scroll offset; e.g. index 20 with 9 columns scrolled one row gives x 2,
               // y 1.
               int x=area.hoverIndex%area.visibleColumns, y=(area.hoverIndex/area.visibleColumns)-(area.index>=0?area.index:0);
               if(area.orientation==0){
                     x=area.hoverIndex%area.count-(area.index>=0?area.index:0);
                     y=area.hoverIndex/area.count;
               }
      // The menu opens one cell to the right of the item's cell.
      this.selected = placeIcon(this, area.posX + (x) * area.cellSize + area.cellSize, area.posY + (y) * area.cellSize, def);
   }

   @Override
   public void onAreaSelected(Bounds area, int index, int event) {
      super.onAreaSelected(area, index, event);

      // Only the inventory tab responds here, so subclasses can reuse these type numbers on other
      // tabs.
      if (getSelectedIndex() == getLastIndex()) {
         switch (area.type) {
            // Type 0 is the button added in the constructor.
            case 0:
               GameScreen.getInstance();
               GameScreen.sendIntRequest(0);
               break;
            case 5001:
               mode = 0;
               setHoverIndex(area.owner, area.owner.hoverIndex);
               // The bound check is needed because the grid can have more cells than the array has
               // slots.
               if (area.owner.hoverIndex >= 0 && area.owner.hoverIndex < items.length) {
                  this.selected = placeCardFromCell(area, this, items[area.owner.hoverIndex]);
               }
               break;
            case 5002:
               mode = 1;
               setHoverIndex(area.owner, area.owner.hoverIndex);
               if (area.owner.hoverIndex >= 0 && area.owner.hoverIndex < Hero.getInstance().rings.length) {
                  this.selected = placeCardFromCell(area, this, Hero.getInstance().rings[area.owner.hoverIndex]);
               }
               break;
            case 5003:
               setHoverIndex(area.owner, area.owner.hoverIndex);
               if (area.owner.hoverIndex >= 0) {
                  this.selected = placeSprite(Strings.upperStatHints[0], this, area.owner.posX + 30, area.owner.posY, 30);
               }
               // The hint sprite is widened to 60, covering its 30-pixel offset from the box.
               selected.width = 60;
               break;
            case 5004:
               setHoverIndex(area.owner, area.owner.hoverIndex);
               this.selected = placeSprite(Strings.lowerStatHints[0], this, area.owner.posX + 30, area.owner.posY, 30);
               selected.width = 60;
               break;
            case 5005:
               setHoverIndex(area.owner, area.owner.hoverIndex);
               this.selected = placeSprite(Strings.upperStatHints[1], this, area.owner.posX + 30, area.owner.posY, 30);
               selected.width = 60;
               break;
            case 5006:
               setHoverIndex(area.owner, area.owner.hoverIndex);
               this.selected = placeSprite(Strings.lowerStatHints[1], this, area.owner.posX + 30, area.owner.posY, 30);
               selected.width = 60;
               break;
         }
      }
   }

   @Override
   public Vector buildAreas() {
      Vector areas = super.buildAreas();
      // With only the inventory tab, the first inherited area is dropped, matching paint, which
      // then draws no tab strip.
      if(getLastIndex()<=0) areas.removeElementAt(0);
      if (getSelectedIndex() == getLastIndex()) {
         areas.addElement(grids[0].createEntry(5001, this));
         areas.addElement(grids[1].createEntry(5002, this));
         for (int i = 0; i < buttons.length; i++) {
            // Button i gets type 5003 + i, which onAreaSelected names by its currency.
            areas.addElement(buttons[i].createEntry(5003 + i, this));
         }        
      }
      return areas;
   }

   /**
    * Highlights one inventory cell and clears any ring highlight.
    */
   public final void setSelected(int index) {
      setHoverIndex(grids[0], index);
   }

   public int getMode() {
      return mode;
   }

   /**
    * Re-points items at the hero's current inventory array; update calls it when the lengths
    * differ.
    */
   public void refreshItems() {
      items = Hero.getInstance().inventory;
   }
}
