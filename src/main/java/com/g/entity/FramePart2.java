/*
 * One sprite of an animation frame: its sprite id, x/y offset and rotation code.
 */
package com.g.entity;

public final class FramePart2
{

    public short spriteId;
    public short dx;
    public short dy;
    public byte rotation;
}
