/*
 * One effect part: a sprite id, the frame it appears on (layer), and byte x and y offsets.
 */
package com.g.entity;

public final class FramePart
{
    public short spriteId;
    public byte layer;
    public byte offsetX;
    public byte offsetY;
}
