/*
 * Holds a short code, a state byte and a label; state 2 reads as active and state 3 as finished.
 */
package com.g.entity;

public final class Unit {
    public short code;
    public byte state;
    public String label;

    public Unit(int code) {
        // The int is narrowed to short, so values outside that range wrap.
        this.code = (short) code;
    }

    public final boolean isActive() {
        return this.state == 2;
    }

    public final boolean isFinished() {
        return this.state == 3;
    }
}
