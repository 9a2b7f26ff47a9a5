/*
 * Plain record of a text message with its size, a timestamp and an owning item stack.
 */
package com.g.entity;

public final class Notice {

    public int height;
    public int width;
    public String text;
    public long timestamp;
    public ItemStack owner;
}
