/*
 * Plain record of one item type's properties, such as name, category, stack limit, rarity, price,
 * level range and display ids; callers fill the fields directly.
 */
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
    public short iconId;
    public short renderId;
    public short extraId;
    public boolean stackable;
    public byte classId;
    public byte gender;
    public short requiredRank;

    public ItemInfo(int i) {
        // The int argument is narrowed to short, so values outside the short range wrap.
        this.typeId = (short) i;
    }
}
