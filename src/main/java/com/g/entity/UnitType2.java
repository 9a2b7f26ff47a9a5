/*
 * Per-type unit data; Enemy draws damage as its icon frame and checks level and range.
 */
package com.g.entity;

public final class UnitType2
{

    public UnitType2(int level)
    {
        this.level = (byte)level;
    }

    public String name;
    public String description;
    public byte cost;
    public short damage;
    public short range;
    public byte level;
}
