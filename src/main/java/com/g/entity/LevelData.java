/*
 * Plain record of a level's drawing data: sprite sets, frame bytes, size, offsets, texts, colors,
 * positions, delay and mode bytes.
 */
package com.g.entity;

public final class LevelData {
    public AnimSet[] sprites;
    public byte[][] frames;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;
    public String text;
    public String hint;
    public int[] colors;
    public int[] positions;
    public short delay;
    public byte stage;
    public byte mode;
    public byte flags;

    public LevelData(int i) {
    }
}
