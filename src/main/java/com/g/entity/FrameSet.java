/*
 * Animation template: frame rows chosen by animation index, with the delay and kind of the end
 * effect.
 */
package com.g.entity;

public final class FrameSet {
    public int kind;
    public int delay;
    public Frame[][] frames;
    public short layer;
}
