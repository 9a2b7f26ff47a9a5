/*
 * Draws one radio button that adds itself to a shared `ListBox` group. The group's `scroll` field
 * holds the selected item's index, and its `capacity` becomes the type of the tap area. A tap
 * clears `selected` on every group member and selects this item. It then stores the item's index
 * in `scroll`, passes the group to the parent, and triggers a shake.
 */
package com.app.ui;

import com.g.entity.Bounds;
import com.g.entity.ListBox;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;
import com.game.text.TileCache;
import com.elrarel.keyboard.Shaker;

import java.util.Vector;

public final class RadioItem
extends PositionedSprite {
    private String label;
    private boolean selected;
    private ListBox group;
    private short markerSize = 10;

    public RadioItem(int x, int y, String label, Panel parent, ListBox group) {
        this.label = label;
        this.parent = parent;
        this.group = group;
        // Runs before the item is added, so it matches when `scroll` equals this item's coming
        // index. For example, with `scroll` 2 the third item added starts selected.
        if (group.items.size() == group.scroll) {
            this.selected = true;
        }
        group.items.addElement(this);
        this.setPosition(x, y);
        // Label width plus 18 pixels for the marker, with a fixed height of 16.
        this.setSize(FontSet.pageCountFor(FontSet.first, label) + 18, 16);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        // A focused item draws nothing, and `buildAreas` gives it no tap area either.
        if (this.focused) {
            return;
        }
        int size = this.markerSize;
        boolean fallback = false;
        if (!this.pressed && this.isExpired(0)) {
            g.setBatchColor(30);
        }
        TileCache.drawEffect(g, size, 0, 0, 0, 20);
        g.flushBatch();
        // Focused items have already returned, so this reduces to not pressed and `isExpired(0)`.
        // That case draws the label one pixel lower and further right.
        if (!this.pressed && !this.focused ? this.isExpired(0) : fallback) {
            FontSet.drawTextLevel(FontSet.first, g, this.label, 21, 8, 0, -1, -16777216);
        } else if (this.pressed) {
            FontSet.drawTextLevel(FontSet.first, g, this.label, 20, 7, 0, -3089954, -16777216);
        } else {
            FontSet.drawTextLevel(FontSet.first, g, this.label, 20, 7, 0, -1, -16777216);
        }
        if (this.selected) {
            // The selection mark is overlaid 4 pixels into the marker.
            TileCache.drawEffect(g, 11, 0, 4, 4, 20);
        }
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        if (this.pressed) {
            return;
        }
        if (!this.focused) {
            // Deselect every item of the group and remember this one's index.
            int i = 0;
            while (i < this.group.items.size()) {
                RadioItem radioItem = (RadioItem)this.group.items.elementAt(i);
                radioItem.selected = false;
                if (radioItem.equals(this)) {
                    // Items are matched with `equals`, and the matching index becomes the group's
                    // selection.
                    this.group.scroll = i;
                }
                ++i;
            }
            this.selected = true;
            // `bounds.type` here is the group's `capacity`, taken from `buildAreas`.
            this.parent.handleEvent(bounds.type, this.group, this);
            Shaker.getInstance().shake();
        }
    }

    public final void setLabel(String label) {
        this.label = label;
        this.setSize(FontSet.pageCountFor(FontSet.first, label) + 18, 16);
    }

    @Override
    public final Vector buildAreas() {
        Vector vector = new Vector();
        if (!this.pressed && !this.focused) {
            // Pressed or focused items return an empty list, so they cannot be tapped.
            vector.addElement(new Bounds(this.group.capacity, 0, 0, this.width, this.height, null, this));
        }
        return vector;
    }

    @Override
    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
