package com.game.ui;

/**
 * An angle range in degrees with both ends inclusive.
 */
final class Segment {
    public int start;
    public int end;

    public Segment(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
