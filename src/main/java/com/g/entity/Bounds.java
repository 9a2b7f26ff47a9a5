/*
 * Describes a rectangle by its left, top, right and bottom edges, tagged with a type, an optional
 * owning scroll area, a shape and an optional payload. When an owner is given, both constructors
 * record how far the rectangle's top-left corner lies from the owner's position. With no owner
 * those offsets stay 0.
 */
package com.g.entity;

import com.g.screen.Panel2;

public final class Bounds
{
    public int type;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public ScrollArea owner;
    public Object data;
    public Panel2 shape;
    public int offsetX;
    public int offsetY;
    public long time;
    
    /**
     * Leaves data null. Right and bottom are edge coordinates, not a width and a height.
     */
    public Bounds(final int type, final int left, final int top, final int right, final int bottom, final ScrollArea owner, final Panel2 shape) {
        this.type = type;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.owner = owner;
        this.shape = shape;
        if (this.owner != null) {
            this.offsetX = left - owner.posX;
            this.offsetY = top - owner.posY;
        }
    }
    
    public Bounds(final int type, final int left, final int top, final int right, final int bottom, final ScrollArea owner, final Panel2 shape, final Object data) {
        this.type = type;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.owner = owner;
        this.shape = shape;
        this.data = data;
        if (this.owner != null) {
            this.offsetX = left - owner.posX;
            this.offsetY = top - owner.posY;
        }
    }
    
    /**
     * Integer midpoint that rounds toward the left edge: left 10 and right 15 give 10 + 5/2 = 12.
     */
    public final int centerX() {
        return this.left + (this.right - this.left) / 2;
    }
    
    public final int centerY() {
        return this.top + (this.bottom - this.top) / 2;
    }
    
    /**
     * Width and height are edge differences, so either is negative when right is less than left or
     * bottom is less than top.
     */
    public final int width() {
        return this.right - this.left;
    }
    
    public final int height() {
        return this.bottom - this.top;
    }
}
