/*
 * A point with a kind byte and a size, built either as a square from one size value or as a
 * rectangle whose kind comes from the hero.
 */
package com.g.entity;

import com.g.screen.Point;

public final class Marker extends Point {
    public byte kind;
    public short width;
    public short height;

    public Marker(short x, short y, int radius) {
        this.kind = 1;
        this.posX = x;
        this.posY = y;
        this.height = this.width = (short) radius;
        // Overwrites the kind of 1 set above with the radius narrowed to byte, so values above 127
        // wrap.
        this.kind = (byte) radius;
    }

    public Marker(short x, short y, short width, short height) {
        this.kind = 1;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        // The kind is the hero's size at the moment the marker is built.
        this.kind = (byte) Hero.getInstance().size;
    }
}
