/*
 * Holds a vector of radio items together with a capacity and a scroll position.
 */
package com.g.entity;

import com.app.ui.RadioItem;

import java.util.Vector;

public final class ListBox
{
    public int scroll;
    public int capacity;
    public Vector items;
    
    public ListBox(final int capacity) {
        this.items = new Vector();
        this.capacity = capacity;
    }
    
    public ListBox(final int capacity, final int scroll) {
        this.items = new Vector();
        this.capacity = capacity;
        this.scroll = scroll;
    }
    
    /**
     * Returns the index of the first selected item, or -1 when none is selected. Every element
     * must be a RadioItem, or the cast fails.
     */
    public final int findSelected() {
        for (int i = 0; i < this.items.size(); ++i) {
            if (((RadioItem)this.items.elementAt(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }
}
