/*
 * Projectile type data read by Homing: width is speed, offsetX the movement mode, plus trail and
 * head frames.
 */
package com.g.entity;

public final class SpriteInfo2 {

  public short frameIds[];
  public byte width;
  public byte height;
  public short frameTable[][];
  public boolean mirrored;
  public byte offsetX;
  public byte offsetY;
  public boolean flipped;
}
