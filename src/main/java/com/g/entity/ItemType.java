/*
 * Describes an item type by id, stat, used, name, description and a semicolon-separated list of
 * numbers.
 */
package com.g.entity;

public final class ItemType
{
    public short id;
    public byte stat;
    public byte used;
    public String name;
    public String desc;
    public String items;
    
    public ItemType(final int n) {
        this.id = (short)n;
    }
    
    /**
     * Parses items such as "3;7;12" into [3, 7, 12]. An empty string gives an empty array, and a
     * non-numeric part throws NumberFormatException.
     */
    public final int[] getItems() {
        if (this.items.length() == 0) {
            return new int[0];
        }
        final String[] split = this.items.split(";");
        final int[] array = new int[split.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Integer.parseInt(split[i]);
        }
        return array;
    }
}
