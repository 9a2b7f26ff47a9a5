/*
 * Plain record pairing a count with a key string and a title.
 */
package com.g.entity;

public final class Entry {

    public int count;
    public String key;
    public String title;
}
