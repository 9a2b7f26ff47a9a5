/*
 * Shows a tabbed grid of item cards, three cells wide and scrolling by row, with one card per
 * entry of GameScreen's candidates list; each card has an avatar, a name, a value line and a
 * button. The constructor maps the opening type to tab labels and a request type for each tab,
 * fills the starting tab through initSlots, then calls createGrids. For a tab with no items,
 * createGrids marks it loading and sends a request through GameScreen. The arrays for every tab
 * are indexed by the selected tab (tabStrip.model.flags), and paint, update and buildAreas skip
 * the grid while that tab is loading.
 */
package com.game.ui;

import com.g.entity.ItemStack;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.GridScrollArea;
import com.g.entity.MirrorScrollArea;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.app.ui.Button;
import com.game.screen.GameScreen;

import java.util.Vector;

public final class ItemGridPanel extends InventoryScreen {
   private String[] window;
   private TabBar tabStrip;
   /**
    * Set by createGrids when it sends a request for a tab and cleared by initSlots when that tab
    * is filled. While it is true, only the tab strip is painted and hit-tested.
    */
   private boolean[] loading;
   /**
    * These are indexed first by tab and then by cell. For one tab, items, linkFields and
    * buttonAreas have the same length, which initSlots takes from the candidates count.
    */
   private ItemStack[][] items;
   private Button[][] linkFields;
   private ScrollArea[][] buttonAreas;
   private GridScrollArea[] gridLists;
   /**
    * Cell pitch in pixels. The viewport shows three by three cells, so it is 288 by 150.
    */
   private int cellWidth = 96;
   private int cellHeight = 50;
   /**
    * Both use -1 for no cell. hoverIndex is the cell whose icon was last touched, and its avatar
    * is drawn highlighted. clickedIndex is the cell whose button opened an ItemRow.
    */
   private int hoverIndex = -1;
   private int clickedIndex = -1;
   /**
    * Request type for each tab. createGrids copies it into type whenever the tab changes.
    */
   private byte[] tabTypes;
   public byte type;

   public ItemGridPanel(ScreenHost host, byte type, String title, int tabIndex) {
      super(host, new String[]{title});
      this.type = type;
      // Five-tab layouts keep 57-pixel tabs, while the two-tab and default cases widen them to 87.
      int tabWidth = 57;
      byte[] types;
      switch(type) {
      case 8:
      case 20:
         // A negative tabIndex selects the fallback labels and opens the first tab.
         if (tabIndex < 0) {
            this.window = Strings.fallbackTabLabels;
            tabIndex = 0;
         } else {
            this.window = Strings.categoryTabLabels;
         }

         // All five tabs send the same type, and createGrids tells them apart by passing the tab
         // number plus one.
         this.tabTypes = new byte[]{type, type, type, type, type};
         break;
      case 18:
      case 19:
      case 30:
      case 37:
      case 38:
         this.window = Strings.groupedTabLabels;
         // Each of the five tabs requests a different type, so opening with 18, 19, 30, 37 or 38
         // shows the same five tabs.
         this.tabTypes = new byte[]{18, 30, 19, 37, 38};
         break;
      default:
         tabWidth = 87;
         break;
      // Each paired case gives two tabs, and each tab keeps one type of the pair.
      case 0:
      case 1:
         this.window = Strings.pairedTabLabels;
         this.tabTypes = new byte[]{0, 1};
         tabWidth = 87;
         break;
      case 2:
      case 3:
         this.window = Strings.pairedTabLabels;
         this.tabTypes = new byte[]{2, 3};
         tabWidth = 87;
         break;
      case 4:
      case 5:
         this.window = Strings.pairedTabLabels;
         types = new byte[]{4, 5};
         this.tabTypes = types;
         tabWidth = 87;
         break;
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
         this.window = Strings.categoryTabLabels;
         types = new byte[]{type, type, type, type, type};
         this.tabTypes = types;
      }

      this.content = host;
      this.ready = false;
      // The strip's Definition id is 1001, the area type that onAreaSelected handles as a tab
      // touch.
      this.tabStrip = new TabBar(new Definition(1001, this.window), 5, this.getRowHeight(), this.width - 8 - 2, 23, tabWidth, this);
      // Every array here is sized by the label count, so tab numbers from the strip index them
      // directly.
      this.loading = new boolean[this.window.length];
      this.items = new ItemStack[this.window.length][];
      this.linkFields = new Button[this.window.length][];
      this.buttonAreas = new ScrollArea[this.window.length][];
      this.gridLists = new GridScrollArea[this.window.length];
      // The tab must be selected first, because initSlots and createGrids both read the selected
      // tab from model.flags.
      this.tabStrip.select(tabIndex);
      // The starting tab is filled from the candidates GameScreen already holds. createGrids then
      // finds its items present and sends no request for it.
      this.initSlots(this.tabStrip.model.flags);
      this.createGrids();
   }

   /**
    * Resets the touch state and switches type to the new tab's request type. It asks for the tab's
    * items only when none are stored yet, so a tab that is already filled keeps its grid.
    */
   private void createGrids() {
      this.clickedIndex = -1;
      this.hoverIndex = -1;
      this.type = this.tabTypes[this.tabStrip.model.flags];
      if (this.items[this.tabStrip.model.flags] == null) {
         this.loading[this.tabStrip.model.flags] = true;
         switch(this.type) {
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
            GameScreen.getInstance();
            // Category types also pass the tab as a 1-based number, so tab 0 sends 1.
            GameScreen.sendCoordinates(this.type, 1 + this.tabStrip.model.flags);
            break;
         default:
            GameScreen.getInstance();
            // Every other type sends only the type value.
            GameScreen.sendValue(this.type);
         }
      }

   }

   @Override
   public final void update() {
      super.update();
      // Grid work runs only on the parent screen's first page. The tab strip is still updated
      // while its tab is loading.
      if (this.getSelectedIndex() == 0) {
         this.tabStrip.update();
         if (!this.loading[this.tabStrip.model.flags]) {
            this.gridLists[this.tabStrip.model.flags].updatePosition();

            for(int i = 0; i < this.linkFields[this.tabStrip.model.flags].length; ++i) {
               this.linkFields[this.tabStrip.model.flags][i].update();
               this.buttonAreas[this.tabStrip.model.flags][i].updatePosition();
               // A button is shown active exactly while its hit area reports a touch, that is,
               // while touchIndex is not -1.
               if (this.buttonAreas[this.tabStrip.model.flags][i].touchIndex != -1) {
                  this.linkFields[this.tabStrip.model.flags][i].active = true;
               } else {
                  this.linkFields[this.tabStrip.model.flags][i].active = false;
               }
            }

            // In mode 3 with type 4 or 5, actionCode chooses the cursor spot. 0 puts it 80 pixels
            // into the panel and 1 puts it 10 pixels in from the top-right corner. The cursor is
            // shown after either branch.
            if (GameScreen.getInstance().mode == 3 && (this.type == 4 || this.type == 5)) {
               if (GameScreen.getInstance().actionCode == 0) {
                  GameApp.getInstance().cursor.setPosition(this.posX + 80, this.posY + 80);
               } else if (GameScreen.getInstance().actionCode == 1) {
                  GameApp.getInstance().cursor.setPosition(this.posX + this.width - 10, this.posY + 10);
               }

               GameApp.getInstance().cursor.show();
            }
         }

      }
   }

   @Override
   public final void handleKey(int key) {
   }

   @Override
   public final void paint(CanvasRenderer renderer) {
      super.paint(renderer);
      // Nothing of this panel is drawn while the screen is pending or showing another page.
      if (!this.isPending()) {
         if (this.getSelectedIndex() == 0) {
            this.tabStrip.paint(renderer);
            if (this.loading[this.tabStrip.model.flags]) {
               return;
            }

            // Cell positions below are relative to the grid, with cellX = column * 96 and cellY =
            // row * 50.
            this.renderTo(renderer, this.gridLists[this.tabStrip.model.flags]);
            int index = 0;

            // index advances for hidden rows too, so it stays row * 3 + column. Both loops stop
            // once every item is visited, so a short last row leaves its remaining cells empty.
            for(int row = 0; row < this.gridLists[this.tabStrip.model.flags].count; ++row) {
               int cellY = row * this.cellHeight;

               for(int column = 0; column < this.gridLists[this.tabStrip.model.flags].visibleColumns; ++column) {
                  int cellX = column * this.cellWidth;
                  if (this.gridLists[this.tabStrip.model.flags].isIndexVisible(row)) {
                     this.drawPanelFrame(renderer, cellX, cellY, this.cellWidth - 3, 47, -22, 55, 56);
                     int textX = cellX + 5;
                     // The avatar at (cellX + 5, cellY + 5) lines up with the 28-pixel icon area
                     // 3000+index that buildAreas registers.
                     this.drawAvatar(renderer, textX, cellY + 5, this.items[this.tabStrip.model.flags][index], this.hoverIndex == index);
                     int offsetX = renderer.getOffsetX();
                     int offsetY = renderer.getOffsetY();
                     FontSet.drawTextWithStyle(FontSet.last, renderer, Util.truncate(this.items[this.tabStrip.model.flags][index].getDefinition().name, 28), textX, cellY + 39, 0, -6488, -10275328);
                     this.applyOffset(renderer, offsetX + this.linkFields[this.tabStrip.model.flags][index].posX, offsetY + this.linkFields[this.tabStrip.model.flags][index].posY);
                     FontSet.drawTextWithStyle(FontSet.last, renderer, Strings.valuePrefix + " " + Util.formatNumber(this.items[this.tabStrip.model.flags][index].getBonusValue()), 0, -6, 0, -1, -11184811);
                     this.linkFields[this.tabStrip.model.flags][index].paint(renderer);
                     this.applyOffset(renderer, offsetX, offsetY);
                  }

                  ++index;
                  if (index >= this.linkFields[this.tabStrip.model.flags].length) {
                     break;
                  }
               }

               if (index >= this.linkFields[this.tabStrip.model.flags].length) {
                  break;
               }
            }

            this.paintOrigin(renderer);
         }

      }
   }

   /**
    * Every touch first clears hoverIndex and clickedIndex, so the avatar highlight lasts only
    * until the next touch.
    */
   @Override
   public final void onAreaSelected(Bounds area, int x, int y) {
      super.onAreaSelected(area, x, y);
      if (this.getSelectedIndex() == 0) {
         this.clickedIndex = -1;
         this.hoverIndex = -1;
         if (!this.loading[this.tabStrip.model.flags]) {
            // Icon ids are tested first, because any id of 3000 or more would also pass the 2000
            // test.
            if (area.type >= 3000) {
               this.hoverIndex = area.type - 3000;
               // x - 35 + 30 and y - 9 repeat the icon bounds from buildAreas, so the card sits 30
               // pixels right of the icon's left edge and level with its top. In column 0 with the
               // grid at x 7, that is 7 + 40 - 35 + 30 = 42.
               this.selected = placeCard(this, this.gridLists[this.tabStrip.model.flags].posX + this.linkFields[this.tabStrip.model.flags][this.hoverIndex].posX - 35 + 30, this.gridLists[this.tabStrip.model.flags].posY + this.linkFields[this.tabStrip.model.flags][this.hoverIndex].posY - this.gridLists[this.tabStrip.model.flags].offset - 9, 28, this.items[this.tabStrip.model.flags][this.hoverIndex]);
            } else if (area.type >= 2000) {
               this.clickedIndex = area.type - 2000;
               // Pushes an ItemRow for the touched item, passing the tab's current request type.
               this.content.pushScreen(new ItemRow(this.content, this.items[this.tabStrip.model.flags][this.clickedIndex], this.type));
            }
         }

         switch(area.type) {
         case 1001:
            // A touch that hits no tab leaves hoverIndex negative and is ignored.
            if (area.owner.hoverIndex < 0) {
               return;
            }

            this.tabStrip.select(area.owner.hoverIndex);
            // createGrids requests the new tab's items if it has none.
            this.createGrids();
         }

      }
   }

   /**
    * Rebuilds hit areas from the current scroll state. While the tab is loading, only the tab
    * strip is listed. Otherwise each fully visible button adds a 2000+i area and a 28-pixel 3000+i
    * icon area, followed by the tab strip and the whole grid as 1002.
    */
   @Override
   public final Vector buildAreas() {
      Vector areas = super.buildAreas();
      if (this.getSelectedIndex() == 0) {
         if (this.loading[this.tabStrip.model.flags]) {
            areas.addElement(this.tabStrip.getBounds());
            return areas;
         }

         for(int i = 0; i < this.linkFields[this.tabStrip.model.flags].length; ++i) {
            int x = this.gridLists[this.tabStrip.model.flags].posX + this.linkFields[this.tabStrip.model.flags][i].posX;
            // Screen y subtracts the scroll offset, so a cell scrolled out of view falls outside
            // the grid rectangle.
            int y = this.gridLists[this.tabStrip.model.flags].posY + this.linkFields[this.tabStrip.model.flags][i].posY - this.gridLists[this.tabStrip.model.flags].offset;
            if (Util.contains(this.gridLists[this.tabStrip.model.flags].posX, this.gridLists[this.tabStrip.model.flags].posY, this.gridLists[this.tabStrip.model.flags].posX + this.gridLists[this.tabStrip.model.flags].width, this.gridLists[this.tabStrip.model.flags].posY + this.gridLists[this.tabStrip.model.flags].height, x, y)) {
               short gridLeft = this.gridLists[this.tabStrip.model.flags].posX;
               short gridTop = this.gridLists[this.tabStrip.model.flags].posY;
               int gridRight = this.gridLists[this.tabStrip.model.flags].posX + this.gridLists[this.tabStrip.model.flags].width;
               int gridBottom = this.gridLists[this.tabStrip.model.flags].posY + this.gridLists[this.tabStrip.model.flags].height;
               // The top-left and bottom-right corners must both lie inside the grid, so a partly
               // clipped button gets no area.
               if (Util.contains(gridLeft, gridTop, gridRight, gridBottom, x + this.linkFields[this.tabStrip.model.flags][i].width, y + this.linkFields[this.tabStrip.model.flags][i].height)) {
                  // The button's ScrollArea is moved to its screen position on every rebuild, so
                  // the touch test in update follows the scroll.
                  this.buttonAreas[this.tabStrip.model.flags][i].posX = (short)x;
                  this.buttonAreas[this.tabStrip.model.flags][i].posY = (short)y;
                  short areaLeft = this.buttonAreas[this.tabStrip.model.flags][i].posX;
                  short areaTop = this.buttonAreas[this.tabStrip.model.flags][i].posY;
                  int areaRight = this.buttonAreas[this.tabStrip.model.flags][i].posX + this.buttonAreas[this.tabStrip.model.flags][i].width;
                  int areaBottom = this.buttonAreas[this.tabStrip.model.flags][i].posY + this.buttonAreas[this.tabStrip.model.flags][i].height;
                  ScrollArea buttonArea = this.buttonAreas[this.tabStrip.model.flags][i];
                  areas.addElement(new Bounds(2000 + i, areaLeft, areaTop, areaRight, areaBottom, buttonArea, this));
                  // x - 35 and y - 9 take back the button's +40 and +14 cell offsets and land on
                  // the avatar at cell +5, +5.
                  int iconX = x - 35;
                  int iconY = y - 9;
                  GridScrollArea grid = this.gridLists[this.tabStrip.model.flags];
                  areas.addElement(new Bounds(3000 + i, iconX, iconY, iconX + 28, iconY + 28, grid, this));
               }
            }
         }

         areas.addElement(this.tabStrip.getBounds());
         short left = this.gridLists[this.tabStrip.model.flags].posX;
         short top = this.gridLists[this.tabStrip.model.flags].posY;
         short gridX = this.gridLists[this.tabStrip.model.flags].posX;
         int right = gridX + this.gridLists[this.tabStrip.model.flags].width;
         short gridY = this.gridLists[this.tabStrip.model.flags].posY;
         int bottom = gridY + this.gridLists[this.tabStrip.model.flags].height;
         GridScrollArea grid = this.gridLists[this.tabStrip.model.flags];
         areas.addElement(new Bounds(1002, left, top, right, bottom, grid, this));
      }

      return areas;
   }

   /**
    * When the first page is shown again, the current tab is reselected and createGrids runs,
    * resetting touch state and requesting data if the tab is still empty. tabStrip is null only
    * until the constructor assigns it.
    */
   @Override
   public final void selectTab(int event) {
      super.selectTab(event);
      if (this.tabStrip != null && this.getSelectedIndex() == 0) {
         this.tabStrip.select(this.tabStrip.model.flags);
         this.createGrids();
      }

   }

   /**
    * Fills tab from GameScreen.candidates and clears its loading flag, but only while the selected
    * tab has no items. Rows are ceilDiv(n, 3): 7 items give 3 rows, and the break after the
    * seventh cell leaves one item in the last row.
    */
   public final void initSlots(int tab) {
      if (this.items[this.tabStrip.model.flags] == null) {
         this.loading[tab] = false;
         this.items[tab] = new ItemStack[GameScreen.getInstance().candidates.size()];
         // The grid sits at x 7 below the tab strip, with a 3 by 3 cell viewport, ceilDiv(n, 3)
         // rows and 3 columns.
         this.gridLists[tab] = new GridScrollArea((byte)1, 7, this.getRowHeight() + 3 + 22, 3 * this.cellWidth, 3 * this.cellHeight, this.cellHeight, Util.ceilDiv(this.items[tab].length, 3), 3);
         this.linkFields[tab] = new Button[this.items[tab].length];
         this.buttonAreas[tab] = new ScrollArea[this.items[tab].length];
         int index = 0;

         for(int row = 0; row < this.gridLists[tab].count; ++row) {
            int cellY = this.cellHeight * row;

            for(int column = 0; column < this.gridLists[tab].visibleColumns; ++column) {
               int cellX = this.cellWidth * column;
               this.items[tab][index] = (ItemStack)GameScreen.getInstance().candidates.elementAt(index);
               // Each button sits 40, 14 into its cell and carries the item's bonus index. Its
               // empty label and id 1000 are the same for every cell.
               this.linkFields[tab][index] = new Button(cellX + 40, cellY + 14, "", this, 1000, this.items[tab][index].getBonusIndex());
               // The button's hit area matches the button's size and is linked to the grid.
               // buildAreas moves it on each rebuild.
               this.buttonAreas[tab][index] = new MirrorScrollArea((byte)1, 0, 0, this.linkFields[tab][index].width, this.linkFields[tab][index].height, this.linkFields[tab][index].height, 1, this.gridLists[tab]);
               ++index;
               if (index >= this.linkFields[tab].length) {
                  break;
               }
            }

            if (index >= this.linkFields[tab].length) {
               break;
            }
         }
      }

   }
}
