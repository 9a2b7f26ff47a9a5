/*
 * Orders Slot objects by ascending getMinValue, so sorting puts the smallest value first.
 * Arguments of other types fail the cast.
 */
package com.g.entity;

import java.util.Comparator;

final class DepthComparator implements Comparator
{
    @Override
    public final int compare(final Object o, final Object o2) {
        final Slot sceneNode = (Slot)o;
        final Slot sceneNode2 = (Slot)o2;
        return sceneNode.getMinValue() - sceneNode2.getMinValue();
    }
}
