/*
 * Eases one property of an Entity toward a target: x, y, width or height, chosen by axis 0 to 3.
 * Each advance() moves a quarter of the remaining distance and keeps the fractional remainder in a
 * fixed-point accumulator, so the value approaches and then lands exactly on the target. After it
 * lands, advance() returns true exactly once and the tweener goes idle. restart() aims at a new
 * end value and clears the carried fraction.
 */
package com.g.entity;

import com.g.screen.Entity;

public final class Tweener {
    private int targetValue;
    private byte axis;
    private Entity target;
    /**
     * 0 is idle, 1 means moved on the last call, and 2 means it arrived, which advance() reports
     * and then resets to 0.
     */
    private byte phase;
    /**
     * Carries sixteenths of a unit between calls in its low four bits.
     */
    private int accumulator;
    private int delta;
    private int holdValue;

    public Tweener(Entity target, byte whichPos, int endPos) {
        this.target = target;
        this.axis = whichPos;
        this.targetValue = endPos;
        this.holdValue = endPos;
    }

    public final void restart(int endPos) {
        this.accumulator = 0;
        this.delta = 0;
        this.phase = 0;
        this.targetValue = endPos;
        this.holdValue = endPos;
    }

    public final boolean advance() {
        switch (this.axis) {
            case 0:  // x
                if (this.target.posX != this.targetValue) {
                    // Subtraction binds before the shift, so delta is remaining*4 and the >>4
                    // moves a quarter: from 0 toward 100 it moves 25, then 18 (keeping 12), then
                    // 15.
                    this.delta = this.targetValue - this.target.posX << 2;
                    this.accumulator = this.accumulator + this.delta;
                    this.target.posX += this.accumulator >> 4;
                    // Negative moves also converge, for example remaining -3 moves -1 and keeps 4,
                    // because & 0xF always leaves 0..15.
                    this.accumulator = this.accumulator & 0xF;
                    this.phase = 1;
                } else if (this.holdValue != 0 && this.holdValue != this.targetValue) {
                    // Switches to holdValue once the first target is reached, when holdValue is
                    // non-zero and different.
                    this.targetValue = this.holdValue;
                } else if (this.phase > 0) {
                    // The call after arrival reports completion, and a tweener that never moved
                    // stays at phase 0 and never reports.
                    this.phase = 2;
                }
                break;
            case 1:  // y
                if (this.target.posY != this.targetValue) {
                    this.delta = this.targetValue - this.target.posY << 2;
                    this.accumulator = this.accumulator + this.delta;
                    this.target.posY += this.accumulator >> 4;
                    this.accumulator = this.accumulator & 0xF;
                    this.phase = 1;
                } else if (this.holdValue != 0 && this.holdValue != this.targetValue) {
                    this.targetValue = this.holdValue;
                } else if (this.phase > 0) {
                    this.phase = 2;
                }
                break;
            // Width and height use the same easing but have no hold-value step.
            case 2:  // width
                if (this.target.width != this.targetValue) {
                    this.delta = this.targetValue - this.target.width << 2;
                    this.accumulator = this.accumulator + this.delta;
                    this.target.width += this.accumulator >> 4;
                    this.accumulator = this.accumulator & 0xF;
                    this.phase = 1;
                } else if (this.phase > 0) {
                    this.phase = 2;
                }
                break;
            case 3:  // height
                if (this.target.height != this.targetValue) {
                    this.delta = this.targetValue - this.target.height << 2;
                    this.accumulator = this.accumulator + this.delta;
                    this.target.height += this.accumulator >> 4;
                    this.accumulator = this.accumulator & 0xF;
                    this.phase = 1;
                } else if (this.phase > 0) {
                    this.phase = 2;
                }
                break;
        }
        if (this.phase == 2) {
            this.phase = 0;
            return true;
        }
        return false;
    }

    /**
     * True while the value differs from the target or a move was just made, so it turns false only
     * after the reporting advance() call.
     */
    public final boolean isMoving() {
        switch (this.axis) {
            case 0:
                if (this.target.posX != this.targetValue) return true;
                break;
            case 1:
                if (this.target.posY != this.targetValue) return true;
                break;
            case 2:
                if (this.target.width != this.targetValue) return true;
                break;
            case 3:
                if (this.target.height != this.targetValue) return true;
                break;
        }
        return this.phase == 1;
    }
}
