/*
 * Server picker with a vertical tab list of server groups beside a scrolling list of the selected
 * group's servers, each row showing a label and a colored status. The constructor first builds a
 * leading recent tab from the saved last server, the servers with a known status and the current
 * server. It then adds one tab per fetched group, with groups and servers in reverse order.
 * Touching a row starts a four-update countdown, during which touches are ignored. When it ends,
 * update closes the screen and sends event 1005 with the chosen entry to the host.
 */
package com.game.ui;

import com.app.GameApp;
import com.game.text.Canvas;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ItemEntry;
import com.g.entity.ItemGroup;
import com.g.entity.ListPanel;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;

import java.util.Vector;

public final class ServerSelectPanel extends SimpleScreen {
   private ListPanel groupTabs;
   private ScrollArea[] groupLists;
   private ItemGroup[] serverGroups;
   /**
    * Row in the selected tab's list. It is read only when the countdown ends, after a 1002 touch
    * has set it.
    */
   private int selectedIndex = 1005;
   /**
    * Updates left before the chosen server is sent; 0 means idle.
    */
   private int refreshCountdown;

   public ServerSelectPanel(ScreenHost host, int index) {
      this.content = host;
      this.positionPage(300, 215);
      // currentServer is captured before fetchServerList and reassigned after the recent tab is
      // built.
      ItemEntry savedServer = GameApp.getInstance().currentServer;
      GameApp.fetchServerList();
      this.serverGroups = new ItemGroup[1 + GameApp.getInstance().serverGroups.length];
      ItemGroup recentGroup = new ItemGroup();
      this.serverGroups[0] = recentGroup;
      this.serverGroups[0].key = Strings.recentServersLabel;
      Vector recent = new Vector();

      // The first tab holds the last used server followed by servers with a known status.
      try {
         // The stored value is split on ':' into a name, compared case-insensitively with detail,
         // and a number, compared with level. A non-numeric level or fewer than two parts throws.
         // The exception is swallowed, and the recent tab keeps only what was added so far.
         String[] lastServer = Canvas.loadString("arr_server").split(":");
         Vector others = new Vector();

         for(int group = 0; group < GameApp.getInstance().serverGroups.length; ++group) {
            for(int item = 0; item < GameApp.getInstance().serverGroups[group].items.length; ++item) {
               ItemEntry server = GameApp.getInstance().serverGroups[group].items[item];
               int status;
               if (server.detail.toLowerCase().equals(lastServer[0].toLowerCase()) && server.level == Integer.parseInt(lastServer[1])) {
                  // The first status is written to the shared entry as well as to its copy, so
                  // that server shows the status in its own group tab too.
                  ItemEntry copy = server.copy();
                  server.extra = Strings.serverStatuses[0];
                  copy.extra = server.extra;
                  addServerIfAbsent(recent, copy);
               } else {
                  // Servers whose status matches a known status are collected and added after the
                  // saved server.
                  for(status = 0; status < Strings.serverStatuses.length; ++status) {
                     if (server.extra.toUpperCase().equals(Strings.serverStatuses[status])) {
                        others.add(server.copy());
                        break;
                     }
                  }
               }
            }
         }

         for(int i = 0; i < others.size(); ++i) {
            // addServerIfAbsent drops any entry whose detail and level match one already listed.
            addServerIfAbsent(recent, (ItemEntry)others.get(i));
         }
      } catch (Exception e) {
      }

      if (GameApp.getInstance().currentServer != null) {
         // The current server is added last, and only if it is not already listed.
         addServerIfAbsent(recent, GameApp.getInstance().currentServer.copy());
      }

      GameApp.getInstance().currentServer = savedServer;
      this.serverGroups[0].items = new ItemEntry[recent.size()];

      for(int i = 0; i < recent.size(); ++i) {
         this.serverGroups[0].items[i] = (ItemEntry)recent.get(i);
      }

      // Remaining tabs list the groups and their servers in reverse order.
      for(int group = 0; group < GameApp.getInstance().serverGroups.length; ++group) {
         // For example, groups A(a1, a2) and B(b1) give the tabs recent, B and A, with A listing
         // a2 before a1.
         ItemGroup source = GameApp.getInstance().serverGroups[GameApp.getInstance().serverGroups.length - 1 - group];
         this.serverGroups[group + 1] = new ItemGroup();
         this.serverGroups[group + 1].key = source.key;
         this.serverGroups[group + 1].items = new ItemEntry[source.items.length];

         for(int item = 0; item < source.items.length; ++item) {
            this.serverGroups[group + 1].items[item] = source.items[source.items.length - 1 - item];
         }
      }

      String[] labels = new String[this.serverGroups.length];

      for(int i = 0; i < this.serverGroups.length; ++i) {
         labels[i] = this.serverGroups[i].key;
      }

      Definition tabModel = new Definition(1001);
      tabModel.labels = labels;
      this.groupTabs = new ListPanel(tabModel, this.width, 1, this.getRowHeight() - 3, 87, this.height - 33 + 6, 33, this);
      this.groupLists = new ScrollArea[this.groupTabs.getCount()];

      for(int i = 0; i < this.serverGroups.length; ++i) {
         // One list per tab, to the right of the tab column, 162 pixels tall with 27-pixel rows
         // and one row per server.
         this.groupLists[i] = new ScrollArea((byte)1, this.groupTabs.getRight() + 8, this.getRowHeight() + 10, this.width - 110, 162, 27, this.serverGroups[i].items.length);
      }

   }

   /**
    * Entries match only when detail (compared case-sensitively here) and level are both equal. The
    * scan is linear, so building the recent tab is quadratic in its size.
    */
   private static void addServerIfAbsent(Vector servers, ItemEntry server) {
      for(int i = 0; i < servers.size(); ++i) {
         if (((ItemEntry)servers.get(i)).detail.equals(server.detail) && ((ItemEntry)servers.get(i)).level == server.level) {
            return;
         }
      }

      servers.add(server);
   }

   @Override
   public final void update() {
      this.groupTabs.updateList();
      this.groupLists[this.groupTabs.getSelected()].updatePosition();
      // Set to 4, the countdown goes 3, 2, 1, 0. The fourth update closes the screen and sends the
      // entry at selectedIndex in whichever tab is selected at that moment.
      if (this.refreshCountdown > 0) {
         --this.refreshCountdown;
         if (this.refreshCountdown == 0) {
            this.returnToMenu();
            this.content.handleEvent(1005, this.serverGroups[this.groupTabs.getSelected()].items[this.selectedIndex], this);
         }
      }

   }

   @Override
   public final void handleKey(int key) {
   }

   @Override
   public final void dispatchEvent(int event, Object data, Panel2 source) {
   }

   @Override
   public final void paint(CanvasRenderer renderer) {
      this.updateAndDraw(renderer, this.posX, this.posY, this.width, this.height, Strings.serverListTitle, (byte)2, false);
      if (!this.isPending()) {
         this.groupTabs.drawList(renderer, -11);
         this.groupTabs.applyOffset(renderer, this.posX, this.posY);
         this.renderTo(renderer, this.groupLists[this.groupTabs.getSelected()]);

         // Rows are cellSize apart. The hovered row gets panel style -14 instead of -13, and the
         // touched row's label is drawn one pixel right and one down.
         for(int row = 0; row < this.groupLists[this.groupTabs.getSelected()].count; ++row) {
            if (row == this.groupLists[this.groupTabs.getSelected()].hoverIndex) {
               this.drawPanel(renderer, 0, row * this.groupLists[this.groupTabs.getSelected()].cellSize, this.groupLists[this.groupTabs.getSelected()].width, this.groupLists[this.groupTabs.getSelected()].cellSize - 1, -14, 84, 5, 1, 1);
            } else {
               this.drawPanel(renderer, 0, row * this.groupLists[this.groupTabs.getSelected()].cellSize, this.groupLists[this.groupTabs.getSelected()].width, this.groupLists[this.groupTabs.getSelected()].cellSize - 1, -13, 84, 5, 1, 1);
            }

            String label = this.serverGroups[this.groupTabs.getSelected()].items[row].displayLabel();
            if (row == this.groupLists[this.groupTabs.getSelected()].touchIndex) {
               FontSet.drawText(FontSet.first, renderer, label, 16, 1 + row * this.groupLists[this.groupTabs.getSelected()].cellSize + this.groupLists[this.groupTabs.getSelected()].cellSize / 2, 0, -1);
            } else {
               FontSet.drawText(FontSet.first, renderer, label, 15, row * this.groupLists[this.groupTabs.getSelected()].cellSize + this.groupLists[this.groupTabs.getSelected()].cellSize / 2, 0, -1);
            }

            // Status text is drawn only for an entry whose status matches a known one,
            // right-aligned 10 pixels from the list edge. Statuses 0 to 2 each get their own
            // color, and later ones share one.
            for(int status = 0; status < Strings.serverStatuses.length; ++status) {
               if (this.serverGroups[this.groupTabs.getSelected()].items[row].extra.toUpperCase().equals(Strings.serverStatuses[status])) {
                  int color;
                  switch(status) {
                  case 0:
                     color = -16711681;
                     break;
                  case 1:
                     color = -2560;
                     break;
                  case 2:
                     color = -3407617;
                     break;
                  default:
                     color = -1;
                  }

                  FontSet.drawTextLevel(FontSet.first, renderer, this.serverGroups[this.groupTabs.getSelected()].items[row].extra, this.groupLists[this.groupTabs.getSelected()].width - 10, row * this.groupLists[this.groupTabs.getSelected()].cellSize + this.groupLists[this.groupTabs.getSelected()].cellSize / 2, 1, color, -10275328);
                  break;
               }
            }
         }

         this.paintOrigin(renderer);
      }
   }

   @Override
   public final void onAreaSelected(Bounds area, int x, int y) {
      // Touches are dropped while the countdown runs, so the tab and row stay as they were when
      // the choice was made.
      if (this.refreshCountdown <= 0) {
         super.onAreaSelected(area, x, y);
         switch(area.type) {
         case 1001:
            if (area.owner.hoverIndex >= 0) {
               this.groupTabs.select(area.owner.hoverIndex);
            }
            break;
         case 1002:
            if (area.owner.hoverIndex < 0) {
               return;
            }

            // Delay opening the server so the selection stays visible for a few frames.
            this.refreshCountdown = 4;
            this.selectedIndex = area.owner.hoverIndex;
         }

      }
   }

   @Override
   public final Vector buildAreas() {
      Vector areas = super.buildAreas();
      areas.addElement(this.groupTabs.getBounds());
      // Only the selected tab's list gets a hit area, as type 1002, beside the tab list's own
      // bounds.
      areas.addElement(this.groupLists[this.groupTabs.getSelected()].createEntry(1002, this));
      return areas;
   }
}
