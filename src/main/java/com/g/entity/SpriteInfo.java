package com.g.entity;

/**
 * Where one image lies on a sprite sheet: the sheet's id and the region on it.
 */
public final class SpriteInfo {
    public short sheetId;
    public short x;
    public short y;
    public short width;
    public short height;
    // How many loaded images still use the sheet.
    public int refCount;
}
