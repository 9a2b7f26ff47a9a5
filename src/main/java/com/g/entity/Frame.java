/*
 * One animation frame: a pose, plus optional projectile and homing effect ids and their offsets.
 */
package com.g.entity;

public final class Frame {
    public byte pose;
    public short projectileId;
    public byte facing;
    public short effectId;
    public byte effectDx;
    public byte effectDy;
    public byte projectileDx;
    public byte projectileDy;

}
