/*
 * Base for screens that own an ordered list of child widgets and pass lifecycle, input and focus
 * work down to them. The list order is also the hit order: ScreenHost scans it from the end, and
 * paintContent moves the focused widget, the one whose visible flag is set, to that end. The add
 * helpers build a widget and register it once through paint, while paintOrigin and paintContent
 * remove or reorder it. Per-frame work runs on the widgets first and then on the panel, and each
 * widget's exceptions are swallowed so one failure does not stop the rest. setOffset and slideIn
 * jump the panel away and keep a Tweener that update3 advances until it reports done.
 */
package com.g.screen;

import com.game.itemmenu.GridPanel;
import com.g.entity.Definition;
import com.g.entity.ListBox;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Tweener;
import com.app.ui.Button;
import com.app.ui.Button2;
import com.app.ui.Checkbox;
import com.app.ui.DropDown;
import com.app.ui.ItemGroup;
import com.app.ui.MultiLineTextField;
import com.app.ui.RadioItem;

import java.util.Vector;

public abstract class Panel extends Panel2 {
   /**
    * Stacking level used by ScreenHost: the stack is sorted by it, removeLevel drops every screen
    * with a given value, and pushing a screen whose layer is not 0 first removes the screens
    * already on that layer.
    */
   public byte layer;
   /**
    * Owner of the bounds that captured the current drag; ScreenHost.handleDrag sets it, and press
    * or release resets and clears it.
    */
   public ScrollArea gesture;
   /**
    * Widget, or the panel itself, that captured the current drag; while it is set, every drag goes
    * to its areas.
    */
   public Panel2 pressedItem;
   /**
    * Expanded DropDown recorded on release; dismissPopup casts it to DropDown, so only DropDowns
    * may be stored here.
    */
   public Panel2 popup;
   /**
    * Running slide animation, or null; update3 drops it once advance returns true.
    */
   public Tweener transition;
   public static boolean repaint;
   /**
    * Widget that ScreenHost.handlePress removes through paintOrigin when a press lands on anything
    * else.
    */
   public SpriteGroup selected;
   /**
    * Child widgets, all PositionedSprite at runtime; later entries are hit-tested first, so the
    * end of the list acts as the top.
    */
   public Vector widgets = new Vector();

   /**
    * Builds an 8-value Definition with the shared progress labels, where index i holds 496 + i
    * (values[7] is 503), and wraps it in a 100 by 20 GridPanel; the bar is not added to widgets.
    */
   public static GridPanel createProgressBar(int x, int y, int id, Panel owner, int definitionId) {
      Definition definition = new Definition(definitionId);
      definition.labels = Strings.progressLabels;
      definition.values = new short[8];

      for(int i = 0; i < definition.values.length; ++i) {
         definition.values[i] = (short)(496 + i);
      }

      return new GridPanel(x, y, 100, 20, id, definition, owner, true);
   }

   public final void dispose() {
      // Each widget's texture is released in its own try, so an exception from one widget still
      // lets the rest and the panel itself be released.
      Vector items = this.widgets;

      try {
         for(int i = 0; i < items.size(); ++i) {
            try {
               PositionedSprite item = (PositionedSprite)items.elementAt(i);
               item.releaseTexture();
            } catch (Exception e) {
               ;
            }
         }

         this.releaseTexture();
      } catch (Exception e) {
         ;
      }

   }

   public final void update3() {
      Vector items = this.widgets;

      try {
         // The field is nulled once advance returns true, so later frames and isTransitioning no
         // longer see a finished transition.
         if(this.transition != null && this.transition.advance()) {
            this.transition = null;
         }

         for(int i = 0; i < items.size(); ++i) {
            try {
               PositionedSprite item = (PositionedSprite)items.elementAt(i);
               item.update();
            } catch (Exception e) {
               ;
            }
         }

         // The panel's own update runs only after all widgets have updated.
         this.update();
      } catch (Exception e) {
         ;
      }

   }

   protected final boolean isTransitioning() {
      return this.transition != null && this.transition.isMoving();
   }

   public final void reset() {
      Vector items = this.widgets;

      try {
         for(int i = 0; i < items.size(); ++i) {
            try {
               PositionedSprite item = (PositionedSprite)items.elementAt(i);
               // Each widget ticks and has its drag state cleared before the panel does the same
               // for itself; a failing widget is skipped, not fatal.
               item.onTick();
               item.dragState.reset();
            } catch (Exception e) {
               ;
            }
         }

         this.onTick();
         this.dragState.reset();
      } catch (Exception e) {
         ;
      }

   }

   public final void dismissPopup() {
      // Does nothing when no popup is open; otherwise the DropDown is collapsed and the reference
      // cleared.
      if(this.popup != null) {
         ((DropDown)this.popup).collapse();
         this.popup = null;
      }

   }

   /**
    * Moves focus, marked by the visible flag, to the next Button2 in reading order. The first
    * visible widget loses the flag, the widgets are sorted, and the search steps forward from its
    * new index, wrapping to 0. Example: sorted [A label, B Button2, C label] with C focused: index
    * 3 wraps to 0 (A is skipped), then index 1 gives B. If the search comes back to the focused
    * widget, next is still null, so paintContent does nothing and no widget keeps the flag.
    */
   public final void focusNext() {
      Vector items;
      PositionedSprite next = null;
      PositionedSprite current = null;
      int index = 0;

      while(true) {
         if(index >= this.widgets.size()) {
            // no widget had the focus, so the last one gets it
            next = current;
            break;
         }

         current = (PositionedSprite)this.widgets.elementAt(index);
         if(current.visible) {
            current.visible = false;
            items = this.widgets;

            // sort the widgets top to bottom, then left to right
            try {
               int following;
               // Swap sort: each pass pulls the smallest (posY, posX) pair into slot i, and
               // widgets at equal positions may change order.
               for(int i = 0; i < items.size() - 1; i = following) {
                  PositionedSprite first = (PositionedSprite)items.elementAt(i);
                  following = i + 1;

                  for(int j = following; j < items.size(); ++j) {
                     PositionedSprite other = (PositionedSprite)items.elementAt(j);
                     if(other.posY < first.posY || other.posY == first.posY && other.posX < first.posX) {
                        items.setElementAt(other, i);
                        items.setElementAt(first, j);
                        first = other;
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }

            // The index is looked up again because the sort may have moved the focused widget.
            index = this.widgets.indexOf(current);

            int candidate;
            do {
               candidate = index + 1;
               index = candidate;
               if(candidate >= this.widgets.size()) {
                  index = 0;
               }

               if(this.widgets.elementAt(index).equals(current)) {
                  this.paintContent(next);
                  return;
               }
            } while(!(this.widgets.elementAt(index) instanceof Button2));

            next = (PositionedSprite)this.widgets.elementAt(index);
            break;
         }

         ++index;
      }

      this.paintContent(next);
   }

   /**
    * Each add helper builds the widget with the given owner and registers it through paint, which
    * skips duplicates; the widget is returned so the caller can keep configuring it.
    */
   public final Button addButton(int x, int y, String text, Panel owner, int command, int id) {
      Button button = new Button(x, y, text, owner, command, id);
      this.paint(button);
      return button;
   }

   public final Checkbox addLabel(int x, int y, String text, Panel owner, int id) {
      Checkbox checkbox = new Checkbox(x, y, text, owner, id);
      this.paint(checkbox);
      return checkbox;
   }

   public final DropDown addSprite(int x, int y, int width, int height, Definition definition, Panel owner, int id) {
      DropDown dropDown = new DropDown(x, y, width, height, definition, owner, id, true);
      this.paint(dropDown);
      return dropDown;
   }

   public final RadioItem addStyledItem(int x, int y, String text, Panel owner, ListBox listBox) {
      RadioItem item = new RadioItem(x, y, text, owner, listBox);
      this.paint(item);
      return item;
   }

   public final Button2 addMenuItem(int x, int y, int width, String text, Panel owner, int id) {
      // -11 is the command that ScreenHost.handleEvent turns into focusNext.
      Button2 item = new Button2(x, y, width, text, owner, -11, id);
      this.paint(item);
      return item;
   }

   public final Button2 addMenuItem(int x, int y, int width, String text, Panel owner, int command, int id) {
      Button2 item = new Button2(x, y, width, text, owner, command, id);
      this.paint(item);
      return item;
   }

   public abstract void handleKey(int key);

   /**
    * Stores the current position in a Tweener on the matching axis (0 for posX, 1 for posY), then
    * jumps the panel away: 0 to +distance on x, 1 to -distance on x, 2 to +distance on y, 3 to
    * -distance on y. Example: posX 0, direction 1, distance 240 gives Tweener(this, 0, 0) and posX
    * -240. Any other direction changes nothing, and the short casts wrap values outside the short
    * range.
    */
   public final void setOffset(int distance, byte direction) {
      switch(direction) {
                  case 0:
                     this.transition = new Tweener(this, (byte)0, this.posX);
                     this.posX = (short)distance;
                     break;
                  case 1:
                     direction = 0;
                     this.transition = new Tweener(this, (byte)direction, this.posX);
                     this.posX = (short)(-distance);
                     break;
                  case 2:
                     direction = 1;
                     this.transition = new Tweener(this, (byte)direction, this.posY);
                     this.posY = (short)distance;
                     break;
                  case 3:
                     direction = 1;
                     this.transition = new Tweener(this, (byte)direction, this.posY);
                     this.posY = (short)(-distance);
                  }

   }

   public abstract void handleCommand(int command, Object argument);

   public abstract void dispatchEvent(int command, Object argument, Panel2 source);

   /**
    * Registers a widget once: null and widgets already in the list are ignored, so repeated calls
    * cannot add it to hit testing twice.
    */
   public final void paint(PositionedSprite sprite) {
      if(sprite != null) {
         if(this.widgets.contains(sprite)) {
            ;
         } else {
            this.widgets.addElement(sprite);
         }
      }
   }

   public final MultiLineTextField addCheckBox(int x, int y, int width, String text, Panel owner, int id) {
      // Uses -11, the command that ScreenHost.handleEvent maps to focusNext.
      MultiLineTextField field = new MultiLineTextField(x, y, width, text, owner, -11, id);
      this.paint(field);
      return field;
   }

   public abstract void handleEvent(int command, Object argument, Panel2 source);

   /**
    * Removes the widget and, if it was the selected one, clears selected so no stale reference
    * remains; null is ignored.
    */
   public final void paintOrigin(PositionedSprite sprite) {
      if(sprite == null) {
         ;
      } else {
         this.widgets.removeElement(sprite);
         if(this.selected != null && sprite.equals(this.selected)) {
            this.selected = null;
         }

      }
   }

   /**
    * Hands the character to the first widget in list order that is a Button2 with the visible flag
    * set and returns true; false tells ScreenHost to give it to the panel's own drag state
    * instead. dispatchKeyDown and dispatchKeyUp route keys by the same rule.
    */
   public final boolean typeChar(char ch) {
      boolean handled = false;
      Vector items = this.widgets;

      try {
         int i = 0;

         while(i < items.size()) {
            try {
               PositionedSprite item = (PositionedSprite)items.elementAt(i);
               if(item.visible && item instanceof Button2) {
                  item.dragState.keyTyped(ch);
                  handled = true;
                  break;
               }
            } catch (Exception e) {
               ;
            }

            ++i;
         }
      } catch (Exception e) {
         ;
      }

      return handled;
   }

   /**
    * Gives a widget the focus flag and moves it to the end of widgets, where hit tests look first.
    */
   public final void paintContent(PositionedSprite sprite) {
      if(sprite == null) {
         ;
      } else {
         this.widgets.removeElement(sprite);
         this.widgets.addElement(sprite);
         sprite.visible = true;
         if(sprite.skin != null) {
            ItemGroup group = sprite.skin;
            // Inside an ItemGroup the sprite moves to the end of the members, but the previous
            // last member is put back behind it. Example: members [a, b, c] with sprite a: moving
            // a gives [b, c, a], then c moves again, giving [b, a, c]. If the sprite was already
            // last, the second move is skipped.
            Object last = group.members.lastElement();
            group.members.removeElement(sprite);
            group.members.addElement(sprite);
            if(!sprite.equals(last)) {
               group.members.removeElement(last);
               group.members.addElement(last);
            }

            // Whatever the group reports as its top item is placed after the sprite at the end of
            // widgets, so it is hit-tested first.
            PositionedSprite topItem = sprite.skin.getTopItem();
            this.widgets.removeElement(topItem);
            this.widgets.addElement(topItem);
         }

      }
   }

   @Override
   public final void setSize(int width, int height) {
      super.setSize(width, height);
   }

   /**
    * Stores the current posY in a y-axis Tweener and jumps the panel to posY 1000.
    */
   public final void slideIn(int distance) {
      byte direction = 1;
      this.transition = new Tweener(this, direction, this.posY);
      this.posY = (short)1000;
   }

   public final boolean dispatchKeyDown(int key) {
      Vector items = this.widgets;
      boolean handled = false;

      try {
         int i = 0;

         while(i < items.size()) {
            try {
               PositionedSprite item = (PositionedSprite)items.elementAt(i);
               if(item.visible && item instanceof Button2) {
                  item.dragState.keyPressed(key);
                  handled = true;
                  break;
               }
            } catch (Exception e) {
               ;
            }

            ++i;
         }
      } catch (Exception e) {
         ;
      }

      return handled;
   }

   public final boolean dispatchKeyUp(int key) {
      Vector items = this.widgets;
      boolean handled = false;

      try {
         int i = 0;

         while(i < items.size()) {
            try {
               PositionedSprite item = (PositionedSprite)items.elementAt(i);
               if(item.visible && item instanceof Button2) {
                  item.dragState.keyReleased(key);
                  handled = true;
                  break;
               }
            } catch (Exception e) {
               ;
            }

            ++i;
         }
      } catch (Exception e) {
         ;
      }

      return handled;
   }
}
