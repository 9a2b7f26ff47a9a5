/*
 * Shows a three-tab map screen: a local map with the hero, party members and an optional slot
 * grid; a world map with clickable place markers; and a text-only third tab. The constructor
 * builds the tab model, nine empty slot cells, the grid and a drop-down of creeps, then opens tab
 * 0 and sends command packet -6. `loadState` later replaces the slot cells from a packet.
 * `buildAreas` registers touch areas with ids 5001 (grid), 4000 plus marker index (markers) and
 * -1001 (map panel), and `onAreaSelected` acts on those same ids. `update` runs a frame countdown
 * that moves the camera and then closes the screen. `panels` is indexed by the selected tab, and
 * `mapImage` is swapped on every tab change.
 */
package com.game.ui;

import com.game.text.Canvas;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.entity.ActorSprite;
import com.g.entity.Arena;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Effect;
import com.g.entity.Goods;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.SteppedScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.TabScreen;
import com.app.ui.DropDown;
import com.game.screen.GameScreen;
import com.elrarel.keyboard.PixmapUtils;
import com.elrarel.keyboard.Shaker;

import java.util.Collections;
import java.util.Vector;

public final class WorldMapPanel extends TabScreen {
   /**
    * Image of the selected tab's map. `onStart` disposes it on every tab switch, `selectTab` or
    * `loadMapImage` reload it, and `drawMarkers` reloads it lazily when it is null.
    */
   private ImageBuffer mapImage;
   private GridScrollArea grid;
   /**
    * Slot index received in `loadState`. It is highlighted in the grid, decides which grid row is
    * scrolled into view, and clicking that same slot sends no request.
    */
   private int selectedIndex;
   private int totalSlots;
   /**
    * Frames left before the screen closes. A repeat marker click or a tab-0 map click sets it to
    * 12, and `update` counts it down to zero.
    */
   private int hideCountdown;
   private Effect effect;
   /**
    * Index into `mails` of the highlighted world-map marker, or -1 when none is highlighted.
    */
   private int hoverIndex = -1;
   /**
    * One scroll area per tab index. Index 0 is created in `selectTab` and index 1 in
    * `loadMapImage`. Nothing in this class fills index 2.
    */
   private SteppedScrollArea[] panels;
   /**
    * Placeholder cells until `loadState` replaces the array with one sized by the packet.
    */
   private Cell[] cells;
   private DropDown menu;

   public WorldMapPanel(ScreenHost host) {
      super(host);
      this.positionPage(240 + 80, 200 + 35);
      this.ready = false;
      // the name lines are built but not kept
      if(GameApp.getInstance().maps[GameScreen.getInstance().scrollX2].name.length() <= 13) {
         (new String[1])[0] = GameApp.getInstance().maps[GameScreen.getInstance().scrollX2].name;
      } else {
         FontSet.splitWords(GameApp.getInstance().maps[GameScreen.getInstance().scrollX2].name, 2);
      }

      // Three entries, so `getSelectedIndex()` can index this array for every tab.
      this.panels = new SteppedScrollArea[3];
      // Tab labels live in a model with id -1000. Its flags are set to -1 only after the drop-down
      // is built.
      Definition tabs = new Definition(-1000);
      tabs.labels = Strings.mapTabs;
      this.setModel(tabs, 22 + 66, 3);
      // Nine cells with three columns per row gives `Util.ceilDiv(9, 3)` = 3 grid rows in
      // `createGrid`.
      this.cells = new Cell[9];

      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i] = new Cell(0);
      }

      // Must come after `cells` is filled, because the grid's row count is derived from
      // `cells.length`.
      this.createGrid();
      // Collects one option per creep. The label appends the title in parentheses when it is
      // non-empty: name "A" with title "B" becomes "A (B)".
      Vector items = new Vector();

      for(int i = 0; i < GameScreen.getInstance().creeps.size(); ++i) {
         ActorSprite creep = (ActorSprite)GameScreen.getInstance().creeps.get(i);
         String label;
         if(creep.getTemplate().title.length() > 0) {
            label = creep.getTemplate().name + " (" + creep.getTemplate().title + ")";
         } else {
            label = creep.getTemplate().name;
         }

         items.add(new MenuOption(creep.type, label));
      }

      // Sorting first and inserting the prompt afterwards keeps the prompt, id -1, at index 0.
      // `dispatchEvent` ignores selection index 0.
      Collections.sort(items, MenuOption.COMPARATOR);
      items.insertElementAt(new MenuOption(-1, Strings.mapListPrompt), 0);
      // Parallel arrays: the id at index k belongs to the label at index k. Each id is narrowed to
      // short.
      short[] ids = new short[items.size()];
      String[] labels = new String[items.size()];

      for(int i = 0; i < items.size(); ++i) {
         ids[i] = (short)((MenuOption)items.get(i)).id;
         labels[i] = ((MenuOption)items.get(i)).label;
      }

      // Model id -2000 is the event id that `dispatchEvent` checks for.
      Definition mapList = new Definition(-2000, ids, labels);
      this.menu = this.addSprite(6, -47 + this.height, 84, 7, mapList, this, 1);
      // Flags act as the selected index into `values`. Zero points at the prompt, so nothing is
      // entered until the user picks another row.
      mapList.flags = 0;
      this.addItem(this.menu, 0);
      tabs.flags = -1;
      // `selectTab` loads the local map image and builds panel 0 only when the tab differs from
      // the current one.
      this.selectTab(0);
      (new Packet((byte)-6)).send();
      Shaker.getInstance().stop();
   }

   /**
    * Draws labels only for markers whose position lies within the visible map rectangle widened by
    * 50 pixels horizontally and 14 vertically. The bounds are the map-pixel rectangle computed in
    * `paint`.
    */
   private void drawMarkers(CanvasRenderer renderer, int left, int top, int right, int bottom) {
      if(this.mapImage == null) {
         this.loadMapImage();
      }

      for(int i = 0; i < GameApp.getInstance().mails.length; ++i) {
         // The map id indexes `maps`, so markers with an out-of-range id are skipped entirely.
         if(GameApp.getInstance().mails[i].mapId >= 0 && GameApp.getInstance().mails[i].mapId < GameApp.getInstance().maps.length) {
            // The switch replaces this default with a per-map number. Only case 79 keeps 50.
            // Unlisted ids get 0, which suppresses the suffix.
            int level = 50;
            if(left - 50 <= GameApp.getInstance().mails[i].x && GameApp.getInstance().mails[i].x <= right + 50 && top - 14 <= GameApp.getInstance().mails[i].y && GameApp.getInstance().mails[i].y <= bottom + 14) {
               int textX = GameApp.getInstance().mails[i].x;
               int mapId = GameApp.getInstance().mails[i].mapId;
               String text = GameApp.getInstance().maps[mapId].name;
               switch(GameApp.getInstance().mails[i].mapId) {
               case 56:
                  level = 46;
                  break;
               case 57:
                  level = 20;
                  break;
               case 61:
                  level = 16;
                  break;
               case 62:
                  level = 10;
                  break;
               case 63:
                  level = 28;
                  break;
               case 64:
                  level = 22;
                  break;
               case 65:
                  level = 30;
                  break;
               case 66:
                  level = 14;
                  break;
               case 70:
                  level = 36;
                  break;
               case 71:
                  level = 32;
                  break;
               case 72:
                  level = 34;
                  break;
               case 73:
                  level = 60;
                  break;
               case 74:
                  level = 52;
                  break;
               case 75:
                  level = 1;
                  break;
               case 76:
                  level = 58;
                  break;
               case 77:
                  level = 24;
                  break;
               case 78:
                  level = 44;
                  break;
               case 79:
                  break;
               case 80:
                  level = 42;
                  break;
               case 81:
                  level = 48;
                  break;
               case 82:
                  level = 5;
                  break;
               case 83:
                  level = 9;
                  break;
               case 87:
                  level = 40;
                  break;
               case 88:
                  level = 56;
                  break;
               default:
                  level = 0;
               }

               if(level > 0) {
                  // For a marker with map id 62 and name "N", the label becomes "N (" +
                  // `levelPrefix` + "10)".
                  text = new StringBuilder(String.valueOf(text)).append(" (").append(Strings.levelPrefix).append(level).append(")").toString();
               }

               // keep the label inside the panel
               if(textX < this.panels[this.getSelectedIndex()].offset + FontSet.pageCountFor(FontSet.first, text) / 2 + 2) {
                  // Labels are drawn centred (alignment 2), so half the text width is the margin.
                  // With offset 100 and half-width 30, x is raised to at least 132.
                  textX = this.panels[this.getSelectedIndex()].offset + 2 + FontSet.pageCountFor(FontSet.first, text) / 2;
               }

               // Same clamp on the right. With offset 100, width 200 and half-width 30, x is
               // lowered to at most 268.
               if(textX > this.panels[this.getSelectedIndex()].offset + this.panels[this.getSelectedIndex()].width - FontSet.pageCountFor(FontSet.first, text) / 2 - 2) {
                  textX = this.panels[this.getSelectedIndex()].offset + this.panels[this.getSelectedIndex()].width - FontSet.pageCountFor(FontSet.first, text) / 2 - 2;
               }

               // Only the hovered marker and the current map's marker get a label. All other
               // markers draw no text here.
               if(i == this.hoverIndex) {
                  FontSet.drawTextLevel(FontSet.first, renderer, text, textX, GameApp.getInstance().mails[i].y - 1, 2, -2560, 0);
               } else if(GameApp.getInstance().mails[i].mapId == GameScreen.getInstance().scrollX2 && GameApp.getInstance().frameCount % 20 < 8) {
                  // the current map's label blinks
                  FontSet.drawTextLevel(FontSet.first, renderer, text, textX, GameApp.getInstance().mails[i].y - 1, 2, -16711681, 0);
               }
            }
         }
      }

   }

   /**
    * Three columns, and rows = `ceilDiv(cells.length, 3)`. Scrolls to the row holding the selected
    * slot: slot 7 gives row 2. Called from the constructor and after `loadState`.
    */
   private void createGrid() {
      this.grid = new GridScrollArea((byte)1, 9, this.getRowHeight() + 60, 80, 80, 26, Util.ceilDiv(this.cells.length, 3), 3);
      this.grid.setIndex(this.selectedIndex / 3);
   }

   private void loadMapImage() {
      int mapWidth = this.width;
      // Evaluates to 33 whatever the height. This size is used only when loading the image throws.
      int mapHeight = this.height - (this.height - 33);

      try {
         this.mapImage = Canvas.loadImage("mapmini");
         mapWidth = TileCache.tileWidth(this.mapImage);
         mapHeight = TileCache.tileHeight(this.mapImage);
      } catch (Exception e) {
         // fall back to the panel size
      }

      // Panel 1 is created once. Later calls keep its size and the user's scroll position.
      if(this.panels[1] == null) {
         this.panels[1] = new SteppedScrollArea((byte)2, 10, this.getRowHeight() + 4, this.width - 8 - 12, this.height - 33 - 22, mapWidth, mapHeight);
         // Centres the view on the image: a 400-pixel map in a 200-pixel view gives index 100.
         this.panels[1].index = mapWidth / 2 - this.panels[1].width / 2;
         this.panels[1].index2 = mapHeight / 2 - this.panels[1].height / 2;

         // center on the marker of the current map
         for(int i = 0; i < GameApp.getInstance().mails.length; ++i) {
            // The first marker for the current map wins and overrides the centring above. If no
            // marker matches, the view stays at the image centre.
            if(GameApp.getInstance().mails[i].mapId == GameScreen.getInstance().scrollX2) {
               this.panels[1].index = GameApp.getInstance().mails[i].x - this.panels[1].width / 2;
               this.panels[1].index2 = GameApp.getInstance().mails[i].y - this.panels[1].height / 2;
               break;
            }
         }
      }

   }

   @Override
   public final void update() {
      // Runs every frame. The grid and the current tab's panel update their scroll positions here.
      super.update();
      this.grid.updatePosition();
      if(this.menu != null) {
         // The drop-down's `pressed` flag is recomputed every frame as the inverse of
         // `canAttack()`.
         this.menu.pressed = !GameScreen.getInstance().canAttack();
      }

      if(this.panels[this.getSelectedIndex()] != null) {
         // While the hero has a pending move, panel 0 follows the hero unless the focused touch
         // area has a non-negative type. Hero coordinates divided by `chatId` give map-image
         // pixels: posX 960 with `chatId` 8 gives 120, and a 100-wide view gives index 70.
         if(this.getSelectedIndex() == 0 && Hero.getInstance().hasPendingMove() && (this.areas == null || this.areas.index < 0 || this.areas.bounds[this.areas.index].type < 0)) {
            this.panels[0].index = Hero.getInstance().posX / GameScreen.getInstance().chatId - this.panels[0].width / 2;
            this.panels[0].index2 = Hero.getInstance().posY / GameScreen.getInstance().chatId - this.panels[0].height / 2;
         }

         // Applies the scroll indices that were just set.
         this.panels[this.getSelectedIndex()].updatePosition();
      }

      if(this.hideCountdown > 0) {
         --this.hideCountdown;
         // From 12 the first frame below 5 is 4. The camera moves to the highlighted marker's map,
         // and resetting `hoverIndex` makes this run only once.
         if(this.hoverIndex >= 0 && this.hideCountdown < 5) {
            GameScreen.getInstance().camera2 = new Arena(GameApp.getInstance().mails[this.hoverIndex].mapId, 0, 0);
            this.hoverIndex = -1;
         }

         // At zero the screen closes and auto mode is switched off.
         if(this.hideCountdown == 0) {
            this.returnToMenu();
            SettingsScreen3.getInstance().setAutoEnabled(false);
         }
      }

      if(this.effect != null) {
         this.effect.update();
         // A finished effect is dropped so `paint` stops drawing it.
         if(this.effect.isDone()) {
            this.effect = null;
         }
      }

   }

   @Override
   public final void handleKey(int key) {
   }

   @Override
   public final void dispatchEvent(int id, Object source, Panel2 panel) {
      // Only the map drop-down (-2000) reacts, and only for a selection past index 0, the prompt.
      // The chosen id is passed to `enterMap` and the screen closes.
      if(id == -2000 && this.menu.model.flags > 0) {
         GameScreen.getInstance();
         GameScreen.enterMap(this.menu.model.values[this.menu.model.flags]);
         this.returnToMenu();
      }

   }

   @Override
   public final void paint(CanvasRenderer renderer) {
      super.paint(renderer);
      // Nothing beyond the base screen is drawn while pending.
      if(!this.isPending()) {
         int right = 0;
         int bottom = 0;
         int left = 0;
         int top = 0;
         // Computes the visible source rectangle in map pixels from the panel scroll, clamped to
         // the image. With an image 300 wide, panel width 200 and offset 150, right clamps from
         // 350 to 300 and left becomes 100.
         if(this.mapImage != null) {
            this.mapImage.uploadTexture();
            this.applyOffset(renderer, this.posX + this.panels[this.getSelectedIndex()].posX, this.posY + this.panels[this.getSelectedIndex()].posY);
            left = this.panels[this.getSelectedIndex()].offset;
            top = this.panels[this.getSelectedIndex()].pixelPos;
            if(left < 0) {
               left = 0;
            }

            if(top < 0) {
               top = 0;
            }

            right = this.panels[this.getSelectedIndex()].width + left;
            bottom = this.panels[this.getSelectedIndex()].height + top;
            if(right > TileCache.tileWidth(this.mapImage)) {
               right = TileCache.tileWidth(this.mapImage);
               left = right - this.panels[this.getSelectedIndex()].width;
            }

            if(bottom > TileCache.tileHeight(this.mapImage)) {
               bottom = TileCache.tileHeight(this.mapImage);
               top = bottom - this.panels[this.getSelectedIndex()].height;
            }

            // Source size is in texture pixels, so it is multiplied by `scale`. If the panel is
            // wider than the whole texture, the full width is used from x 0.
            int sourceWidth = (right - left) * GameApp.getInstance().scale;
            int sourceHeight = (bottom - top) * GameApp.getInstance().scale;
            if(this.panels[this.getSelectedIndex()].width * GameApp.getInstance().scale > this.mapImage.getWidth()) {
               sourceWidth = this.mapImage.getWidth();
               left = 0;
            }

            if(this.panels[this.getSelectedIndex()].height * GameApp.getInstance().scale > this.mapImage.getHeight()) {
               sourceHeight = this.mapImage.getHeight();
               top = 0;
            }

            renderer.drawTextureSized(this.mapImage, left, top, sourceWidth, sourceHeight, 0, 0, 0, 0);
            // Restores the screen origin after drawing at the panel position. `left`, `top`,
            // `right` and `bottom` stay set for `drawMarkers` on tab 1.
            this.applyOffset(renderer, this.posX, this.posY);
            // The frame sits 3 pixels outside the panel on every side.
            this.drawPanelFrame(renderer, this.panels[this.getSelectedIndex()].posX - 3, this.panels[this.getSelectedIndex()].posY - 3, this.panels[this.getSelectedIndex()].width + 6, this.panels[this.getSelectedIndex()].height + 6, 0, 55, 56);
         }

         switch(this.getSelectedIndex()) {
         case 0:
            FontSet titleFont = FontSet.second;
            String mapName = GameApp.getInstance().maps[GameScreen.getInstance().scrollX2].name;
            short panelX = this.panels[this.getSelectedIndex()].posX;
            FontSet.drawTextLevel(titleFont, renderer, mapName, this.panels[this.getSelectedIndex()].width / 2 + panelX, this.panels[this.getSelectedIndex()].posY - 12, 2, -1118703, -10275328);
            // Moves the origin to the slot-grid area below the tab row.
            renderer.translate(3, this.getRowHeight() + 30);
            // the slot grid is shown only on these maps
            if(!GameScreen.getInstance().canAttack() || GameScreen.getInstance().scrollX2 == 42 || GameScreen.getInstance().scrollX2 == 43 || GameScreen.getInstance().scrollX2 == 41 || GameScreen.getInstance().scrollX2 == 49) {
               // Shows the selected slot against the last index: 9 cells with slot 4 selected
               // reads "4/8".
               FontSet.drawTextLevel(FontSet.first, renderer, new StringBuilder(String.valueOf(Strings.selectedSlotLabel))
               .append(this.selectedIndex)
               .toString() + "/" + (this.cells.length - 1), 8, 6, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.first, renderer, new StringBuilder(String.valueOf(Strings.totalSlotsLabel))
               .append(this.totalSlots)
               .toString(), 8, 19, 0, -6488, -10275328);
               FontSet.drawTextLevel(FontSet.first, renderer, Strings.slotGridHint, this.width / 2, this.height - 70, 2, -6488, -10275328);
               this.renderTo(renderer, this.grid);
               renderer.setSolidColor(15190937);
               // Background sized to the grid's row count times the cell size.
               renderer.scissorFill(0, 0, this.grid.width - 1, this.grid.count * this.grid.cellSize + 1);
               int slot = 0;

               // `slot` advances for every row and column, including rows that are not visible, so
               // it always equals row × `visibleColumns` + column. The `cells.length` check skips
               // the positions past the last cell.
               for(int row = 0; row < this.grid.count; ++row) {
                  for(int column = 0; column < this.grid.visibleColumns; ++column) {
                     if(this.grid.isIndexVisible(row) && slot < this.cells.length) {
                        int cellX = this.grid.cellSize * column + 1;
                        int cellY = this.grid.cellSize * row + 1;
                        boolean hovered = slot == this.grid.hoverIndex;
                        if(slot == this.selectedIndex) {
                           PixmapUtils.drawScaledGlyph(renderer, -7, 0, cellX, cellY, this.grid.cellSize - 2, this.grid.cellSize - 2);
                        }

                        renderer.setSolidColor(8798745);
                        renderer.drawFrame(cellX, cellY, this.grid.cellSize - 2, this.grid.cellSize - 2);
                        if(hovered) {
                           renderer.setSolidColor(-1);
                           renderer.drawFrame(cellX, cellY, this.grid.cellSize - 2, this.grid.cellSize - 2);
                        }

                        // States 0 and 1 draw the count in a corner in different colours, and
                        // state 2 redraws the slot number. Every `Cell` this class creates has
                        // state 0, so only the count appears.
                        Cell cell = this.cells[slot];
                        FontSet.drawTextLevel(FontSet.second, renderer, new StringBuilder()
                        .append(slot)
                        .toString(), cellX + this.grid.cellSize / 2, cellY + this.grid.cellSize / 2, 2, -7812062, -16777216);

                        if(cell.getState() == 0) {
                           // The nested builders produce the same text as
                           // `String.valueOf(cell.count)`.
                           FontSet.drawTextLevel(FontSet.last, renderer, new StringBuilder(new StringBuilder(String.valueOf(cell.count)).toString()).append("").toString(), cellX + this.grid.cellSize - 3, cellY + this.grid.cellSize - 5, 1, -1, -16777216);
                        } else if(cell.getState() == 1) {
                           FontSet.drawTextLevel(FontSet.last, renderer, new StringBuilder(new StringBuilder(String.valueOf(cell.count)).toString()).append("").toString(), cellX + this.grid.cellSize - 3, cellY + this.grid.cellSize - 5, 1, -2560, -16777216);
                        } else if(cell.getState() == 2) {
                           FontSet.drawTextLevel(FontSet.second, renderer, new StringBuilder()
                           .append(slot)
                           .toString(), cellX + this.grid.cellSize / 2, cellY + this.grid.cellSize / 2, 2, -65536, -16777216);
                        }
                     }

                     ++slot;
                  }
               }

               this.paintOrigin(renderer);
            }

            // Party and hero dots are drawn in map-image pixels, world positions divided by
            // `chatId`, the same space as panel 0's scroll.
            this.applyOffset(renderer, this.getOffsetX(), this.getOffsetY());
            this.renderTo(renderer, this.panels[this.getSelectedIndex()]);
            if(GameScreen.getInstance().inventory != null) {
               for(int i = 0; i < GameScreen.getInstance().inventory.slots.size(); ++i) {
                  Goods member = (Goods)GameScreen.getInstance().inventory.slots.elementAt(i);
                  // A member whose name finds no map object is skipped.
                  Hero player = GameScreen.getInstance().findMapByName(member.name);
                  // Other players in the party get a dot and name; the hero is skipped by comparing
                  // names.
                  if(player != null && !player.name.equals(Hero.getInstance().name)) {
                     int playerX = player.posX / GameScreen.getInstance().chatId;
                     int playerY = player.posY / GameScreen.getInstance().chatId;
                     renderer.setSolidColor(-16711681);
                     renderer.scissorFill(playerX - 2, playerY - 2, 4, 4);
                     FontSet.drawTextLevel(FontSet.last, renderer, player.name, playerX, playerY - 7, 2, -16711681, -13553359);
                  }
               }
            }

            // The hero's 4×4 dot is centred on its map-image position.
            int heroX = Hero.getInstance().posX / GameScreen.getInstance().chatId;
            int heroY = Hero.getInstance().posY / GameScreen.getInstance().chatId;
            int heroColor;
            // the own position blinks
            if(GameApp.getInstance().frameCount % 30 < 10) {
               heroColor = -1;
            } else {
               heroColor = -16742145;
            }

            renderer.setSolidColor(heroColor);
            renderer.scissorFill(heroX - 2, heroY - 2, 4, 4);
            // The click marker effect from `onAreaSelected` is drawn over the map.
            if(this.effect != null) {
               this.effect.draw2(renderer);
            }

            this.paintOrigin(renderer);
            break;
         case 1:
            // If `mapImage` was null, `left`/`top`/`right`/`bottom` are still 0 here, and
            // `drawMarkers` loads the image for the next frame.
            FontSet.drawTextLevel(FontSet.first, renderer, Strings.worldMapHint, this.width / 2, this.height - 11, 2, -6488, -10275328);
            this.renderTo(renderer, this.panels[this.getSelectedIndex()]);
            this.drawMarkers(renderer, left, top, right, bottom);
            this.paintOrigin(renderer);
            break;
         case 2:
            // The third tab shows only centred text.
            FontSet.drawTextOffset(FontSet.fourth, renderer, Strings.thirdTabText, this.width / 2, this.height / 2, 2, -2560, -1, -16777216, 2);
         }
      }

   }

   /**
    * Packet layout: cell count, selected slot, total slots and entry count as shorts, then per
    * entry a slot index and a count as shorts. Example: 4, 1, 10, 1, 2, 5 gives four cells, slot 1
    * selected, total 10, and cell 2 with count 5. Cells not listed keep count 0.
    */
   public final void loadState(Packet packet) {
      try {
         short cellCount = packet.readShort();
         // These two fields are set before the array is swapped, so if reading fails later they
         // keep the new values while `cells` and `grid` stay as before.
         this.selectedIndex = packet.readShort();
         this.totalSlots = packet.readShort();
         Cell[] loaded = new Cell[cellCount];

         int i;
         for(i = 0; i < loaded.length; ++i) {
            loaded[i] = new Cell(0);
         }

         short entryCount = packet.readShort();

         for(int entry = 0; entry < entryCount; ++entry) {
            loaded[packet.readShort()].count = packet.readShort();
         }

         this.cells = loaded;
         // The grid is rebuilt because its row count follows the new cell count.
         this.createGrid();
      } catch (Exception e) {
         Util.logError();
      }

   }

   @Override
   public final void onAreaSelected(Bounds area, int x, int y) {
      try {
         super.onAreaSelected(area, x, y);
         // Marker areas use ids from 4000 to 4000 + `mails.length` - 1, matching `buildAreas`.
         if(GameApp.getInstance().mails != null && area.type >= 4000 && area.type < GameApp.getInstance().mails.length + 4000) {
            int marker = area.type - 4000;
            // selecting the highlighted marker again starts the countdown in update()
            if(marker == this.hoverIndex) {
               this.hideCountdown = 12;
            }

            this.hoverIndex = marker;
            Hero.getInstance().tick();
            GameScreen.getInstance().camera2 = null;
            return;
         }

         int type = area.type;
         // -1001 is the whole map panel. Clicks on it act only on tab 0, and on other tabs they
         // are ignored.
         if(type == -1001) {
            if(this.getSelectedIndex() != 0) {
               return;
            }

            // The screen closes 12 updates after the hero is told to move.
            this.hideCountdown = 12;
            GameScreen.getInstance().camera2 = null;
            Hero.getInstance().tick();
            SteppedScrollArea panel = (SteppedScrollArea)area.owner;
            // Screen position to map pixels: x 150, panel posX 95 and offset 40 give 95.
            // Multiplying by `chatId` gives world coordinates, so 95 × 8 = 760.
            int mapX = x - area.owner.posX + panel.offset;
            int mapY = y - area.owner.posY + panel.pixelPos;
            this.effect = new Effect(146, mapX, mapY, 1);
            Hero.getInstance().handleClick(mapX * GameScreen.getInstance().chatId, mapY * GameScreen.getInstance().chatId);
            return;
         }

         // 5001 is the slot grid. A click needs a hovered cell.
         if(type != 5001 || area.owner.hoverIndex < 0) {
            return;
         }

         int slot = area.owner.hoverIndex;
         try {
            if(slot == this.selectedIndex) {
               return;
            }

            // Marks the game busy and sends command -7 with the chosen slot as a byte. Clicking
            // the already selected slot sends nothing.
            GameScreen.busy = true;
            Packet request = new Packet((byte)-7);
            request.writeByte(slot);
            request.send();
         } catch (Exception e) {
            Util.logError();
         }
      } catch (Exception e) {
         // selection errors are ignored
      }

   }

   @Override
   public final Vector buildAreas() {
      // Appends this screen's areas in order: slot grid, world-map markers, then the whole map
      // panel.
      Vector areas = super.buildAreas();
      // Must agree with the condition in paint for which maps show the slot grid.
      if(this.getSelectedIndex() == 0 && (!GameScreen.getInstance().canAttack() || GameScreen.getInstance().scrollX2 == 42 || GameScreen.getInstance().scrollX2 == 43 || GameScreen.getInstance().scrollX2 == 41 || GameScreen.getInstance().scrollX2 == 49)) {
         // The grid's entry uses id 5001, which `onAreaSelected` handles.
         areas.addElement(this.grid.createEntry(5001, this));
      }

      if(this.getSelectedIndex() == 1) {
         for(int i = 0; i < GameApp.getInstance().mails.length; ++i) {
            if(GameApp.getInstance().mails[i].mapId >= 0 && GameApp.getInstance().mails[i].mapId < GameApp.getInstance().maps.length) {
               int markerX = GameApp.getInstance().mails[i].x;
               int markerY = GameApp.getInstance().mails[i].y;
               int panelX = this.panels[this.getSelectedIndex()].posX;
               int panelY = this.panels[this.getSelectedIndex()].posY;
               // Each marker gets a 16×16 box centred on it, converted to screen coordinates by
               // adding the panel position and subtracting the scroll. Marker x 200, panelX 10 and
               // offset 120 give x1 82 and x2 98.
               int x1 = markerX + panelX - 8 - this.panels[this.getSelectedIndex()].offset;
               int y1 = markerY + panelY - 8 - this.panels[this.getSelectedIndex()].pixelPos;
               int x2 = x1 + 16;
               int y2 = y1 + 16;
               // clip the marker's touch area to the visible map
               if(Util.intersects(x1, y1, x2, y2, 4, this.getRowHeight(), this.width - 8 + 4, this.getRowHeight() + (this.height - 33))) {
                  // The clip rectangle spans x 4 to `width` - 4 and y `getRowHeight()` to
                  // `getRowHeight()` + `height` - 33.
                  int clippedX1 = x1 < 4?4:x1;
                  int clippedY1 = y1 < this.getRowHeight()?this.getRowHeight():y1;
                  int clippedX2 = x2 > this.width - 8 + 4?this.width - 8 + 4:x2;
                  int clippedY2 = y2 > this.getRowHeight() + (this.height - 33)?this.getRowHeight() + (this.height - 33):y2;
                  int id = i + 4000;
                  SteppedScrollArea panel = this.panels[this.getSelectedIndex()];
                  areas.addElement(new Bounds(id, clippedX1, clippedY1, clippedX2, clippedY2, panel, this));
               }
            }
         }
      }

      if(this.panels[this.getSelectedIndex()] != null) {
         short panelX = this.panels[this.getSelectedIndex()].posX;
         short panelY = this.panels[this.getSelectedIndex()].posY;
         int panelRight = this.panels[this.getSelectedIndex()].posX + this.panels[this.getSelectedIndex()].width;
         short panelTop = this.panels[this.getSelectedIndex()].posY;
         short panelHeight = this.panels[this.getSelectedIndex()].height;
         SteppedScrollArea panel = this.panels[this.getSelectedIndex()];
         // The whole panel is registered as id -1001 with the panel as owner, which
         // `onAreaSelected` uses to convert coordinates.
         areas.addElement(new Bounds(-1001, panelX, panelY, panelRight, panelTop + panelHeight, panel, this));
      }

      return areas;
   }

   @Override
   public final void selectTab(int tab) {
      // Re-selecting the current tab only calls the base class. Switching tabs disposes the image
      // first and then loads the one for the new tab.
      if(this.getSelectedIndex() == tab) {
         super.selectTab(tab);
      } else {
         super.selectTab(tab);
         this.onStart();
         switch(tab) {
         case 0:
            // The file name combines the current map id and the display scale.
            this.mapImage = Canvas.loadImage(new StringBuilder("mapsmall_").append((int)GameScreen.getInstance().scrollX2).append("_#").append(GameApp.getInstance().scale).toString());
            int mapWidth = TileCache.tileWidth(this.mapImage);
            int mapHeight = TileCache.tileHeight(this.mapImage);
            // Panel 0 is built once, and later switches keep its size and scroll.
            if(this.panels[0] == null) {
               // The view is 105 pixels narrower than the screen at x 95. A smaller map shrinks
               // the view and centres it: view 200, map 150 gives x 120 and width 150.
               int viewWidth = this.width - 8 - 80 - 17;
               int viewHeight = this.height - 33 - 24 - 12;
               int viewY = this.getRowHeight() + 19;
               int viewX = 95;
               if(viewWidth > mapWidth) {
                  viewX += (viewWidth - mapWidth) / 2;
                  viewWidth = mapWidth;
               }

               if(viewHeight > mapHeight) {
                  viewY += (viewHeight - mapHeight) / 2;
                  viewHeight = mapHeight;
               }

               // without the slot grid the map moves to the left
               if(GameScreen.getInstance().canAttack() && GameScreen.getInstance().scrollX2 != 42 && GameScreen.getInstance().scrollX2 != 43 && GameScreen.getInstance().scrollX2 != 41 && GameScreen.getInstance().scrollX2 != 49) {
                  // Halves x and adds 5: 95 becomes 52.
                  this.panels[0] = new SteppedScrollArea((byte)2, viewX / 2 + 5, viewY, viewWidth, viewHeight, mapWidth, mapHeight);
               } else {
                  this.panels[0] = new SteppedScrollArea((byte)2, viewX, viewY, viewWidth, viewHeight, mapWidth, mapHeight);
               }

               // The first view centres on the hero in map-image pixels.
               this.panels[0].index = Hero.getInstance().posX / GameScreen.getInstance().chatId - this.panels[0].width / 2;
               this.panels[0].index2 = Hero.getInstance().posY / GameScreen.getInstance().chatId - this.panels[0].height / 2;
            }
            break;
         case 1:
            // Tab 1 gets the world image and panel 1. Tab 2 leaves `mapImage` null after
            // `onStart`.
            this.loadMapImage();
         }
      }

   }

   @Override
   public final void onStart() {
      // Releases the image and clears the field so the null checks in `paint` and `drawMarkers`
      // trigger a reload.
      if(this.mapImage != null) {
         this.mapImage.dispose();
         this.mapImage = null;
      }

   }

   /** One slot of the slot grid: its player count and its state. */
   private static final class Cell {
      /**
       * Count drawn in the cell's corner, filled in by `loadState`. It stays 0 for unlisted slots.
       */
      int count;
      /**
       * Fixed at construction; every construction in this class passes 0.
       */
      private final int state;

      Cell(int state) {
         this.state = state;
      }

      int getState() {
         return this.state;
      }
   }
}
