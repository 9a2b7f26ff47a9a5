/*
 * Entry of GameApp's skillTypes array holding display and sorting data, and the constructor
 * ignores its argument.
 */
package com.g.entity;

public final class UnitType {
    public String description;
    public byte size;
    public short sortOrder;
    public byte state;
    public byte tier;
    public String name;
    public short maxCooldown;
    public short iconId;
    public short requiredLevel;

    public UnitType(int i) {}
}
