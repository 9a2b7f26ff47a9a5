/*
 * Stores a kind, flags, labels and short values. Every constructor starts target at -1, and fields
 * a constructor does not take stay null or 0.
 */
package com.g.entity;

public final class Definition
{
    public int flags;
    public int kind;
    public int target;
    public String[] labels;
    public short[] values;
    
    public Definition(final int kind) {
        this.target = -1;
        this.kind = kind;
    }
    
    public Definition(final int kind, final String[] labels) {
        this.target = -1;
        this.kind = kind;
        this.labels = labels;
    }
    
    public Definition(final int kind, final short[] values, final String[] labels) {
        this.target = -1;
        this.kind = kind;
        this.values = values;
        this.labels = labels;
    }
}
