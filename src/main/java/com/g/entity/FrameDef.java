/*
 * Lists the parts of one effect, each giving a sprite, a start frame and offsets.
 */
package com.g.entity;

public final class FrameDef
{
    public FramePart[] parts;
}
