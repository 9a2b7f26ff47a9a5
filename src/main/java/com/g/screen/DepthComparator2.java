/*
 * Sorts GameObjects by descending getZ, then ascending posY, then descending posX; any other
 * element type fails the cast.
 */
package com.g.screen;

import java.util.Comparator;

final class DepthComparator2 implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      GameObject a = (GameObject)o1;
      GameObject b = (GameObject)o2;
      int depthA = a.getZ();
      int depthB = b.getZ();
      return depthB == depthA?(a.posY == b.posY?b.posX - a.posX:a.posY - b.posY):depthB - depthA;
   }
}
