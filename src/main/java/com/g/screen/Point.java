/*
 * Holds a 16-bit position plus two shared sort orders: yxOrder for any Point, and depthOrder,
 * which needs GameObject elements.
 */
package com.g.screen;

import java.util.Comparator;

public class Point {
   public static final Comparator yxOrder = new PointYXComparator();
   public static final Comparator depthOrder = new DepthComparator2();
   public short posX;
   public short posY;

   public static Point create(int x, int y) {
      Point obj = new Point();
      obj.setPosition(x, y);
      return obj;
   }

   public final void setPosition(int x, int y) {
      this.posX = (short)x;
      this.posY = (short)y;
   }
}
