/*
 * Places popup menus and dialogs inside a panel's screen bounds, draws inventory slots and title
 * icons, and shows framed windows whose background is painted on a background thread. A window
 * moves through state 0 (new), 1 (queued in pendingEntities), 2 (painted by RenderThread into its
 * texture's pixmap) and 3 (pixmap copied into the texture and drawn each frame). updateAndDraw
 * drives that path: its first call queues the window and notifies waitLock, and a call after
 * RenderThread has set state 2 does the copy. The clamping helpers apply, in this order, a
 * right-edge clamp, in some cases a flip to the left of the anchor, a left-edge clamp and a
 * bottom-edge clamp. Initializing this class starts the RenderThread.
 */
package com.g.screen;

import com.game.itemmenu.MenuList;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.GridScrollArea;
import com.g.entity.ItemStack;
import com.g.entity.Util;

import java.util.Vector;

public class Entity extends Point {
   /**
    * Monitor RenderThread waits on; wakeRenderThread notifies it so the painter sees newly queued
    * work without sitting out its timeout.
    */
   public static Object waitLock = new Object();
   /**
    * Entities awaiting a background paint: updateAndDraw appends and RenderThread removes from
    * index 0, so paints follow queue order; Vector synchronizes each call, which both threads
    * depend on.
    */
   public static Vector pendingEntities = new Vector();
   /**
    * Short ids RenderThread hands to TileCache.loadCharIcon before it paints any queued entity in
    * the same pass.
    */
   public static Vector pendingIds = new Vector();
   /**
    * Read by RenderThread when painting: 2 draws label at half the width, 0 at x 10, other values
    * draw no label.
    */
   public int style;
   String label;
   /**
    * Size in logical units that RenderThread paints the frame at; pixmap pixels are these values
    * times the GameApp scale.
    */
   public short width;
   public short height;
   /**
    * Set by RenderThread to the shared isLoaded buffer or to a buffer of its own; its pixmap
    * receives the paint and updateAndDraw copies it into its texture.
    */
   com.app.graphics.ImageBuffer texture;
   /**
    * Volatile because RenderThread writes 2 after painting and the drawing thread reads it, which
    * also makes the painted pixels visible to that thread.
    */
   public volatile int state = 0;
   /**
    * Current size of the grow animation; only a SimpleScreen on layer 1 animates, every other
    * entity jumps to the target size.
    */
   private int animWidth = 0;
   private int animHeight = 0;
   /**
    * Added to the size each frame after being raised by 10 itself, so the growth speeds up.
    */
   private int growStep = 10;

   /**
    * notify must hold waitLock. Because RenderThread checks the queues while holding waitLock
    * before it waits, an entry added before this call is either seen by that check or followed by
    * this notify, so no wake-up is lost.
    */
   public static void wakeRenderThread() {
      synchronized(waitLock) {
         waitLock.notify();
      }
   }

   /**
    * Opens an item action menu for card at (desiredX, desiredY) relative to panel, keeps it on
    * screen and paints it into panel; a null card returns null with nothing painted. Screen x is
    * panel.posX + el.posX, which is why every bound subtracts panel.posX.
    */
   public static com.game.itemmenu.ItemActionMenu placeCard(Panel panel, int desiredX, int desiredY, int widthHint, ItemStack card) {
      if(card == null) {
         return null;
      } else {
         com.game.itemmenu.ItemActionMenu el = new com.game.itemmenu.ItemActionMenu(desiredX, desiredY, 1044, panel, card);
         // Right clamp keeps posX + width + panel.posX within screenWidth.
         if(el.posX > com.app.GameApp.getInstance().screenWidth - el.width - panel.posX) {
            el.posX = (short)(com.app.GameApp.getInstance().screenWidth - el.width - panel.posX);
         }

         // If the right clamp pushed it left past half the hint, it flips to the left of desiredX.
         // Example: screenWidth 320, panel.posX 10, width 100, desiredX 250, hint 28 gives a clamp to
         // 210, which is below 236, so posX becomes 147.
         if(el.posX < desiredX - widthHint / 2) {
            el.posX = (short)(desiredX - (el.width + 3));
         }

         // Applied after the right clamp and the flip, so a menu wider than the screen ends with
         // its left edge at screen x 0.
         if(el.posX < -panel.posX) {
            el.posX = (short)(-panel.posX);
         }

         // Keeps posY + height + panel.posY within screenHeight.
         if(el.posY > com.app.GameApp.getInstance().screenHeight - el.height - panel.posY) {
            el.posY = (short)(com.app.GameApp.getInstance().screenHeight - el.height - panel.posY);
         }

         panel.paint(el);
         return el;
      }
   }

   /**
    * Anchors the menu on the hovered cell of the grid that owns cell: at the cell's right edge and
    * top, in the grid's posX/posY frame, with cellSize as the flip hint. Returns null when card is
    * null or hoverIndex is outside 0 to count * visibleColumns - 1.
    */
   public static com.game.itemmenu.ItemActionMenu placeCardFromCell(Bounds cell, Panel panel, ItemStack card) {
      if(card == null) {
         return null;
      } else {
         GridScrollArea args = (GridScrollArea)cell.owner;
         if(args.hoverIndex >= 0 && args.hoverIndex < args.count * args.visibleColumns) {
            args.clampIndex();
            // Default layout: rows of visibleColumns cells scrolled vertically by index;
            // visibleColumns 4, hoverIndex 9 and index 1 give column 1 and row 2 - 1 = 1.
            int x = args.hoverIndex % args.visibleColumns;
            int y = args.hoverIndex / args.visibleColumns;
            y -= args.index >= 0?args.index:0;
            // Orientation 0 lays cells in rows of count scrolled horizontally; count 5, hoverIndex
            // 9 and index 1 give column 9 % 5 - 1 = 3 and row 1.
            if(args.orientation == 0) {
               x = args.hoverIndex % args.count - (args.index >= 0?args.index:0);
               y = args.hoverIndex / args.count;
            }

            // With cellSize 30 and the grid at (10, 20), cell (1, 1) anchors at x 1*30 + 30 + 10 =
            // 70 and y 50; a flipped menu then ends 3 units left of that cell's right edge.
            return placeCard(panel, x * args.cellSize + args.cellSize + args.posX, y * args.cellSize + args.posY, args.cellSize, card);
         } else {
            return null;
         }
      }
   }

   /**
    * Same clamps as placeCard but without the flip, for an option list built from def; it is
    * painted into panel and returned.
    */
   public static com.game.itemmenu.OptionListPanel placeIcon(Panel panel, int desiredX, int desiredY, Definition def) {
      com.game.itemmenu.OptionListPanel box = new com.game.itemmenu.OptionListPanel(desiredX, desiredY, panel, def);
      if(box.posX > com.app.GameApp.getInstance().screenWidth - box.width - panel.posX) {
         box.posX = (short)(com.app.GameApp.getInstance().screenWidth - box.width - panel.posX);
      }

      if(box.posX < -panel.posX) {
         box.posX = (short)(-panel.posX);
      }

      if(box.posY > com.app.GameApp.getInstance().screenHeight - box.height - panel.posY) {
         box.posY = (short)(com.app.GameApp.getInstance().screenHeight - box.height - panel.posY);
      }

      panel.paint(box);
      return box;
   }

   public static com.game.itemmenu.InfoDialog placeLabel(String label, Panel panel, int desiredX, int desiredY, int widthHint) {
      com.game.itemmenu.InfoDialog el = new com.game.itemmenu.InfoDialog(desiredX, desiredY, widthHint, panel, label);
      if(el.posX > com.app.GameApp.getInstance().screenWidth - el.width - panel.posX) {
         el.posX = (short)(com.app.GameApp.getInstance().screenWidth - el.width - panel.posX);
      }

      // Unlike placeCard, any shift left of desiredX, not just past half the hint, flips the
      // dialog: desiredX 200 and width 60 give posX 200 - 63 = 137.
      if(el.posX < desiredX) {
         el.posX = (short)(desiredX - (el.width + 3));
      }

      if(el.posX < -panel.posX) {
         el.posX = (short)(-panel.posX);
      }

      if(el.posY > com.app.GameApp.getInstance().screenHeight - el.height - panel.posY) {
         el.posY = (short)(com.app.GameApp.getInstance().screenHeight - el.height - panel.posY);
      }

      panel.paint(el);
      return el;
   }

   /**
    * No clamping here: the TextViewer is built from panel and the two strings only and keeps the
    * position its constructor gives it.
    */
   public static com.game.itemmenu.TextViewer placeText(String label, String text, Panel panel, int desiredX, int desiredY) {
      com.game.itemmenu.TextViewer el = new com.game.itemmenu.TextViewer(panel, label, text);
      panel.paint(el);
      return el;
   }

   public static void drawEntityFrame(com.app.graphics.CanvasRenderer g, int srcX, int srcY, ItemStack card, boolean highlighted) {
      drawEntity(g, srcX, srcY, card, highlighted, -1, (String)null);
   }

   /**
    * slotIconId is drawn in the slot centre only while the slot is empty.
    */
   public static void drawEntityIndexed(com.app.graphics.CanvasRenderer g, int srcX, int srcY, ItemStack card, boolean highlighted, int slotIconId) {
      drawEntity(g, srcX, srcY, card, highlighted, slotIconId, (String)null);
   }

   /**
    * Draws one 28-by-28 slot at (srcX, srcY): background tile, then either the empty-slot icon and
    * label or the card centred with its quantity, then the highlight frame. Every slot-drawing
    * wrapper funnels here; slotIconId -1 and a null label switch those extras off.
    */
   private static void drawEntity(com.app.graphics.CanvasRenderer g, int srcX, int srcY, ItemStack card, boolean highlighted, int slotIconId, String label) {
      com.game.text.TileCache.drawEffect(g, 53, 0, srcX, srcY, 0);
      if(slotIconId >= 0 && card == null) {
         com.game.text.TileCache.drawEffect(g, slotIconId, 0, srcX + 14, srcY + 14, 3);
      }

      if(card == null && label != null) {
         // Empty slot: show the label, split over two lines when it has a space
         String[] sx = Util.split(label, " ");
         // Only the first two words are shown, at y + 10 and y + 18; a single word sits on the
         // centre line y + 14.
         if(sx.length >= 2) {
            com.game.text.FontSet.drawTextWithStyle(com.game.text.FontSet.last, g, sx[0], srcX + 14, srcY + 10, 2, -1, -10275328);
            com.game.text.FontSet.drawTextWithStyle(com.game.text.FontSet.last, g, sx[1], srcX + 14, srcY + 18, 2, -1, -10275328);
         } else {
            com.game.text.FontSet.drawTextWithStyle(com.game.text.FontSet.last, g, sx[0], srcX + 14, srcY + 14, 2, -1, -10275328);
         }
      }

      // Saved so the card can be drawn with its origin moved to the slot centre and the origin put
      // back afterwards.
      int oldTx = g.getOffsetX();
      int oldTy = g.getOffsetY();
      if(card != null) {
         // Nets a translation of (srcX + 14, srcY + 15) from the saved origin, so card.draw sees
         // the origin at the slot centre.
         g.translate(-g.getOffsetX() + oldTx + srcX + 14, -g.getOffsetY() + oldTy + srcY + 15);
         card.draw(g);
      }

      // Runs whether or not a card was drawn, returning to the saved origin before the text
      // overlays.
      g.translate(-g.getOffsetX() + oldTx, -g.getOffsetY() + oldTy);
      if(card != null) {
         // Counts of 1 or less show no number. Below 1,000,000 the exact count is shown; up to
         // 999,999,999 thousands with K (2,500,000 shows 2500K); from 1,000,000,000 millions with
         // M (1,500,000,000 shows 1500M), truncated by integer division.
         if(card.getQuantity() > 1) {
            if(card.getQuantity() >= 1000000000) {
               com.game.text.FontSet.drawTextWithStyle(com.game.text.FontSet.last, g, card.getQuantity() / 1000000 + "M", srcX + 26, srcY + 23, 1, -1, -10275328);
            } else if(card.getQuantity() < 1000000) {
               com.game.text.FontSet.drawTextWithStyle(com.game.text.FontSet.last, g, "" + card.getQuantity(), srcX + 26, srcY + 23, 1, -1, -10275328);
            } else {
               com.game.text.FontSet.drawTextWithStyle(com.game.text.FontSet.last, g, card.getQuantity() / 1000 + "K", srcX + 26, srcY + 23, 1, -1, -10275328);
            }
         }

         // A noted card gets a small glyph in the slot's top-left corner.
         if(card.noted) {
            com.elrarel.keyboard.PixmapUtils.drawScaledGlyph(g, 44, 0, srcX + 3, srcY + 3, 6, 7);
         }
      }

      if(highlighted) {
         g.setSolidColor(-1);
         g.drawFrame(srcX, srcY, 28, 28);
      }

   }

   public static void drawEntityLabel(com.app.graphics.CanvasRenderer g, int srcX, int srcY, ItemStack card, boolean highlighted, String label) {
      drawEntity(g, srcX, srcY, card, highlighted, -1, label);
   }

   /**
    * Draws the icons that follow a title: w is advanced past the title by FontSet.pageCountFor
    * plus 5, preset 0 to 6 picks a tile and its offset, and presets 1, 3 and 5 add tile 44 ten
    * units further right. Presets outside 0 to 6 draw nothing.
    */
   public static void drawTitle(com.app.graphics.CanvasRenderer g, int w, int h, String title, byte preset) {
      w += com.game.text.FontSet.pageCountFor(com.game.text.FontSet.first, title) + 5;
      switch(preset) {
      case 0:
      case 1:
         com.game.text.TileCache.drawEffect(g, 35, 0, w + 1, h - 7, 0);
         break;
      case 2:
      case 3:
         com.game.text.TileCache.drawEffect(g, 25, 0, w, h - 6, 0);
         break;
      case 4:
      case 5:
         com.game.text.TileCache.drawEffect(g, 234, 0, w - 3, h - 6, 0);
         break;
      case 6:
         com.game.text.TileCache.drawEffect(g, 377, 0, w - 3, h - 6, 0);
      }

      switch(preset) {
      case 1:
      case 5:
         com.game.text.TileCache.drawEffect(g, 44, 0, w + 10, h, 0);
         break;
      case 3:
         com.game.text.TileCache.drawEffect(g, 44, 0, w + 10, h - 1, 0);
         break;
      default:
         break;
      }

   }

   public static void drawAvatar(com.app.graphics.CanvasRenderer g, int srcX, int srcY, ItemStack card, boolean highlighted) {
      drawEntity(g, srcX, srcY, card, highlighted, -1, (String)null);
   }

   public static void drawAvatarLabel(com.app.graphics.CanvasRenderer g, int srcX, int srcY, ItemStack card, boolean highlighted, String label) {
      drawEntity(g, srcX, srcY, card, highlighted, -1, label);
   }

   /**
    * Places a MenuList like placeCard, but the flip clears the whole hint width: screenWidth 240,
    * parent.posX 0, width 80, desiredX 200 and widthHint 30 clamp to 160, which is below 185, so
    * posX becomes 200 - 113 = 87.
    */
   public static MenuList placeSprite(String text, Panel parent, int desiredX, int desiredY, int widthHint) {
      MenuList overlay = new MenuList(desiredX, desiredY, parent, text);
      if(overlay.posX > com.app.GameApp.getInstance().screenWidth - overlay.width - parent.posX) {
         overlay.posX = (short)(com.app.GameApp.getInstance().screenWidth - overlay.width - parent.posX);
      }

      if(overlay.posX < desiredX - widthHint / 2) {
         overlay.posX = (short)(desiredX - (overlay.width + widthHint + 3));
      }

      if(overlay.posX < -parent.posX) {
         overlay.posX = (short)(-parent.posX);
      }

      if(overlay.posY > com.app.GameApp.getInstance().screenHeight - overlay.height - parent.posY) {
         overlay.posY = (short)(com.app.GameApp.getInstance().screenHeight - overlay.height - parent.posY);
      }

      parent.paint(overlay);
      return overlay;
   }

   /**
    * Draws a glyph fill sized width - 3 by height - 3 at (2, 2) and two nested frames one unit
    * apart, then restores the saved offset with applyOffset.
    */
   public final void drawBox(com.app.graphics.CanvasRenderer g, int textX, int textY, int width, int height, int tintColor, int edge, int shadow) {
      int oldTx = g.getOffsetX();
      int oldTy = g.getOffsetY();
      g.translate(0, 0);
      com.elrarel.keyboard.PixmapUtils.drawScaledGlyph(g, 314, 0, 2, 2, width - 3, height - 3);
      g.setSolidColor(-11657441);
      g.drawFrame(0, 0, width - 1, height - 1);
      g.setSolidColor(-9490898);
      g.drawFrame(1, 1, width - 3, height - 3);
      applyOffset(g, oldTx, oldTy);
   }

   /**
    * True until the painted pixmap has been copied into the texture, which is state 3.
    */
   public final boolean isPending() {
      return this.state < 3;
   }

   /**
    * drawPanel with the interior inset 3 units on each side.
    */
   public final void drawPanelFrame(com.app.graphics.CanvasRenderer g, int textX, int textY, int width, int height, int label, int preset, int lowerVar) {
      this.drawPanel(g, textX, textY, width, height, label, preset, lowerVar, 3, 3);
   }

   /**
    * Draws a framed panel at (textX, textY) from the current origin: glyph label fills the
    * interior inset by innerX and innerY, glyph lowerVar rotated 0, 180, -90 and 90 forms 20-unit
    * top, bottom, left and right strips that stop 6 units short of each corner, and tile preset
    * covers the corners at (0, 0), (width, 0), (0, height) and (width, height). Width 100 gives
    * top and bottom strips 88 wide starting at x 6.
    */
   public final void drawPanel(com.app.graphics.CanvasRenderer g, int textX, int textY, int width, int height, int label, int preset, int lowerVar, int innerX, int innerY) {
      int oldTx = g.getOffsetX();
      int oldTy = g.getOffsetY();
      g.translate(textX, textY);
      com.elrarel.keyboard.PixmapUtils.drawScaledGlyph(g, label, 0, innerX, innerY, width - 2 * innerX, height - 2 * innerY);
      com.elrarel.keyboard.PixmapUtils.drawScaledGlyph(g, lowerVar, 0, 6, 0, width - 12, 20);
      com.elrarel.keyboard.PixmapUtils.drawScaledGlyph(g, lowerVar, 180, 6, height - 20, width - 12, 20);
      com.elrarel.keyboard.PixmapUtils.drawScaledGlyph(g, lowerVar, -90, 0, 6, 20, height - 12);
      com.elrarel.keyboard.PixmapUtils.drawScaledGlyph(g, lowerVar, 90, width - 20, 6, 20, height - 12);
      com.game.text.TileCache.drawEffect(g, preset, 0, 0, 0, 20);
      com.game.text.TileCache.drawEffect(g, preset, -360, width, 0, 24);
      com.game.text.TileCache.drawEffect(g, preset, -180, 0, height, 36);
      com.game.text.TileCache.drawEffect(g, preset, 180, width, height, 40);
      applyOffset(g, oldTx, oldTy);
   }

   /**
    * Shows the window with style 2 and, once it is drawable (state 3), an inner frame of width -
    * 12 by height - 39 at (6, 33) from the caller's origin, since updateAndDraw has already
    * restored that origin.
    */
   public final void drawLabeledPanel(com.app.graphics.CanvasRenderer g, int textX, int textY, int width, int height, String label, byte style) {
      this.updateAndDraw(g, textX, textY, width, height, label, (byte)2, false);
      if(this.state >= 2) {
         int oldTx = g.getOffsetX();
         int oldTy = g.getOffsetY();
         if(!this.isPending()) {
            this.drawPanelFrame(g, 6, 33, width - 12, height - 27 - 12, -11, 55, 56);
         }

         applyOffset(g, oldTx, oldTy);
      }
   }

   /**
    * Advances the window by one frame and draws it if ready. The byte argument becomes style and
    * the String becomes label on every call, but RenderThread reads them only when it paints.
    */
   public final void updateAndDraw(com.app.graphics.CanvasRenderer g, int textX, int textY, int targetW, int targetH, String labelText, byte label, boolean screenX) {
      int oldTx = g.getOffsetX();
      int oldTy = g.getOffsetY();
      this.label = labelText;
      this.style = label;
      if(this.state == 0) {
         // First draw: queue the texture for the render thread
         this.state = 1;
         // The grow animation restarts from zero size with a zero step.
         this.growStep = 0;
         this.animHeight = 0;
         this.animWidth = 0;
         pendingEntities.add(this);
         wakeRenderThread();
      }

      // Ready: the origin becomes absolute (textX, textY) and the texture is stretched to the
      // target size times scale.
      if(this.state == 3) {
         applyOffset(g, textX, textY);
         boolean chatOpen = com.app.GameApp.chatOpen;
         g.drawTextureSized(this.texture, 0, 0, targetW * com.app.GameApp.getInstance().scale, targetH * com.app.GameApp.getInstance().scale, 0, 0, 0, 0);
      } else {
         // Only a SimpleScreen on layer 1 keeps its animated size; everything else snaps to the
         // target, so the copy below can happen on the first frame after painting.
         if(!(this instanceof SimpleScreen) || ((SimpleScreen)this).layer != 1) {
            this.animWidth = targetW;
            this.animHeight = targetH;
         }

         // The copy happens only once the animation has reached the target and RenderThread has
         // finished (state 2); it runs here on the drawing thread, and the texture is drawn from
         // the next frame on.
         if(this.animWidth == targetW && this.animHeight == targetH) {
            if(this.state == 2) {
               this.texture.getTexture().draw(this.texture.getPixmap(), 0, 0);
               this.state = 3;
            }
         } else {
            // Grow towards the target size with an accelerating step
            this.growStep += 10;
            // Growing from 0 towards 100: steps 10, 20, 30 and 40 give 10, 30, 60 and 100, the
            // last clamped below if it overshoots.
            if(this.animWidth < targetW) {
               this.animWidth += this.growStep;
            }

            if(this.animWidth > targetW) {
               this.animWidth = targetW;
            }

            if(this.animHeight < targetH) {
               this.animHeight += this.growStep;
            }

            if(this.animHeight > targetH) {
               this.animHeight = targetH;
            }
         }

         boolean chatOpen = com.app.GameApp.chatOpen;
      }

      g.resetColor();
      applyOffset(g, oldTx, oldTy);
   }

   /**
    * Moves the origin to absolute (oldTx, oldTy): the first translate cancels whatever offset is
    * current, so the result does not depend on translations made since oldTx and oldTy were read.
    */
   public void applyOffset(com.app.graphics.CanvasRenderer g, int oldTx, int oldTy) {
      g.translate(-g.getOffsetX(), -g.getOffsetY());
      g.translate(oldTx, oldTy);
   }

   /**
    * Values outside the short range wrap when cast.
    */
   public void setSize(int layout, int h) {
      this.width = (short)layout;
      this.height = (short)h;
   }

   public synchronized void releaseTexture() {
      // Waits for a paint of RenderThread in progress (it holds this entity's lock).
      // isLoaded is shared by every entity that RenderThread did not give its own canvas, so it
      // must not be disposed.
      if(this.texture != null && !this.texture.equals(com.app.GameApp.getInstance().isLoaded)) {
         this.texture.dispose();
      }

   }

   static {
      (new Thread(new RenderThread())).start();
   }
}
