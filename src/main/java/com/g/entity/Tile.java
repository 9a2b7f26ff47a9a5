/*
 * Plain record of a tile's position, width and kind byte.
 */
package com.g.entity;

public final class Tile {
    public short x;
    public short y;
    public short width;
    public byte kind;
}
