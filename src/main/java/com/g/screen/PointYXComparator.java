/*
 * Orders points top to bottom by posY, and within a row right to left.
 */
package com.g.screen;

import java.util.Comparator;

final class PointYXComparator implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      Point a = (Point)o1;
      Point b = (Point)o2;
      return a.posY == b.posY?b.posX - a.posX:a.posY - b.posY;
   }
}
