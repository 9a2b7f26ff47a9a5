/*
 * Plain mutable record with an index, an owning item stack, a text, a selection flag and a count;
 * it has no behaviour.
 */
package com.g.entity;

public final class ChatEntry
{
    public int index;
    public ItemStack owner;
    public String text;
    public boolean selected;
    public int count;
}
