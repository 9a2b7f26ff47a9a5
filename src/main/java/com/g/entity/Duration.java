/*
 * Holds an optional start time and end time and formats them for display; a negative time counts
 * as absent.
 */
package com.g.entity;

import java.util.Vector;

public final class Duration
{
    public String[] labels;
    public long start;
    public long end;
    public String[] values;
    public Vector first;
    public Vector second;
    
    public Duration() {
        this.values = new String[2];
        this.first = new Vector();
        this.second = new Vector();
    }
    
    /**
     * With both times set, the result is the start prefix and time, then " - ", then the end
     * prefix and time. With only one set, just that part is returned; with neither, an empty
     * string.
     */
    public final String getDisplayText() {
        String s = "";
        String s2 = "";
        if (this.start >= 0L) {
            s = Strings.startPrefix + Util.formatTime(this.start);
        }
        if (this.end >= 0L) {
            s2 = Strings.endPrefix + Util.formatTime(this.end);
        }
        String s3 = s;
        if (this.start >= 0L && this.end >= 0L) {
            s3 = s + " - ";
        }
        return s3 + s2;
    }
}
