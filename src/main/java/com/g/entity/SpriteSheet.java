/*
 * Holds three short frame arrays, each starting as null.
 */
package com.g.entity;

public final class SpriteSheet
{
    public short[][] frames;
    
    public SpriteSheet() {
        this.frames = new short[3][];
    }
}
