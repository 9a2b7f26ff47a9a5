/*
 * Sorts Unit2 objects by their type's sortOrder, largest first, by swapping the operands of the
 * subtraction.
 */
package com.g.entity;

import java.util.Comparator;

final class UnitDescComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((Unit2) second).getType().sortOrder - (((Unit2) first).getType().sortOrder);
    }
}
