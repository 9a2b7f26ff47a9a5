/*
 * Sorts Unit2 objects by their type's sortOrder, smallest first, and short operands keep the
 * subtraction within int range.
 */
package com.g.entity;

import java.util.Comparator;

final class UnitAscComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((Unit2) first).getType().sortOrder - (((Unit2) second).getType().sortOrder);
    }
}
