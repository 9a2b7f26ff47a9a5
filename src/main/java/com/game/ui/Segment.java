package com.game.ui;

/**
 * An angle range in degrees with both ends inclusive. The WheelScreen argument is not stored.
 */
final class Segment {
    public int start;
    public int end;

    public Segment(WheelScreen luckyWheelScreen, int start, int end) {
        this.start = start;
        this.end = end;
    }
}
