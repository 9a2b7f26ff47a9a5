/*
 * Draws a toggle box with a text label and flips its toggled state when its single input area is
 * hit, reporting each change to the parent panel with the new state as a Boolean. Input stops
 * while the sprite is pressed or focused, and painting stops while focused.
 */
package com.app.ui;

import com.elrarel.keyboard.Shaker;
import com.g.entity.Bounds;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;
import com.game.text.TileCache;

import java.util.Vector;

public final class Checkbox extends PositionedSprite {
    public boolean selected;
    private boolean toggled;
    private short originX = 8;
    private String text;
    /**
     * Not a width: it becomes the type of the area built in buildAreas, which onAreaSelected
     * passes to the parent as the event kind.
     */
    private int width2;

    public Checkbox(int px, int py, String text, Panel parent, int width) {
        this.text = text;
        this.parent = parent;
        this.width2 = width;

        setPosition(px, py);
        // Width is the measured label plus 20 pixels for the box on its left; the height is fixed
        // at 16.
        setSize(FontSet.pageCountFor(FontSet.first, text) + 20, 16);
    }

    /**
     * Highlight applies only while neither pressed nor focused: selected forces it, otherwise it
     * follows isExpired(0).
     */
    private boolean isHighlighted() {
        if (!pressed) {
            if (focused) return false;
            if (selected) return true;
            return isExpired(0);
        } else {
            return false;
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void paint(CanvasRenderer canvas) {
        if (focused) return;

        short xp = originX;

        if (isHighlighted()) canvas.setBatchColor(30);

        TileCache.drawEffect(canvas, xp, 0, 0, 0, 20);

        if (isHighlighted()) canvas.flushBatch();

        // A highlighted label moves one pixel right and down, from 20,7 to 21,8.
        if (isHighlighted()) {
            FontSet.drawTextLevel(FontSet.first, canvas, text, 21, 8, 0, 0xFFFFFFFF, 0xFF000000);
        } else if (pressed) {
            FontSet.drawTextLevel(FontSet.first, canvas, text, 20, 7, 0, 0xFFD0D9DE, 0xFF000000);
        } else {
            FontSet.drawTextLevel(FontSet.first, canvas, text, 20, 7, 0, 0xFFFFFFFF, 0xFF000000);
        }

        if (toggled) TileCache.drawEffect(canvas, 9, 0, 2, 3, 20);
    }

    @Override
    public final void onAreaSelected(Bounds s, int xFix, int yFix) {
        if (pressed) return;
        if (focused) return;

        toggled ^= true;

        parent.handleEvent(s.type, new Boolean(toggled), this);
        Shaker.getInstance().playClick();
    }

    @Override
    public final void setPressed(boolean s) {
        pressed = s;
    }

    @Override
    public final Vector buildAreas() {
        if (pressed) return new Vector();
        if (focused) return new Vector();

        Vector list = new Vector();
        list.addElement(new Bounds(width2, 0, 0, width, height, null, this));
        return list;
    }

    @Override
    public final void setFocused(boolean s) {
        focused = s;
    }

    /**
     * Sets the state silently, with no parent event and no click, unlike onAreaSelected.
     */
    public final void setToggled(boolean pred) {
        toggled = pred;
    }

    public final boolean isToggled() {
        return toggled;
    }
}
