/*
 * Builds a settings screen whose tab strip splits the widgets into two pages. Page 0 holds the
 * sound, music and option checkboxes and a graphics radio group, and page 1 holds four window-size
 * radio items. The constructor preselects each widget from Platform values and from
 * Canvas.getScreenSize. dispatchEvent writes a change back through Platform or Shaker as soon as a
 * widget fires its id. On desktop the strip is painted, its bounds become a touch area and a third
 * graphics option is added; other platforms get a shorter page.
 */
package com.game.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.g.entity.ListBox;
import com.g.entity.Definition;
import com.g.entity.Bounds;
import com.g.entity.Platform;
import com.g.entity.Strings;
import com.app.ui.Checkbox;
import com.app.ui.RadioItem;
import com.app.GameApp;
import com.game.screen.GameScreen;
import com.game.text.Canvas;
import com.game.text.DataWriter;
import com.game.text.FontSet;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.elrarel.keyboard.Shaker;

import java.util.Vector;

public final class DisplaySettingsPanel extends SimpleScreen {

   /**
    * Scroll value of the window size last applied. Case 1005 compares the list against it, so
    * tapping the size already in use does not resize the window again. The constructor replaces
    * the initial 2 with the preselected entry.
    */
   private int resolutionIndex = 2;
   private TabBar tabs;
   private Checkbox soundCheckbox;
   private Checkbox musicCheckbox;
   private Checkbox optionCheckbox;
   private ListBox graphicsOptions;
   private ListBox resolutionOptions;


   @Override
   public final void update() {
      // Forwards the per-frame update to the tab strip when one exists.
      if(this.tabs != null) {
         this.tabs.update();
      }

   }

   @Override
   public final void paint(CanvasRenderer renderer) {
      updateAndDraw(renderer, this.posX, this.posY, this.width, this.height, Strings.panelTitles[3], (byte)2, false);
      // While the screen is pending, only the frame drawn by updateAndDraw is shown.
      if(this.isPending()) {
         return;
      }

      if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
         this.tabs.paint(renderer);
         // Tab 1 is the resolution page, and it gets the extra caption from resolutionLabels[4]
         // above its four options.
         if(this.tabs.model.flags == 1) {
            FontSet.drawTextLevel(FontSet.first, renderer, Strings.resolutionLabels[4], 14, 65, 0, -1, -16777216);
         }
      }
   }

   @Override
   public final void handleKey(int key) {}

   @Override
   public final void dispatchEvent(int id, Object data, Panel2 source) {
      switch(id) {
      // 1000 is the graphics radio group. Its scroll is stored as Platform int 9, the same key the
      // constructor reads.
      case 1000:
         Platform.getInstance().setInt(9, this.graphicsOptions.scroll);
         break;
      // Sound and music start from Platform booleans 1 and 0 but are written back through Shaker,
      // not Platform.
      case 1001:
         Shaker.getInstance().setSoundEnabled(this.soundCheckbox.isToggled());
         return;
      case 1002:
         Shaker.getInstance().setMusicEnabled(this.musicCheckbox.isToggled());
         return;
      case 1004:
         Platform.getInstance().setBoolean(11, this.optionCheckbox.isToggled());
         return;
      case 1005:
         // For example, a stored size of 960 x 640 gives resolutionIndex 1. Tapping the 1200 x 720
         // entry gives scroll 3, which differs, so the window switches to 1200 x 720 and that size
         // is stored.
         if(this.resolutionIndex != this.resolutionOptions.scroll) {
            this.resolutionIndex = this.resolutionOptions.scroll;
            // If findSelected returns anything outside 0 to 3, the window is not resized, yet 1024
            // x 600 is still written below.
            short[] size = {1024, 600};
            switch(this.resolutionOptions.findSelected()) {
            case 0:
               Gdx.graphics.setWindowedMode(800, 480);
               size = new short[]{800, 480};
               break;
            case 1:
               Gdx.graphics.setWindowedMode(960, 640);
               size = new short[]{960, 640};
               break;
            case 2:
               Gdx.graphics.setWindowedMode(1024, 600);
               size = new short[]{1024, 600};
               break;
            case 3:
               Gdx.graphics.setWindowedMode(1200, 720);
               size = new short[]{1200, 720};
               break;
            default:
               break;
            }

            // The size is stored as two shorts, width then height, under the name "arr_sc". The
            // writer is closed whether or not the save succeeds.
            DataWriter writer = null;
            try {
               writer = new DataWriter();
               writer.writeShort(size[0]);
               writer.writeShort(size[1]);
               Canvas.save("arr_sc", writer.toByteArray());
            } catch (Exception e) {
               // the new size stays applied even if it could not be stored
            } finally {
               if(writer != null) {
                  writer.close();
               }
            }

            // After a resize the screen is re-initialised and loading is flagged as pending; when
            // a game screen is current, its cache is also dropped.
            GameApp.getInstance().screen.init();
            com.elrarel.keyboard.BaseScreen.loadPending = true;
            if(GameScreen.current() != null) {
               GameScreen.getInstance().cache = null;
               return;
            }
         }
         break;
      default:
         return;
      }

   }

   @Override
   public final void onAreaSelected(Bounds bounds, int x, int y) {
      // Only the tab strip, built with id 2000, is handled here. hoverIndex is the tab under the
      // touch and is negative when none is hit.
      if(bounds.type != 2000) {
         return;
      }

      if(bounds.owner.hoverIndex >= 0) {
         this.tabs.select(bounds.owner.hoverIndex);
      }
   }

   @Override
   public final Vector buildAreas() {
      Vector areas = super.buildAreas();
      // The strip gets a touch area only on desktop, which matches paint, where it is drawn only
      // on desktop.
      if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
         areas.addElement(this.tabs.getBounds());
      }

      return areas;
   }

   public DisplaySettingsPanel(ScreenHost host) {
      this.content = host;
      int offset;
      if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
         // Desktop pages are 20 taller, and every row below is pushed down by offset 15.
         this.positionPage(240, 186);
         offset = 15;
      } else {
         this.positionPage(240, 166);
         offset = 0;
      }

      // The strip uses id 2000, which onAreaSelected checks. It is built on every platform, even
      // though it is painted only on desktop.
      this.tabs = new TabBar(new Definition(2000, Strings.settingsTabTitles), 4, this.getRowHeight(), this.width - 8, 23, 60, this);
      int firstRow = offset + 45;
      this.soundCheckbox = this.createOption(15, firstRow, Strings.soundLabel, 1001);
      this.soundCheckbox.setToggled(Platform.getInstance().getBoolean(1));
      this.musicCheckbox = this.createOption(15, offset + 65, Strings.musicLabel, 1002);
      this.musicCheckbox.setToggled(Platform.getInstance().getBoolean(0));
      this.optionCheckbox = this.createOption(130, firstRow, Strings.optionLabel, 1004);
      this.optionCheckbox.setToggled(Platform.getInstance().getBoolean(11));
      this.graphicsOptions = new ListBox(1000, Platform.getInstance().getInt(9));
      // 1005 is the resolution group. Its scroll is overwritten below whenever the stored size
      // equals one of the four choices.
      this.resolutionOptions = new ListBox(1005, 1);
      // preselect the stored window size
      short[] savedSize = Canvas.getScreenSize();
      if(savedSize[0] == 800 && savedSize[1] == 480) {
         this.resolutionOptions.scroll = 0;
      } else if(savedSize[0] == 960 && savedSize[1] == 640) {
         this.resolutionOptions.scroll = 1;
      } else if(savedSize[0] == 1024 && savedSize[1] == 600) {
         this.resolutionOptions.scroll = 2;
      } else if(savedSize[0] == 1200 && savedSize[1] == 720) {
         this.resolutionOptions.scroll = 3;
      }

      // Graphics and resolution radio items share y positions, but they are added to different tab
      // pages below.
      RadioItem graphicsRadio0 = this.addStyledItem(15, offset + 90, Strings.graphicsLabel0, this, this.graphicsOptions);
      RadioItem graphicsRadio1 = this.addStyledItem(15, offset + 115, Strings.graphicsLabel1, this, this.graphicsOptions);
      RadioItem graphicsRadio2 = Gdx.app.getType() == Application.ApplicationType.Desktop ? this.addStyledItem(15, offset + 140, Strings.graphicsLabel2, this, this.graphicsOptions) : null;
      RadioItem resolutionRadio0 = this.addStyledItem(15, offset + 60, Strings.resolutionLabels[0], this, this.resolutionOptions);
      RadioItem resolutionRadio1 = this.addStyledItem(15, offset + 82, Strings.resolutionLabels[1], this, this.resolutionOptions);
      RadioItem resolutionRadio2 = this.addStyledItem(15, offset + 104, Strings.resolutionLabels[2], this, this.resolutionOptions);
      RadioItem resolutionRadio3 = this.addStyledItem(15, offset + 126, Strings.resolutionLabels[3], this, this.resolutionOptions);
      // Keeps the applied index equal to the preselected entry, so case 1005 reacts only to an
      // actual change.
      this.resolutionIndex = this.resolutionOptions.scroll;
      if(this.tabs != null) {
         // Page 0 gets the checkboxes and graphics choices, and page 1 gets the four sizes.
         // select(0) opens the screen on page 0.
         this.tabs.addItem(this.soundCheckbox, 0);
         this.tabs.addItem(this.musicCheckbox, 0);
         this.tabs.addItem(this.optionCheckbox, 0);
         this.tabs.addItem(graphicsRadio0, 0);
         this.tabs.addItem(graphicsRadio1, 0);
         if(graphicsRadio2 != null) {
            this.tabs.addItem(graphicsRadio2, 0);
         }

         this.tabs.addItem(resolutionRadio0, 1);
         this.tabs.addItem(resolutionRadio1, 1);
         this.tabs.addItem(resolutionRadio2, 1);
         this.tabs.addItem(resolutionRadio3, 1);
         this.tabs.select(0);
      }

   }

}
