/*
 * Holds an open chain of points with a bounding box stored alongside. copy and clone build a new
 * Path with new Point objects. intersectSegments gathers each crossing of a line with consecutive
 * point pairs, and containsPoint tests which side of each segment a point lies on.
 */
package com.g.entity;

import com.g.screen.Point;
import java.util.Vector;

public class Path {

    public Point[] points;
    public short boundsLeft;
    public short boundsTop;
    public short boundsRight;
    public short boundsBottom;

    public Path() {
    }

    /**
     * Returns false if the point lies strictly on the positive side of any segment, by the cross
     * product of the segment and the point-to-end vector. Segment (0,0)-(10,0) gives -50 for
     * (5,5), which passes, and 50 for (5,-5), which fails. Fewer than two points test nothing and
     * return true, and any exception returns false.
     */
    private static boolean isConvex(int x, int y, Point[] points) {
        for (int i = 0; i < points.length - 1; i++) {
            try {
                int[] vectorAB = new int[]{
                    points[i + 1].posX - points[i].posX,
                    points[i + 1].posY - points[i].posY
                };
                int[] vectorPB = new int[]{
                    points[i + 1].posX - x,
                    points[i + 1].posY - y
                };
                if (vectorAB[0] * vectorPB[1] - vectorAB[1] * vectorPB[0] > 0) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    public final Path copy() {
        Path copy = new Path();
        copy.boundsLeft = this.boundsLeft;
        copy.boundsTop = this.boundsTop;
        copy.boundsRight = this.boundsRight;
        copy.boundsBottom = this.boundsBottom;
        // Bounds are copied as values and each point is rebuilt, so moving the copy's points
        // leaves this path's points unchanged.
        copy.points = new Point[this.points.length];

        for (int i = 0; i < this.points.length; i++) {
            copy.points[i] = new Point();
            copy.points[i].setPosition(this.points[i].posX, this.points[i].posY);
        }

        return copy;
    }

    public final Vector intersectSegments(Point a, Point b) {
        Vector result = new Vector();
        // Only consecutive pairs are tested, here and in containsPoint, so the edge from the last
        // point back to the first counts only if the first point is repeated at the end.
        for (int i = 0; i < this.points.length - 1; i++) {
            Point p = Util.intersect(a, b, this.points[i], this.points[i + 1]);
            if (p != null) {
                result.add(p);
            }
        }

        return result;
    }

    public final boolean containsPoint(int x, int y) {
        return isConvex(x, y, this.points);
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
