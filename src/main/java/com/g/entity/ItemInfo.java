package com.g.entity;

public final class ItemInfo {
    public boolean enabled;
    public short typeId;
    public String name;
    public byte category;
    public String description;
    public short maxStack;
    public byte rarity;
    public short price;
    public byte level;
    public int flags;
    public short minLevel;
    public short maxLevel;

    /**
     * Only typeId is set here. Every other field keeps its Java default until assigned.
     */
    public ItemInfo(int i) {
        this.typeId = (short) i;
    }
}
