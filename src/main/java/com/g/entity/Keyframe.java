/*
 * Places one sprite frame: a sprite id, layer, an index within the sprite, and byte x and y
 * offsets.
 */
package com.g.entity;

public final class Keyframe
{
    public short spriteId;
    public byte layer;
    public byte spriteIndex;
    public byte offsetX;
    public byte offsetY;
    
    public Keyframe(final short spriteId) {
        this.spriteId = spriteId;
    }
}
